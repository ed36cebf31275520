/*
 * Row adapter with an add button that copies an item into a target list named by strTableName. If
 * the name starts with "PL_", the item's info3 is used as an audio id and appended to the
 * MediaStore playlist whose id follows that prefix. Otherwise a row is inserted into the local
 * database table of that name. onInit must run before any button is pressed, because the click
 * handler, the row count and the size check all use the manager and name it sets. A click checks a
 * 500-row cap, a combined size cap and a per-file size cap, then marks the item selected,
 * refreshes the list so the row turns gray, and shows a message.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class CustomListAdapter_Button  extends CustomListAdapter {
		public DatabaseManager mDBManager = null;
		/**
		 * Also sets the target: the first three characters choose playlist mode or table mode, and
		 * in playlist mode the rest of the name is the numeric playlist id.
		 */
		private String strTableName = "";
		
		Context mContext;   
		/**
		 * Its own reference to the same list the parent holds, so both classes read the same
		 * items.
		 */
		private ArrayList<CustomListItem> Items = null;   
	   
	   
		public CustomListAdapter_Button(Context context, int textViewResourceId, ArrayList<CustomListItem> items) {   
	    	super(context, textViewResourceId, items);            
	    	mContext = context;            
	    	Items = items;      
		}

		public void onInit(DatabaseManager DBManager, String BaseClassName){
			mDBManager = DBManager;
			strTableName = BaseClassName;
		}
		
		@Override   
		public int getCount() {   
		    return Items.size();   
		}
	   
		@Override
		public String getDisplayName(int position){
			return Items.get(position).getDisplayName();
		}
		
		public long getItemId(int position) {   
	    	return position; 
		}
		  
		/**
		 * Returns one more than the playlist's highest PLAY_ORDER so that a new member is appended
		 * after the existing ones; for example, a maximum of 7 gives 8.
		 */
		private int GetPlayOrder(){
			int nbase = 0;
			ContentResolver resolver = mContext.getContentResolver();
			String[] cols = new String[] {
			        "MAX(PLAY_ORDER)"
			};
			// The text after the three-character prefix is parsed as the playlist id, so "PL_12"
			// gives 12; a suffix that is not a number throws NumberFormatException.
			long nID = Long.valueOf(strTableName.substring(3));
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nID);
			Cursor cur = resolver.query(uri, cols, null, null, null);
			
			cur.moveToFirst();
			nbase = cur.getInt(0)+1;
			
			cur.close();

			return nbase;
		}
		
		/**
		 * Inserts strAID as the AUDIO_ID at the next play-order position; strAID must be a numeric
		 * string.
		 */
		public void SetList4PLfromMem(String strAID){
			int PlayOrder = GetPlayOrder();
			long nID = Long.valueOf(strTableName.substring(3));
			ContentResolver resolver = mContext.getContentResolver();
			Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", nID);
			ContentValues values = new ContentValues();
	
			values.put(
			        MediaStore.Audio.Playlists.Members.PLAY_ORDER,
			        PlayOrder
			);
			values.put(
			        MediaStore.Audio.Playlists.Members.AUDIO_ID,
			        Long.valueOf(strAID)
			);
			resolver.insert(uri, values);
		}
		
		/**
		 * Returns true when adding nFileSize keeps the table's summed size at or below 8375200000.
		 * A null cursor or an empty result also allows the add.
		 */
		public boolean chkTotalSizes(long nFileSize) {
			boolean bResult = false;
			long nSize = 0;
		
			ContentValues item = new ContentValues();
			String strQuery = "SELECT sum(size) FROM `" +strTableName + "`";
			
			Cursor cursor = mDBManager.onSelect(strQuery);

			if (cursor == null) {
				bResult = true;
			} else if (!cursor.moveToFirst()) {
				bResult = true;
			} else {
				// The column is looked up by the exact text of the select expression "sum(size)".
				int nColumnIndex = cursor.getColumnIndex("sum(size)"); 
				
				nSize = cursor.getLong(nColumnIndex);
				
				if( (nFileSize + nSize) > 8375200000L ) {
					bResult = false;
				}else{
					bResult = true;
				}
			}
			    
			if (cursor != null) {
				cursor.close();
			}
			return bResult;
		}
		
		   @Override   
		   public View getView(int position, View convertView, ViewGroup parent) {   
			    View v = convertView;   
			    final int pos = position;
			    ViewHolder holder;
			    
			    if (v == null) {   
				     LayoutInflater vi = (LayoutInflater) getContext().getSystemService(  
				       Context.LAYOUT_INFLATER_SERVICE);   
				     v = vi.inflate(R.layout.add_item, null);   
				     
				     holder = new ViewHolder();
				     
				     holder.tvDisplayName = (TextView)v.findViewById(R.id.add_item_textView_DisplayName);
				     holder.tvInfo = (TextView)v.findViewById(R.id.add_item_textView_Info);
				     holder.butPlus = (ImageButton)v.findViewById(R.id.add_item_button_Add);
				     v.setTag(holder);
			    }else{
			    	holder = (ViewHolder)v.getTag();
			    }

			    final CustomListItem item = Items.get(pos);
			    
			    if (item != null) {   
			    	// Odd positions get list_bg01 and even positions get list_bg02, so rows
			    	// alternate; position 3, for example, gets list_bg01.
			    	if( v != null )  
			    		v.setBackgroundDrawable((position & 1) == 1 ? mContext.getResources().getDrawable(R.drawable.list_bg01) : mContext.getResources().getDrawable(R.drawable.list_bg02));
				     
				     // Items that are already added show in gray. The color is set in both
				     // branches because the holder's views are reused across rows.
				     if( item.isSelected() ){
				    	 holder.tvDisplayName.setTextColor(Color.rgb(100, 100, 100));
				    	 holder.tvInfo.setTextColor(Color.rgb(100, 100, 100));
				     }else{
				    	 holder.tvDisplayName.setTextColor(Color.WHITE);
				    	 holder.tvInfo.setTextColor(Color.WHITE);
				     }
				     
				     holder.tvDisplayName.setText(item.getDisplayName());
				     holder.tvInfo.setText(item.getInfo2() + " - " + item.getInfo1());
				     
				     // A new listener is set on every bind and captures pos, so a recycled row's
				     // button always acts on the item it currently shows.
				     holder.butPlus.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Vibrator mVib = ( Vibrator ) mContext.getSystemService(Context.VIBRATOR_SERVICE);
							mVib.vibrate(25);
							
							ContentValues values = new ContentValues();
							int nCount = mDBManager.onCount(strTableName, "");
							// A negative count falls to the else branch, where no message is
							// shown, since only a count of 500 or more triggers pl_msg4.
							if( nCount < 500 && nCount >= 0 ){ 
								// The row count before insertion becomes the new row's number, so
								// rows are numbered 0, 1, 2 in the order they are added.
								int nNumber = nCount; //given
							    
								String strDisplayName = Items.get(pos).getDisplayName(); //get
								String strInfo1 = Items.get(pos).getInfo1(); //get
								String strInfo2 = Items.get(pos).getInfo2(); //get
								String strInfo3 = Items.get(pos).getInfo3(); //get
								String strInfo4 = Items.get(pos).getInfo4(); //get
								String strInfo5 = Items.get(pos).getInfo5(); //get
								String strPath = Items.get(pos).getPath(); //get
								long nSize = Items.get(pos).getSize();
								
								// Both size checks run before anything is written; a failure shows
								// a message and leaves the item unselected.
								if( chkTotalSizes(nSize) == false ) {
									//Not Allowed
									MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
									if( MzApp != null ) {
										MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg2), Toast.LENGTH_LONG);
									}
								}else if( nSize > 4295000000L ){
									//Not Allowed , Over 4GB
									MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
									if( MzApp != null ) {
										MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg1), Toast.LENGTH_LONG);
									}
								}else{
								
									// Marked selected before the write so that the refresh below
									// grays the row.
									Items.get(pos).setSelected(true); //set
									
									// The first three characters choose the path: "PL_5" goes to
									// MediaStore playlist 5, and any other name goes to the
									// database table of that name.
									if( strTableName.substring(0,3).compareTo("PL_") == 0 ){
										SetList4PLfromMem(strInfo3);
									}else{	
										Log.d("4pladd", strTableName.substring(0,3));
										
										values.put("number",   nNumber);
										values.put("display_name", strDisplayName);
										values.put("info1", strInfo1);
										values.put("info2", strInfo2);
										values.put("info3", strInfo3);
										values.put("info4", strInfo4);
										values.put("info5", strInfo5);
										values.put("path", strPath);
										values.put("size", nSize);
										
										mDBManager.onInsert(strTableName, values);
									}
									
									// Redraws the rows so the added item picks up its selected
									// colors.
									notifyDataSetChanged( );
									
									MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
									if( MzApp != null ) {
										MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_added), Toast.LENGTH_LONG);
									}
								}
							}else{
								MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
								if( nCount >= 500 ) {
									MzApp.ShowMsg(mContext.getResources().getString(R.string.pl_msg4), Toast.LENGTH_LONG);
								}
							}
						}
					});
				     
			    }   
			    
			    return v;
	   }   
		   
	   /**
	    * Caches a row's child views in its tag, so reused rows skip findViewById.
	    */
	   static class ViewHolder{
		   TextView tvDisplayName;
		   TextView tvInfo;
		   ImageButton butPlus;
	   }
	   
}
