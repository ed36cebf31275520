/*
 * Backs a file-browser list whose rows show a name, a type icon and, for plain files only, an add
 * button. Pressing the button copies that file, or every plain file when the pressed row is the
 * list_msg5 entry, into NoScan on an AsyncTask that calls fcopy. fcopy streams the data and sends
 * size, percent and free-space text as broadcasts, while StopCp sets a shared flag that the copy
 * loops check between blocks and between files. Copied rows are toggled selected and mHandler
 * redraws the list. onInit must run before any click, since the click handler reads mDBManager and
 * the table and list names.
 */
package com.brilarex.myzik_arkas;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * List adapter for a file browser. Its add button copies a file into the NoScan folder under the
 * list's directory and reports progress through "com.brilarex.jjak" broadcasts.
 */
public class CustomFileAdapter_Button2 extends CustomListAdapter {

	static final int STATE_DONE = 0;
	static final int STATE_RUNNING = 1;
	static final int STATE_STOP = 2;

	/**
	 * Used for resources, the vibrator service, the application object and every broadcast sent
	 * from fcopy.
	 */
	Context 					mContext = null;
	public DatabaseManager		mDBManager = null;
	/**
	 * The same list passed to the superclass; click positions and task positions index into it, so
	 * it must not shrink while a copy task is running.
	 */
	private ArrayList<CustomListItem> 		Items = null;
	/**
	 * Table that chkTotalSizes sums and onCount counts; the row limit of 500 applies to this
	 * table.
	 */
	private String 				strTableName = "";
	/**
	 * Directory name inserted between the root directory and NoScan when building each copy
	 * destination.
	 */
	private String 				strListName = "";

	ProgressDialog 				progress = null;
	ProgressThread				m_Thread = null;
	private static final int nProgress_Dialog = 1;

	/**
	 * Shared by the UI thread and the copy tasks: StopCp sets it, each click clears it, fcopy
	 * checks it after every read and CopyTaskAll checks it before every file.
	 */
	boolean flagStopCp = false;

	public CustomFileAdapter_Button2(Context context, int textViewResourceId, ArrayList<CustomListItem> items) {
		super(context, textViewResourceId, items);

		mContext = context;
		Items = items;
	}

	/**
	 * Must be called before any button is pressed; until then mDBManager is null and the table and
	 * list names are empty.
	 */
	public void onInit( DatabaseManager DBManager,
				     String strTName, String strFName )
	{
		this.mDBManager	 	= DBManager;
		strTableName   		= strTName;
		strListName    		= strFName;
	}

	public int getCount() {
		return this.Items.size();
	}

	public String getDisplayName(int position) {
		return this.Items.get(position).getDisplayName();
	}

	public long getItemId(int position) {
		return position;
	}
	
	public void StopCp()
	{
		flagStopCp = true ;
	}
	
    /**
     * Returns false only when the summed size column plus nFileSize exceeds 8375200000. Example: a
     * stored sum of 8,000,000,000 plus a 400,000,000 byte file gives 8,400,000,000, so the result
     * is false. A null cursor or a result with no row counts as fitting.
     */
    public boolean chkTotalSizes(long nFileSize)
    {
    	ContentValues values = new ContentValues();
		Cursor cursor = null;
		String strQuery = null;
		strQuery = "SELECT sum(size) FROM `"+strTableName+"`";
		cursor = mDBManager.onSelect( strQuery );
		if( cursor == null )
		{
			return true;
		}
		if( cursor.moveToFirst() == false ) { cursor.close(); return true ; }
		int nColumnIndex = cursor.getColumnIndex("sum(size)");
		long nSize = cursor.getLong(nColumnIndex) ;
		cursor.close();

		if( (nSize+nFileSize) > 8375200000L ) return false ;
		else return true ; 
    }
	
