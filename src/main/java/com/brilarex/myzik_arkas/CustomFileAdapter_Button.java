/*
 * Lists files and folders with a plus button that adds an entry to a playlist table through
 * mDBManager, after onInit has supplied the manager and table name. A plain tap inserts that one
 * item on the UI thread. Tapping the entry whose name matches R.string.list_msg5 starts a
 * ProgressThread that walks every item and inserts each file. The worker never touches views: it
 * posts codes 0 to 5 to mHandler, which refreshes the list or shows a message. Both paths enforce
 * the same 500-row cap, combined-size cap and single-file size cap, and mark inserted items
 * selected so getView greys them.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomFileAdapter_Button extends CustomListAdapter {
	
	/**
	 * Not read anywhere in this class; ProgressThread declares and uses its own copies of these
	 * values.
	 */
	static final int STATE_DONE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_STOP = 2;
    
    Context mContext; 
    private ArrayList<CustomListItem> Items;
	public DatabaseManager mDBManager = null;
	private String strTableName = "";
	/**
	 * The current add-all worker, shared by the click handler and the worker itself; each new
	 * add-all replaces it after stopping the old one.
	 */
	ProgressThread m_Thread = null;
	
    public CustomFileAdapter_Button(Context context, int textViewResourceId, ArrayList<CustomListItem> objects) 
    { 
        super(context, textViewResourceId, objects); 
        mContext = context; 
        Items = objects;
    } 
    
	/**
	 * Must be called before any add, since every insert path dereferences mDBManager and builds
	 * SQL from strTableName.
	 */
	public void onInit(DatabaseManager DBManager,String strTableName) 
	{
		this.mDBManager = DBManager;
		this.strTableName = strTableName;
	}
	
    @Override
    public int getCount() 
    { 
        return Items.size(); 
    } 

    @Override 
    public String getDisplayName(int position)
    { 
        return Items.get(position).getDisplayName(); 
    } 

    @Override 
    public long getItemId(int position) 
    { 
        return position; 
    } 
    
    private final static int nProgress_Dialog = 1;

    /**
     * Sums the size column over the whole table and refuses the new file if the total would pass
     * 8375200000 bytes; for example, 8000000000 stored plus 400000000 new gives 8400000000, so it
     * returns false. A null cursor or an empty result counts as room available.
     */
    public boolean chkTotalSizes(long nFileSize)
    {
    	boolean bReturn = true;
    	ContentValues initialValues = new ContentValues();
    	String strQuery = "SELECT sum(size) FROM `"+strTableName+"`";
    	Cursor cursor = mDBManager.onSelect(strQuery);
    	if(cursor == null)
    	{
        	bReturn = true;
		}
    	else
    	{
    		if(cursor.moveToFirst() == false)
    		{
        		bReturn = true;
    		}
    		else
    		{
    	    	int nColumnIndex = cursor.getColumnIndex("sum(size)");
    	    	long nSize = cursor.getLong(nColumnIndex);
    	    	// The strict comparison means a total exactly equal to 8375200000 is still
    	    	// accepted.
    	    	if( (nFileSize+nSize) > 8375200000L)
    	    	{
    	    		bReturn = false;
    	    	}
    		}
    		// Closed only on the branch where a cursor exists; the null branch has nothing to
    		// release.
    		cursor.close();
    	}
    	return bReturn;
    }
    
    static class ViewHolder
    {
    	TextView tvDisplayName;
    	TextView tvInfo;
    	ImageButton butPlus;
    	ImageView ivType;
    }
    
    /**
     * Built with no Looper argument, so messages run on the thread that constructed the adapter,
     * which lets the worker trigger notifyDataSetChanged and messages safely from off that thread.
     */
    final Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg) 
		{
			if (msg.what == 0) // progress update
			{
				notifyDataSetChanged();
			}
			else if (msg.what == 1) // End of running
			{
				notifyDataSetChanged();
			}
			else if (msg.what == 2 ) // msg_added
			{
				MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
				if( MzApp != null )
				{
					MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added),1);
				}
			}
			else if (msg.what == 3 ) // total size limit reached
			{
				MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
        		if( MzApp != null )
        		{
        			MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2),1);
        		}
			}
			else if (msg.what == 4 ) // File size over
			{
				MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
        		if( MzApp != null )
        		{
        			MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1),1);
        		}
			}
			else if (msg.what == 5 ) // Playlist limit is 500
			{
				MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
        		if( MzApp != null )
        		{
        			MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4),1);
        		}
			}
		}
	};
	
    private class ProgressThread extends Thread 
    {
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_STOP = 2;
        Handler mHandler;
        /**
         * Volatile because the UI thread writes it through setStateType while run reads it on
         * every loop pass.
         */
        volatile int nState = STATE_DONE;
        int nTotal = 0;

        // Class constructor
        ProgressThread(Handler h) 
        {
            mHandler = h;
        }

		@Override
        public void run() 
        {
			
            // Items is read live rather than copied, so nTotal is fixed at start and later changes
            // to the list are not seen by the loop bound.
            nState = STATE_RUNNING;   
            nTotal = 0;
            nTotal = Items.size();
            if( nTotal > 0 )
            {
				// One ContentValues is reused for every insert; each put replaces the same nine
				// keys, so no value carries over from the previous item.
				ContentValues initialValues = new ContentValues();
				String strArgs = "";
				boolean isAdded = false;
				boolean isOver = false;
				for( int i = 0 ; i < nTotal ; i++ )
				{
					try 
					{
				          // Sleeps 8 ms on every fourth item (i = 0, 4, 8, ...), giving the UI
				          // thread time between bursts of database work.
				          if(i%4 == 0) 
				          {
				        	  Thread.sleep(8);
				          }
					} 
					catch (InterruptedException e) 
					{
						e.printStackTrace();
					}
		
					// Checked before each item, so a STATE_STOP from the click handler ends the
					// loop at the next iteration and the final messages are still sent.
					if( nState != ProgressThread.STATE_RUNNING || m_Thread.isInterrupted() )
					{
						break;
					}
					else
					{
						try
						{
							// The row count is re-read for each item because every insert raises
							// it; it also becomes the new row's number, so entries are numbered 0,
							// 1, 2 in insertion order.
							int nCount = mDBManager.onCount(strTableName,strArgs);
							if( nCount >= 500 || nCount < 0 )
							{
								// A negative count ends the loop without a message; only reaching
								// 500 raises the limit message after the loop.
								if( nCount >= 500) isOver = true;
								break;
							}
							else
							{
								
								// Folders and the add-all entry itself are skipped.
								if(Items.get(i).getInfo4().compareTo("dir") != 0 && 
										Items.get(i).getDisplayName().compareTo(mContext.getResources().getString(R.string.list_msg5)) != 0)
								{
									int nNumber = nCount;
									String strDisplayName = Items.get(i).getDisplayName();
									String strInfo1 = Items.get(i).getInfo1();
									String strInfo2 = Items.get(i).getInfo2();
									String strInfo3 = Items.get(i).getInfo3();
									String strInfo4 = Items.get(i).getInfo4();
									String strInfo5 = Items.get(i).getInfo5();
									String strPath = Items.get(i).getPath();
									long nSize = Items.get(i).getSize();
									// A total-size failure reports code 3 and moves on to the next
									// item, since a smaller file later may still fit; an oversized
									// single file instead stops the whole run.
									if(!chkTotalSizes(nSize) )
									{
										if (mHandler != null) 
										{
											mHandler.sendEmptyMessage(3); // total size limit reached
										}
									}
									else if( nSize <= 4295000000L )
									{
										Items.get(i).setSelected(true);
									    initialValues.put("number",nNumber);
									    initialValues.put("display_name",strDisplayName);
									    initialValues.put("info1",strInfo1);
									    initialValues.put("info2",strInfo2);
									    initialValues.put("info3",strInfo3);
									    initialValues.put("info4",strInfo4);
									    initialValues.put("info5",strInfo5);
									    initialValues.put("path",strPath);
									    initialValues.put("size",nSize);
									    try 
									    {
										    mDBManager.onInsert(strTableName,initialValues);
											isAdded = true;
										} 
									    catch (NullPointerException e) {e.printStackTrace();}
									}
									else
									{
										if (mHandler != null) 
										{
											mHandler.sendEmptyMessage(4); // File Size over
										}
										break;
									}
								}
							}
						}
						catch(NullPointerException e) {e.printStackTrace();}
						catch (OutOfMemoryError e) {e.printStackTrace ();}

						// Runs after every item, including skipped folders.
						System.gc();
	
						// Progress refreshes go out on the same every-fourth-item rhythm as the
						// sleep.
						if (mHandler != null &&(i%4 == 0)) 
						{
						     mHandler.sendEmptyMessage(0);
						}
					}//end of if STATE_RUNNING
				}//end of for
	
				if (mHandler != null) 
				{
				     // Order after the loop: final refresh, then the 500-limit message, then the
				     // added message, so a run that both added items and hit the cap shows both.
				     mHandler.sendEmptyMessage(1);
				}
				nState = STATE_DONE;
				if (mHandler != null && isOver) 
				{
				     mHandler.sendEmptyMessage(5);// Playlist limit is 500
				}
				
				if (mHandler != null && isAdded) 
				{
				     mHandler.sendEmptyMessage(2);// added
				}
			}
			
			// m_Thread is this thread here unless a newer add-all has replaced it, and that one is
			// left alone.
			if( m_Thread == this )
			{
				m_Thread = null;
			}
        }//end of run()

		public void onInit()
		{
			nState = STATE_DONE;
		}
		
        /**
         * A thread in STATE_DONE, whether finished or initialised but not yet started, ignores the
         * request; only a running thread can be moved to STATE_STOP.
         */
        public void setStateType(int state) 
        {
			if(nState != STATE_DONE)
			{
				nState = state;
			}
        }
        
        public int getStateType() 
        {
			return nState;
        }
    }    
    
    @Override 
    public View getView(final int position, View view, ViewGroup vgAdapter) 
    { 
    	final int pos = position;
    	ViewHolder holder;
        // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups happen once
        // per inflated view.
        if (view == null) 
        { 
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
            view = inflater.inflate(R.layout.add_file_item, null);
            
            holder = new ViewHolder();

            holder.tvDisplayName = (TextView) view.findViewById(R.id.add_file_item_textView_DisplayName);
        	holder.butPlus = (ImageButton) view.findViewById(R.id.add_file_item_button_Add);
        	holder.ivType = (ImageView) view.findViewById(R.id.add_file_item_type_Icon);
        	
            view.setTag(holder);
        } 
        else
        {
        	holder = (ViewHolder) view.getTag();
        }
        
        final CustomListItem file_item = Items.get(position); 
        if (file_item != null) 
        { 
	        if (view != null) 
	        { 
	        	// Odd positions get list_bg01 and even positions list_bg02, giving alternating row
	        	// stripes.
	        	if((position & 1) == 1)
	            {
	        		view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));
	            }
	            else
	            {
	            	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));
	            }
	        }    
        	// add file style
	       	if(file_item.isSelected())
	       	{
        		holder.tvDisplayName.setTextColor(Color.rgb(100, 100, 100));
	       	}
	       	else
	       	{
	        	holder.tvDisplayName.setTextColor(Color.WHITE);
	       	}
	        holder.tvDisplayName.setText(file_item.getDisplayName()); 
	       	// Folders hide the plus button but keep its space, because INVISIBLE rather than GONE
	       	// keeps the row layout aligned.
	       	if(file_item.getInfo4().compareTo("dir") == 0)
	       	{
	    		holder.butPlus.setVisibility(View.INVISIBLE);
	    		holder.ivType.setImageResource(R.drawable.listicon_folder);
	       	}
	       	else
	       	{
	    		holder.butPlus.setVisibility(View.VISIBLE);
	    		holder.ivType.setImageResource(R.drawable.listicon_doc);
	       	}
	    		
		    // The listener is replaced on every bind because recycled views would otherwise keep
		    // the position of the row they showed before.
		    holder.butPlus.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg) 
				{
					Vibrator mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
					mVib.vibrate(25);
					ContentValues initialValues = new ContentValues();
					// Same limits as the worker: 500 rows or more shows the limit message, and a
					// negative count does nothing.
					int nCount = mDBManager.onCount(strTableName,"");
					if( nCount >= 500 || nCount < 0 )
					{
						MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
						if( nCount >= 500 ) MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4),1); // Playlist limit is 500

					}
					else
					{
						int nNumber = nCount;
						String strDisplayName = Items.get(pos).getDisplayName();
						String strInfo1 = Items.get(pos).getInfo1();
						String strInfo2 = Items.get(pos).getInfo2();
						String strInfo3 = Items.get(pos).getInfo3();
						String strInfo4 = Items.get(pos).getInfo4();
						String strInfo5 = Items.get(pos).getInfo5();
						String strPath = Items.get(pos).getPath();
						long nSize = Items.get(pos).getSize();
						
						// The add-all entry is tested before the size checks, so its own size
						// never blocks starting the worker.
						if(strDisplayName.compareTo(mContext.getResources().getString(R.string.list_msg5)) == 0)
						{
							if( m_Thread != null )
							{
								boolean b_thread_is_alive = true;
								// Despite its name, the flag is false only while the old worker is
								// alive; that makes the loop below run only for a live thread.
								if(m_Thread.isAlive()) 
								{
									b_thread_is_alive = false;
								}
								
								// Each pass interrupts the worker, asks it to stop and waits up to
								// one second; a normal return from join ends the loop even if the
								// worker is still running.
								while(b_thread_is_alive == false)
								{
									m_Thread.interrupt(); 	
									m_Thread.setStateType(ProgressThread.STATE_STOP);
									try 
									{ 
										m_Thread.join(1000); 	
										b_thread_is_alive = true; 	
									} 
									catch (InterruptedException e) 
									{ 
										 e.printStackTrace();
										 m_Thread.stop();
										 m_Thread.destroy();
									}
								}
							}
							
							m_Thread = null;
							m_Thread = new ProgressThread(mHandler);
							
							m_Thread.onInit();
							// As a daemon, the worker does not keep the process alive on its own.
							m_Thread.setDaemon(true);
							final ProgressThread newThread = m_Thread;
							
							new Handler().postDelayed(new Runnable()
							{
								// start the thread after 500 ms
								public void run() 
								{
									// If another add-all tap replaced m_Thread during the delay,
									// this superseded worker is never started, so only the newest
									// one runs.
									if( newThread == m_Thread )
									{
										newThread.start();
									}
								}
							}, 500);
						}
						else if(!chkTotalSizes(nSize) )
						{
							MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
		        			if( MzApp != null )
		        			{
		        				MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2),1); // total size limit reached
		        			}
						}
						else if( nSize <= 4295000000L )
						{
							Items.get(pos).setSelected(true);
						    
						    initialValues.put("number",nNumber);
						    initialValues.put("display_name",strDisplayName);
						    initialValues.put("info1",strInfo1);
						    initialValues.put("info2",strInfo2);
						    initialValues.put("info3",strInfo3);
						    initialValues.put("info4",strInfo4);
						    initialValues.put("info5",strInfo5);
						    initialValues.put("path",strPath);
						    initialValues.put("size",nSize);
						    mDBManager.onInsert(strTableName,initialValues);
							// Refreshes right away so this row turns grey without waiting for
							// another bind.
							notifyDataSetChanged();
							
		        			MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
		        			if( MzApp != null )
		        			{
		        				MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added),1);
		        			}
						}
						else
						{
		        			MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
		        			if( MzApp != null )
		        			{
		        				MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1),1); // file size over
		        			}
						}
					}
				}
		       });
        }
        return view; 
    }
}
