/*
 * Lists files and folders, each with an add button that appends the file to a target list, and an
 * add-all row that does the same for every row on a background thread. The target is chosen by
 * strTableName: a "PL_" prefix followed by a number selects a MediaStore playlist with that id,
 * and any other name selects a table written through DatabaseManager. Both paths check the same
 * limits first: a row cap of 500, a total-size ceiling in chkTotalSizes and a single-file ceiling.
 * ProgressThread reports progress and results as message codes 0 to 5 to mHandler, which refreshes
 * the list and shows messages on the thread that built the adapter. onInit must run before any add
 * click, because each add reads mDBManager and strTableName.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomAudioDirAdapter_Button extends CustomListAdapter {
    Context mContext;
    /**
     * Same list object the superclass receives, so setSelected calls made here show up after
     * notifyDataSetChanged without copying.
     */
    private ArrayList<CustomListItem> Items;
    
    public CustomAudioDirAdapter_Button(Context context, int textViewResourceId,
            ArrayList<CustomListItem> items) {
        super(context, textViewResourceId, items);
        mContext = context;
        Items = items;
    }
    
    /**
     * Set by onInit. Clicks and ProgressThread use it without a null check.
     */
    public DatabaseManager mDBManager = null;
    /**
     * Either "PL_" plus a numeric playlist id, such as "PL_12", or a plain table name.
     * substring(0, 3) and substring(3) are applied to it directly.
     */
    private String strTableName = "";
    
    public void onInit(DatabaseManager DBManager, String strTableName)
    {
        mDBManager = DBManager;
        this.strTableName = strTableName;
    }
    static final int STATE_DONE = 0;
    static final int STATE_RUNNING = 1;
    static final int STATE_STOP = 2;
    
    public int getCount() {
        return Items.size();
    }

    public String getDisplayName(int position) {
        return Items.get(position).getDisplayName();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns one past the playlist's highest PLAY_ORDER, so a new member sorts last. For example,
     * a maximum of 7 gives 8. If the query returns no cursor, the NullPointerException is caught
     * and 0 is returned.
     */
    private int GetPlayOrder(){
        int nbase = 0;
        
        try
        {
            ContentResolver resolver = mContext.getContentResolver();
            String [] cols = new String [] { "MAX(PLAY_ORDER)" };
            // Drops the three-character "PL_" prefix, so "PL_12" becomes playlist id 12. A
            // non-numeric rest throws NumberFormatException, which is not caught here.
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.valueOf(strTableName.substring(3)));
            Cursor cur = resolver.query(uri, cols, null, null, null);
            
            cur.moveToFirst();
            
            nbase = cur.getInt(0);
            nbase++;
            cur.close();
        }
        catch(NullPointerException  e) 
        {
            e.printStackTrace(); 
        }
        return nbase;
    }
    
    /**
     * Adds the audio row whose id is strAID to the playlist named by strTableName. strAID must
     * parse as a long.
     */
    public void SetList4PLfromMem(String strAID){

    	int nBase = GetPlayOrder();
    	   long nID = Long.valueOf(strTableName.substring(3));
           ContentResolver resolver = mContext.getContentResolver();
           Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nID);
              
           ContentValues values = new ContentValues();
                  
           // Post-increment stores the value GetPlayOrder returned, not that value plus one.
           values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, nBase++);
           values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, Long.valueOf(strAID));

           resolver.insert(uri, values);
    		
    }
    /**
     * Returns false when the size column of the table, summed and added to nFileSize, would pass
     * the ceiling. It returns true when the query gives no cursor or no row, so a failed query
     * never blocks an add. Example: an existing sum of 8.0e9 plus 0.5e9 gives 8.5e9, which is
     * above 8.3752e9, so the result is false.
     */
    public boolean chkTotalSizes( long nFileSize) {
        ContentValues values = new ContentValues();
        
        String strQuery = "SELECT sum(size) FROM `"+strTableName+"`";
        Cursor cursor = mDBManager.onSelect(strQuery);
        if(cursor == null)
            return true;
        // Move to first item:
        if(!cursor.moveToFirst())
        {
            cursor.close();
            return true;
        }
        int nColumnIndex = cursor.getColumnIndex("sum(size)");
        
        long nSize = cursor.getLong(nColumnIndex);
        cursor.close();
        long nSizes = nSize + nFileSize;
        
        // upper limit for the total size of all entries in the table
        if( nSizes > (long)8.3752e9)
            return false;
        
        return true;
    }
    
    /**
     * Binds one row, reusing convertView's ViewHolder when given, and attaches the add handler for
     * that row.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView tvDisplayName = null;
        TextView tvInfo = null;
        ImageButton butPlus = null;
        ImageView ivType    = null; 

        View v = convertView;
        final int pos = position;

        ViewHolder holder;
        if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.add_file_item, null);
            holder = new ViewHolder();
            holder.tvDisplayName = (TextView) v.findViewById(R.id.add_file_item_textView_DisplayName);
            holder.butPlus = (ImageButton) v.findViewById(R.id.add_file_item_button_Add);
            holder.ivType = (ImageView) v.findViewById(R.id.add_file_item_type_Icon);
            v.setTag(holder);
        }
        else
            holder = (ViewHolder) v.getTag();
        
        final CustomListItem item = Items.get(pos);
        if (item != null) 
        {
            tvDisplayName = holder.tvDisplayName;
            butPlus = holder.butPlus;
            ivType = holder.ivType;
            
            if(v != null)
            {
                // Odd and even positions get different backgrounds, for alternating row stripes.
                if((position & 1) == 1)
                    v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));
                else
                    v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));
            }

            // Selected rows are the ones already added by this adapter, and are greyed to show
            // that.
            if (item.isSelected()) 
            {
                tvDisplayName.setTextColor(Color.rgb(100,100,100));
            }
            else 
            {
                tvDisplayName.setTextColor(Color.WHITE);
            }
            
            tvDisplayName.setText(item.getDisplayName());
            // An info4 value of "dir" marks a folder: its add button is hidden and a folder icon
            // is shown.
            if(item.getInfo4().compareTo("dir") == 0)
            {
                butPlus.setVisibility(View.INVISIBLE);
                ivType.setImageResource(R.drawable.listicon_folder);
            }
            else 
            {
                butPlus.setVisibility(View.VISIBLE);
                ivType.setImageResource(R.drawable.listicon_doc);
            }
            
            // The listener is replaced on every bind, so a recycled row always acts on its current
            // pos.
            butPlus.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) 
                {
                    final Vibrator mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    mVib.vibrate(25); 
                    final ContentValues      values = new ContentValues();
                    // At 500 or more rows a message is shown and nothing is added. A negative
                    // count is treated as a failed count and returns without a message.
                    int nCount = mDBManager.onCount(strTableName, "");
                    if (nCount >= 500 || nCount < 0) {
                        MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                        if (nCount >= 500) {
                            MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4), 1);
                        } 
                        return;
                    }
        
                    // The row's fields are copied before any branch, because the add-all branch
                    // never reads them and the single-add branch needs them all.
                    final  int         nNumber = nCount;
                    final  String      strDisplayName = Items.get(pos).getDisplayName();
                    final  String      strInfo1       = Items.get(pos).getInfo1();
                    final  String      strInfo2       = Items.get(pos).getInfo2();
                    final  String      strInfo3       = Items.get(pos).getInfo3();
                    final  String      strInfo4       = Items.get(pos).getInfo4();
                    final  String      strInfo5       = Items.get(pos).getInfo5();
                    final  String      strPath        = Items.get(pos).getPath();
                    final  long        nSize          = Items.get(pos).getSize();
                    
                    // The add-all row stops any previous ProgressThread before starting a new one.
                    // Only the name is compared, so this row needs no folder flag.
                    if(strDisplayName.compareTo(mContext.getResources().getString(R.string.list_msg5)) == 0)
                    {
                        if(m_Thread != null)
                        {
                            boolean bDestroy = true;
                            // A finished thread needs no stopping, so the loop below runs only
                            // while the old thread is alive.
                            if(m_Thread.isAlive())
                                bDestroy = false;
                            while(!bDestroy)
                            {
                                m_Thread.interrupt();
                                m_Thread.setStateType(ProgressThread.STATE_STOP);
                                try
                                {
                                    // Waits up to one second for the old thread to leave its loop.
                                    // If this wait is itself interrupted, the thread is forced
                                    // down and the loop tries again.
                                    m_Thread.join(1000);
                                    bDestroy = true;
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
                        // The new thread is bound to mHandler, so its reports reach the UI through
                        // handleMessage.
                        m_Thread = new ProgressThread(mHandler);
                        m_Thread.onInit();
                        m_Thread.setDaemon(true);

                        
                        final ProgressThread thread = m_Thread;
                        Handler delay = new Handler();
                        Runnable runnable = new Runnable() 
                        {
                            public void run() 
                            {
                                // A second add-all click within the 500 ms delay replaces
                                // m_Thread, so only the newest thread is started. A thread that
                                // was replaced is never started.
                                if(m_Thread == thread)
                                    thread.start();
                            }
                        };
                        delay.postDelayed(runnable, 500);
                    }
                    else 
                    {
                        // The total-size check comes before the per-file check, so a file that
                        // breaks both limits shows the pl_msg2 message.
                        boolean bRet = chkTotalSizes(nSize);
                        if(!bRet) 
                        {
                            MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                            if(MzApp != null)
                                MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2), 1);
                            return;
                        }
                        // A single file above 4.295e9 is refused even when the total still fits.
                        if(nSize > (long)4.295e9){
                            MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                            if(MzApp != null)
                                MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1), 1);
                            return;
                        }
                        
                        // Marking the row before the insert makes it turn grey on the following
                        // notifyDataSetChanged.
                        Items.get(pos).setSelected(true);
                        
                        // For a playlist, info3 is used as the MediaStore audio id. For a table, a
                        // full row is written whose number equals the current row count. For
                        // example, a table with 3 rows gets number 3, the next 0-based position.
                        if(strTableName.substring(0, 3).compareTo("PL_") == 0)
                           SetList4PLfromMem(strInfo3);
                        else{
                        	Log.d("4pladd", strTableName.substring(0, 3));
                        values.put("number", nNumber);
                        values.put("display_name", strDisplayName);
                        values.put("info1", strInfo1);
                        values.put("info2", strInfo2);
                        values.put("info3", strInfo3);
                        values.put("info4", strInfo4);
                        values.put("info5", strInfo5);
                        values.put("path", strPath);
                        values.put("size", nSize);
                        mDBManager.onInsert(strTableName,values);
                        
                        }
                        notifyDataSetChanged(); 
                        MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                        if(MzApp != null)
                            MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added), 1);
                    }
                }
            } );
        }
        return v;
    }
    
    static class ViewHolder
    {
        TextView tvDisplayName;
        TextView tvInfo;
        ImageButton butPlus;
        ImageView ivType;
    }
    
    ProgressThread m_Thread = null;
    /**
     * Walks every row of Items off the UI thread and adds each file in the same way as a single
     * click. It reports through mHandler instead of touching views.
     */
    private class ProgressThread extends Thread 
    {
        static final int STATE_DONE = 0;
        static final int STATE_RUNNING = 1;
        static final int STATE_STOP = 2;
        Handler mHandler;
        /**
         * Written by the UI thread through setStateType and read in the loop, hence volatile.
         */
        volatile int nState = STATE_DONE;
        int nTotal = 0;
 
        private ProgressThread(Handler h) 
        {
            mHandler = h;
        }

        public void run() 
        {
            nState = STATE_RUNNING;
            nTotal = 0;
 
            nTotal = Items.size();
            if(nTotal > 0)
            {
                final ContentValues      values = new ContentValues();
                String strArgs     = "";
                boolean isAdded = false;
                boolean isOver  = false;
                for(int i = 0; i < nTotal; i++) 
                {
                    try 
                    {
                        // Every fourth row sleeps 8 ms, giving the UI thread a chance to run
                        // between batches.
                        if (i % 4 == 0) 
                        {
                            Thread.sleep(8);
                        }
                    }
                    catch (InterruptedException e) 
                    {
                        // The interrupt is caught here, and catching it clears the flag. The
                        // nState check below still ends the loop once STATE_STOP has been set.
                        e.printStackTrace();
                    }

                    if(nState != STATE_RUNNING || m_Thread.isInterrupted())
                        break;
                    try 
                    {
                        // The count is read again for each row, so the 500 cap applies to rows
                        // this loop has just inserted. Hitting the cap sets isOver, and message 5
                        // is sent after the loop.
                        int nCount = mDBManager.onCount(strTableName, strArgs);
                        if (nCount >= 500 || nCount < 0) 
                        {
                            if (nCount >= 500) 
                            {
                                isOver = true;
                            }
                            break;
                        }
                        
                        // folders and the "add all" entry are skipped
                        if (Items.get(i).getInfo4().compareTo("dir") != 0
                                && Items.get(i).getDisplayName().compareTo(mContext.getResources().getString(R.string.list_msg5)) != 0) 
                        {
                            final  int         nNumber = nCount;
                            final  String      strDisplayName = Items.get(i).getDisplayName();
                            final  String      strInfo1       = Items.get(i).getInfo1();
                            final  String      strInfo2       = Items.get(i).getInfo2();
                            final  String      strInfo3       = Items.get(i).getInfo3();
                            final  String      strInfo4       = Items.get(i).getInfo4();
                            final  String      strInfo5       = Items.get(i).getInfo5();
                            final  String      strPath        = Items.get(i).getPath();
                            final  long        nSize          = Items.get(i).getSize();

                            // A total-size overflow sends message 3 and moves on to the next row,
                            // where a smaller file may still fit. An oversize single file sends
                            // message 4 and ends the loop.
                            boolean bRet = chkTotalSizes(nSize);
                            if(!bRet)
                            {
                                if(mHandler != null)
                                    mHandler.sendEmptyMessage(3);
                            }
                            else
                            {
                                if(nSize > (long)4.295e9)
                                {
                                    if(mHandler != null)
                                        mHandler.sendEmptyMessage(4);
                                    break;
                                }
                                
                                Items.get(i).setSelected(true);

                                if(strTableName.substring(0, 3).compareTo("PL_") == 0)
                                	SetList4PLfromMem(strInfo3);
                                else{
                                	Log.d("4pladd", strTableName.substring(0, 3));
                                // The same ContentValues is reused for each row. Every key is
                                // overwritten each time, so no field carries over from the
                                // previous file.
                                values.put("number", nNumber);
                                values.put("display_name", strDisplayName);
                                values.put("info1", strInfo1);
                                values.put("info2", strInfo2);
                                values.put("info3", strInfo3);
                                values.put("info4", strInfo4);
                                values.put("info5", strInfo5);
                                values.put("path", strPath);
                                values.put("size", nSize);
                                try 
                                {
                                    mDBManager.onInsert(strTableName,values);
                                } 
                                catch (NullPointerException e) 
                                {
                                    e.printStackTrace();
                                }
                                }
                                isAdded = true;
                            }
                        }
                    } 
                    catch (OutOfMemoryError e) 
                    {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e) 
                    {
                        e.printStackTrace();
                    }
                    // Runs after every row, whether that row was added, skipped or failed.
                    Runtime.getRuntime().gc();
                    if (i % 4 == 0) 
                    {
                        if (mHandler != null) 
                        {
                            mHandler.sendEmptyMessage(0);
                        }
                    }
                }
                if (mHandler != null) 
                {
                    // Message 1 gives a final refresh after the loop, however it ended, including
                    // rows the every-fourth refresh missed.
                    mHandler.sendEmptyMessage(1);
                }

                nState = STATE_DONE;
                
                // The cap message comes before the added message, so the user sees both when some
                // rows went in before the cap was reached.
                if(isOver)
                {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(5);
                    }
                }
                
                if(isAdded)
                {
                    if(mHandler != null)
                        mHandler.sendEmptyMessage(2);
                }
            }
            // Clearing the field makes the next add-all click build a new thread. m_Thread is this
            // thread here unless a newer add-all has replaced it, and that one is left alone.
            if(m_Thread == this)
                m_Thread = null;
        }
        public void onInit() 
        {
            nState = STATE_DONE;
        }

        /**
         * Ignored once the state is STATE_DONE. A stop request that arrives before run sets
         * STATE_RUNNING, or after the loop has finished, changes nothing.
         */
        public void setStateType(int nState) 
        {
            if(this.nState != STATE_DONE)
                this.nState = nState;
        }
        
        public int getStateType() 
        {
            return nState;
        }

    } // private class ProgressThread extends Thread
    
    /**
     * Created without a Looper argument, so it runs on the thread that built the adapter. That
     * lets notifyDataSetChanged and ShowMsg run there, not on ProgressThread. Codes 0 and 1
     * refresh the list. Code 2 shows pl_added, 3 shows the total-size message, 4 the single-file
     * message and 5 the row-cap message.
     */
    final Handler mHandler = new Handler() 
    {
        @Override
        public void handleMessage(Message msg) 
        {
            if(msg.what == 0)
                notifyDataSetChanged();
            else if(msg.what == 1)
            {
                notifyDataSetChanged();
            }
            else if(msg.what == 2)
            {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added), 1);
            }
            else if(msg.what == 3)
            {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2), 1);
            }
            else if(msg.what == 4)
            {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1), 1);
            }
            else if(msg.what == 5)
            {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if (MzApp != null)
                    MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4), 1);
            }
        } // public void handleMessage(Message msg)
    }; // final Handler mHandler = new Handler()
}