	/**
	 * Builds the two-line storage text appended to every fcopy progress broadcast, with free space
	 * in whole MB and total space in GB to two decimals.
	 */
	public String getStrSDCardFree()
	{
				String strTmp ;
				
		        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
		        int availBlocks = stat.getAvailableBlocks();
		        int totalBlocks = stat.getBlockCount();
		        int blockSize = stat.getBlockSize();
		        
		        // Both factors are widened to long before multiplying, since an int product would
		        // overflow for large cards. Example: 1,000,000 free blocks of 4096 bytes give
		        // 4,096,000,000 bytes, shown as 3906 MB.
		        long 	free_memory = (long)availBlocks*(long)blockSize;
		        long    total_memory = (long)totalBlocks*(long)blockSize;
		        
		        int nFreeMem  = 0;

		        double nTotalMem = 0;
		        if( free_memory > 0  )
		        nFreeMem = (int)(free_memory/(1024*1024));
		        
		        
		        if( total_memory > 0 )
		        nTotalMem = Float.valueOf(total_memory)/(1024*1024*1024) ;
		  
		        strTmp = String.format("[SDCard]\n%d MB free/ %.2f GB total", nFreeMem, nTotalMem );
		      
		        return strTmp ;
	}

    /**
     * Checks run before any stream is opened, so an IOException from these checks leaves the
     * destination untouched. The destination's parent must already exist and be writable, because
     * no directory is created here; a destination that is a directory gets the source file name
     * appended.
     */
    public void fcopy( String fromFileName, String toFileName ) throws IOException
    {

       File fromFile = new File( fromFileName );
       File toFile = new File( toFileName );

       if (!fromFile.exists())
       {
          throw new IOException("FileCopy: " + "no such source file: " + fromFileName);
       }
       
       if (!fromFile.isFile())
       {
          throw new IOException("FileCopy: " + "can't copy directory: " + fromFileName);
       }     
       if (!fromFile.canRead())
       {
          throw new IOException("FileCopy: " + "source file is unreadable: " + fromFileName);
       }

       if (toFile.isDirectory())
       {
          toFile = new File(toFile, fromFile.getName());
       }

       if (toFile.exists())
       {
          if (!toFile.canWrite())
          {
             throw new IOException("FileCopy: " + "destination file is unwriteable: " + toFileName);
          }
       }
       else
       {

          String parent = toFile.getParent();

          if (parent == null)
          {
        	  parent = System.getProperty("user.dir");
          }

          File dir = new File(parent);
          
          if (!dir.exists())
          {
             throw new IOException("FileCopy: " + "destination directory doesn't exist: " + parent);
          }
          
          if (dir.isFile())
          {
             throw new IOException("FileCopy: " + "destination is not a directory: " + parent);
          }
          
          if (!dir.canWrite())
          {
             throw new IOException("FileCopy: " + "destination directory is unwriteable: " + parent);
          }
       }

       FileInputStream from = null;
       FileOutputStream to = null;
       try
       {
            from = new FileInputStream(fromFile);
            // Opening the output stream truncates an existing destination, so the target size in
            // the first broadcast is normally 0 MB.
            to = new FileOutputStream(toFile);
            byte[] buffer = new byte[4096];
            int bytesRead ;
             boolean tb = false;
            String strTmp ;
            
        	int nSrcSize = 0 ;
        	int nTargetSize = 0 ;
        	double nTmpSize = fromFile.length() ;
        	if( nTmpSize > 0 ) nSrcSize = (int)(nTmpSize/(1024*1024));
        	nTmpSize = toFile.length() ;
        	if( nTmpSize > 0 ) nTargetSize = (int)(nTmpSize/(1024*1024));
        	// Sent once before the first block so the receiver can show the source size and free
        	// space even for an empty file.
        	String strSC = "->--";
        	String strTSize = String.format("%d MB %s %d MB \n\n%s", nSrcSize, strSC, nTargetSize, this.getStrSDCardFree() );
            Intent iset = new Intent("com.brilarex.jjak");
 			iset.putExtra("fcopyuf", strTSize ) ; 		
 			mContext.sendBroadcast( iset );

            // The stop flag is tested after a read but before the write, so a stopped copy returns
            // normally, without an exception, and leaves only the blocks written so far.
            while (true)
            {
               bytesRead = from.read(buffer);
               if (bytesRead == -1) break;
               if( flagStopCp == true ) break ;
               
               to.write(buffer, 0, bytesRead); // write
  			
               strTmp = "";
  			   
               if( toFile.length() > 0 )
               {
            	   // Percent of the source already written, truncated toward zero. Example:
            	   // 3,000,000 of 12,000,000 bytes gives 25. The branch is only taken after bytes
            	   // were written, so the source length is not zero here.
            	   strTmp = String.format("%d", (int)((100 * ((double)toFile.length()/fromFile.length() )) ) ) ;

            	   nTmpSize = fromFile.length() ;
            	   if( nTmpSize > 0 ) nSrcSize = (int)(nTmpSize/(1024*1024));
            	   nTmpSize = toFile.length() ;
            	   if( nTmpSize > 0 ) nTargetSize = (int)(nTmpSize/(1024*1024));
            	   strSC = "->--";
            	   // The arrow alternates on each block, starting with "--->" and then "->--",
            	   // which makes the text change even when the MB figures do not.
            	   if( tb == false ) strSC = "--->";
            	   if( tb == true ) tb = false ;
            	   else	tb = true ;
            	   
            	   strTSize = String.format("%d MB %s %d MB \n\n%s", nSrcSize, strSC, nTargetSize, this.getStrSDCardFree() );
            	  
  			        iset = new Intent("com.brilarex.jjak");
       			    // One broadcast is sent for every 4096-byte block written, carrying both the
       			    // percent and the size text.
       			    iset.putExtra("fcopyu", strTmp ) ; 	
       			    iset.putExtra("fcopyuf", strTSize ) ; 	
       			    mContext.sendBroadcast( iset );

               }
            }
       }
       finally
       {
            // Close failures are only printed, so an IOException thrown by the copy itself is the
            // one that reaches the caller.
            if (from != null)
            {
               try
               {
                  from.close();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
            if (to != null)
            {
               try
               {
                  to.close();
               }
               catch (IOException e)
               {
                  e.printStackTrace();
               }
            }
        }
        
    
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		
		final int pos = position ;
		
		ViewHolder holder = null;
		
		if(v == null) {
			LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.add_file_item, null);
			holder = new ViewHolder();
			holder.tvDisplayName = (TextView) v.findViewById(R.id.add_file_item_textView_DisplayName);
			holder.butPlus = (ImageButton) v.findViewById(R.id.add_file_item_button_Add);
			holder.ivType = (ImageView)  v.findViewById(R.id.add_file_item_type_Icon) ;
			v.setTag(holder);
		} else
			holder = (ViewHolder) v.getTag();

		CustomListItem item = this.Items.get(position);
		if(item != null) {

			if(v != null)
			{
		        // Odd positions get list_bg01 and even positions list_bg02, giving alternating row
		        // backgrounds.
		        v.setBackgroundDrawable((position&1)==1
		        		? mContext.getResources().getDrawable(R.drawable.list_bg01) 
		        		: mContext.getResources().getDrawable(R.drawable.list_bg02));
			}
			
			// Rows already copied, toggled by the copy tasks, are drawn in gray instead of white.
			if(item.isSelected()) {
				holder.tvDisplayName.setTextColor(Color.rgb(100,100,100));
			} else
				holder.tvDisplayName.setTextColor(Color.WHITE);
			holder.tvDisplayName.setText(item.getDisplayName());
			
			//디렉토리와 링크는 추가 버튼을 숨긴다.
			if( item.getInfo4().compareTo("dir") == 0 )
			{
				holder.butPlus.setVisibility(View.INVISIBLE);
				holder.ivType.setImageResource(R.drawable.listicon_folder);
			}
			else if( item.getInfo4().compareTo("lnk") == 0)	
			{
				holder.butPlus.setVisibility(View.INVISIBLE);
				holder.ivType.setImageResource (R.drawable.listicon_folder_b);
				
			}
			else
			{
				holder.butPlus.setVisibility(View.VISIBLE);				
				holder.ivType.setImageResource (R.drawable.listicon_doc);
			}
			
			// The listener is set again on every bind so that the reused button captures this
			// row's position, not the one it was first inflated for.
			holder.butPlus.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					 Vibrator mVib = (Vibrator)mContext.getSystemService(mContext.VIBRATOR_SERVICE);
	  	    		 mVib.vibrate(25);
	  	    		 // Clearing the flag here lets a new copy run after an earlier one was
	  	    		 // stopped.
	  	    		 flagStopCp = false ;
	  				 ContentValues values = new ContentValues();
	  				 
	  				 // Copying only starts while the table holds fewer than 500 rows; a negative
	  				 // count does nothing and shows no message.
	  				 int 	nNumber = mDBManager.onCount(strTableName, "" );
	  				 if( nNumber < 500 && nNumber >= 0 )
	  				 {						 
	  				     String strDisplayName = Items.get(pos).getDisplayName() ;
	  				     String strInfo1 = Items.get(pos).getInfo1() ;
	  				     String strInfo2 = Items.get(pos).getInfo2() ;
	  				     String strInfo3 = Items.get(pos).getInfo3() ;
	  				     String strInfo4 = Items.get(pos).getInfo4() ;
	  				     String strInfo5 = Items.get(pos).getInfo5() ;
	  				     String strPath  = Items.get(pos).getPath() ;
	  				     long   nSize    = Items.get(pos).getSize() ;
	  				     
	  				     // A row whose name equals the list_msg5 string starts a copy of every
	  				     // plain file in the list instead of a single file.
	  				     if( strDisplayName.compareTo(mContext.getResources().getString(R.string.list_msg5)) == 0)
	  				     {
	  				    	     				    	 
	  				    	 String strSubPath = Environment.getExternalStorageDirectory().toString() +
	  				    			 File.separator + mContext.getResources().getString(R.string.root_directory)+ File.separator +
	  				    			 strListName + File.separator + "NoScan" + File.separator ;
	  				    		
	  				    	 CopyTaskAll cp_taskall = new CopyTaskAll(mContext, pos, strSubPath );
	  				    	 cp_taskall.execute();
	  				    	 return ;
	  				     }
	  				     
  				    	 String strSubPath = Environment.getExternalStorageDirectory().toString() +
  				    			 File.separator + mContext.getResources().getString(R.string.root_directory)+ File.separator +
  				    			 strListName + File.separator + "NoScan" + File.separator ;	  				    		
  				    	 				    	 
		  				 CopyTask cp_task = new CopyTask(mContext, pos);
  		    			 // The destination is the NoScan path plus the row's display name, so a
  		    			 // file with the same name already there is overwritten.
  		    			 cp_task.execute(Items.get(pos).getPath(), strSubPath+Items.get(pos).getDisplayName() );
	  				     
	  				     
	  				 }
	  				 else
	  				 {
	  					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext(); 
	  			    	  if( nNumber >= 500 )	
	  							MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);
	  				 }
	  				   		    	
				}
			});
		}
		
		return v;
	}

	static class ViewHolder {
		TextView tvDisplayName;
		TextView tvInfo;
		ImageButton butPlus;
		ImageView ivType ;
	}
	
	/**
	 * Copies one file given as source path and destination path, then marks its row and asks
	 * mHandler to redraw.
	 */
	public class CopyTask extends AsyncTask<String, Long, Boolean>  {
		
		Context contextT = null  ;
		int nPos = 0 ;
		
		String strErr = null ;
		
		public CopyTask ( Context context, int pos )
		{
			// Only the application context is kept, and it must be a MzServerApp because
			// onPostExecute casts it.
			contextT = context.getApplicationContext();
			nPos = pos ;
			
		}
			
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... arg) {
			try {
				  Intent iset = new Intent("com.brilarex.jjak");
  				  // Sends the destination's file name, the text after the last '/', before the
  				  // copy starts.
  				  iset.putExtra("fcopys", arg[1].substring( arg[1].lastIndexOf("/")+1 ) ) ; 
                  contextT.sendBroadcast( iset );
           
				fcopy( arg[0], arg[1] );
				
				// Only reached when fcopy did not throw, so a failed or stopped copy leaves the
				// row unselected. A failed copy returns false.
				if( flagStopCp == false ) Items.get(nPos).toggleSelected();
				// Message 0 reaches mHandler, which runs notifyDataSetChanged on the thread that
				// created the adapter.
				mHandler.sendEmptyMessage( 0);
				
			} catch (IOException e) {
				e.printStackTrace();
				strErr = e.getMessage();
				return false;
			}
			
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			 // The error text is shown only for a failed copy; the "fin" broadcast is sent whether
			 // the copy succeeded, failed or was stopped.
			 if( !success && strErr != null )
			 {
				 MzServerApp MzApp = (MzServerApp)contextT;
				 if( MzApp != null ) MzApp.ShowMsg( strErr, Toast.LENGTH_LONG );
			 }
			 Intent iset = new Intent("com.brilarex.jjak");
				iset.putExtra("fcopyf", "fin" ) ; 		
               contextT.sendBroadcast( iset );
		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}
	}
	
	/**
	 * Copies every row except the pressed one, directories and links into strPath, one file after
	 * another on a single background task.
	 */
	public class CopyTaskAll extends AsyncTask<String, Long, Boolean>  {
		
		Context contextT = null  ;
		int nPos = 0 ;
		String strPath = "" ;
		String strErr = null ;
		
		public CopyTaskAll ( Context context, int pos, String sPath )
		{
			contextT = context.getApplicationContext();
			nPos = pos ;
			strPath = sPath ;
		}
			
		@Override
		protected void onPreExecute() {
		}
		
		@Override
		protected Boolean doInBackground(String... arg) {
			try {
				
				// The first IOException ends the whole loop, so later files are not copied; the
				// error message is shown in onPostExecute.
				for( int i = 0; i < Items.size(); i++)
				{
					if( flagStopCp == true ) break ;
					if(i==nPos) continue;
					if( Items.get(i).getInfo4().compareTo("dir") == 0 ) continue;
					if( Items.get(i).getInfo4().compareTo("lnk") == 0 ) continue;
						
					String strTFPath = strPath + Items.get(i).getDisplayName();
					
					Intent iset = new Intent("com.brilarex.jjak");
	  				iset.putExtra("fcopys", strTFPath.substring( strTFPath.lastIndexOf("/")+1 ) ) ; 
	                contextT.sendBroadcast( iset );
	           
	                Log.d("cpall", strTFPath );
	                
					fcopy( Items.get(i).getPath(), strTFPath );
					
					// A file ended by StopCp is not marked, and the next pass of the loop then
					// breaks on the same flag.
					if( flagStopCp == false ) Items.get(i).toggleSelected();
					mHandler.sendEmptyMessage( 0);
					
					 // A "fin" broadcast follows each file, and onPostExecute sends one more after
					 // the loop ends.
					 iset = new Intent("com.brilarex.jjak");
					 iset.putExtra("fcopyf", "fin" ) ; 		
		             contextT.sendBroadcast( iset );

				}
				
			} catch (IOException e) {
				e.printStackTrace();
				strErr = e.getMessage();
			}
			
			// The result is true even after an error; failure is signalled only through strErr.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			 if( strErr != null ) ((MzServerApp)contextT).ShowMsg( strErr, Toast.LENGTH_LONG );
			 Intent iset = new Intent("com.brilarex.jjak");
				iset.putExtra("fcopyf", "fin" ) ; 		
             contextT.sendBroadcast( iset );

		}

		@Override
		protected void onProgressUpdate(Long... values) {
		}
	}
	
	 /**
	  * Messages 0 and 1 redraw the list; 2 shows pl_added, 3 shows pl_msg2 and 4 shows pl_msg1,
	  * matching what ProgressThread sends.
	  */
	 final Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {		   		

				if( msg.what == ProgressThread.STATE_DONE )
				{
					notifyDataSetChanged();
				}
				else if( msg.what == ProgressThread.STATE_RUNNING )
				{
					notifyDataSetChanged();
				}
				else if( msg.what == ProgressThread.STATE_STOP )
	    		{
	    		    MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext(); 
			    	
					if( MzApp != null ) MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added),Toast.LENGTH_LONG);
				}
				else if( msg.what == 3)
				{
					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext(); 
			    	
					if( MzApp != null ) MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2),Toast.LENGTH_LONG);
				}
				else if( msg.what == 4)
				{
				    MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext(); 
			    	
					if( MzApp != null ) MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1),Toast.LENGTH_LONG);
				}
			}
	 };
		 
    // Thread to perform background work
    private class ProgressThread extends Thread {
        // Class constants defining state of the thread
        final static int STATE_DONE = 0;
        final static int STATE_RUNNING = 1;
        final static int STATE_STOP = 2;

        // Handler that receives the thread's messages
    	Handler mHandler;

        // Current state of the thread
        int nState = STATE_DONE;
        /**
         * Number of list rows seen at the start of run, fixed for the whole pass.
         */
        int nTotal = 0 ;

        ProgressThread(Handler h) {
        	mHandler = h;
        }
        
        // Override the run() function to do thread's work
        @Override
        public void run() {
        	//0. 초기값 줌
        	nState = STATE_RUNNING;
        	nTotal = 0 ;
        	//1. 파일 존재 개수 얻음
        	nTotal = Items.size() ;

        	// For each row it pauses 30 ms on every fifth index, stops when the state leaves
        	// running or m_Thread is interrupted, skips directories, links and the list_msg5 row,
        	// then inserts the row into the table.
        	if( nTotal > 0 )
        	{
				ContentValues values = new ContentValues();
		    	String strArgs = "" ;
		    	
		    	boolean isAdded = false ;

		    	//2. 플레이 리스트에 추가, 4GB 이하인 것만 추가함.
    			for (int i = 0; i < nTotal ; i++) { 
    				
    				try { // sleep() throws InterruptedException
                           if( i%5 == 0 ) 
    					Thread.sleep(30);
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    				if (nState != STATE_RUNNING) 
    				{
                        break;
                 	}
    				 // Reads the interrupt flag of the thread held in m_Thread, which the cleanup
    				 // below sets with interrupt.
    				 if( m_Thread.isInterrupted() ) break ;
    				    				 
    				try{ 
				            // The current row count becomes the new row's number, and the pass
				            // stops once the table holds 500 rows.
				            int 	nNumber = mDBManager.onCount(strTableName, strArgs );
				             if( nNumber < 500 && nNumber >= 0 )
				            {
							     if( !( Items.get(i).getInfo4().compareTo("dir") == 0 || Items.get(i).getInfo4().compareTo("lnk") == 0
							    		 || Items.get(i).getDisplayName().compareTo(mContext.getResources().getString(R.string.list_msg5)) == 0
							    		  ) )
							     {
							     String strDisplayName = Items.get(i).getDisplayName() ;
							     String strInfo1 = Items.get(i).getInfo1() ;
							     String strInfo2 = Items.get(i).getInfo2() ;
							     String strInfo3 = Items.get(i).getInfo3() ;
							     String strInfo4 = Items.get(i).getInfo4() ;
							     String strInfo5 = Items.get(i).getInfo5() ;
							     String strPath  = Items.get(i).getPath() ;
							     long   nSize    = Items.get(i).getSize() ;      
							     							     							     							     
								 // A row that would exceed the summed-size limit is skipped with
								 // message 3, but the loop goes on to the next row.
								 if( chkTotalSizes( nSize ) == false )
								 {
						  			if (mHandler != null ) mHandler.sendEmptyMessage(3);
								 }
								 else if( nSize <= 4295000000L )
								 {							 
				 					// Only rows at or below 4295000000 bytes are inserted; the
				 					// first larger one sends message 4 and ends the pass.
				 					Items.get(i).setSelected(true);
				 					
				 					// The same ContentValues object is reused, and each put
				 					// replaces the previous row's value for that key.
				 					values.put("number", nNumber);
				 					values.put("display_name", strDisplayName);
				 					values.put("info1", strInfo1);
				 					values.put("info2", strInfo2);
				 					values.put("info3", strInfo3);
				 					values.put("info4", strInfo4);		//file type
				 					values.put("info5", strInfo5);
				 					values.put("path", strPath);      	//media path
				 					values.put("size", nSize);          //file size
		
				 					 // A NullPointerException from the insert is printed and
				 					 // leaves isAdded as it was, so that row is not counted as
				 					 // added.
				 					 try{
				 					    mDBManager.onInsert(strTableName, values);
				 					    isAdded = true ;
				 					 }catch(NullPointerException e){
				 				e.printStackTrace();
				 			            }
			    					
								 }
								 else
								 {
			                        if (mHandler != null ) mHandler.sendEmptyMessage(4);
			                        break ;
								 }
							     }
							}
				            else
				            {
				            	   MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext(); 
				            	  if( nNumber >= 500 )	
											MzApp.ShowMsg( mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);
							     
				            		
									break ;
				            }
					    }
					 catch(OutOfMemoryError e)
					 {
						// The row that ran out of memory is skipped and the loop continues with
						// the next index.
						e.printStackTrace();
					    //메모리 부족 발생 시  
					 }
					
					System.gc();
					
					if( i%5 == 0 )
					{
		       		   // Every fifth index triggers a redraw so newly selected rows appear while
		       		   // the pass is still running.
		       		   if (mHandler != null ) mHandler.sendEmptyMessage(0);
					}
    			}

			    if( mHandler != null )
				 mHandler.sendEmptyMessage(ProgressThread.STATE_RUNNING);
    			       	
			    nState = STATE_DONE;
				        			        			
		        // Message 2, the added notice, is sent only if at least one insert returned
		        // without an exception.
		        if( isAdded == true && mHandler != null )
		        	mHandler.sendEmptyMessage(STATE_STOP);;

        	}
        	        	    	    	
        	if( m_Thread != null )
    		{	
    	        // While the stored thread is alive it is interrupted, set to STATE_STOP and joined
    	        // for at most one second; after a join that returns, bDestroy ends the loop
    	        // whether or not the thread finished.
    	        boolean bDestroy = true;
     			if( m_Thread.isAlive() ) bDestroy = false;						
    			
    			while( !bDestroy )
     			{	
                     m_Thread.interrupt();
                     m_Thread.setStateType( STATE_STOP );                 
 					try {
					     m_Thread.join(1000);
					     bDestroy = true ;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
    			}
                					
    	    }    		        	      
    		// Clearing the field lets a later pass store a new thread.
    		m_Thread = null ;
        }

		/**
		 * Resets the state to done; after this, setStateType makes no further change.
		 */
		public void onInit() {
			nState      = this.STATE_DONE ;
		}
		
		// Set current state of thread (use state=STATE_DONE to stop thread)
		public void setStateType(int state) {
	        // NOTE: Do not override STATE_DONE
			if (nState != this.STATE_DONE)     
				nState = state;
		}
		
        /**
         * Returns the current state: STATE_RUNNING during the row loop and STATE_DONE once it
         * finishes.
         */
        public int getStateType()
        {
        	return nState ;
        }
    }	
}
