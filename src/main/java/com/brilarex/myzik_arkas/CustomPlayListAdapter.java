/*
 * Backs a list of playlists with one row per CustomPlayListItem, and each row has a type icon, a
 * name button, an inline rename field and a checkbox. getView draws the rows and wires their
 * listeners: a long press puts a row into rename mode, and Enter renames the list (in the media
 * store or on disk, then in the database table playlist). A plain click opens a viewer activity
 * chosen by the item type. A checkbox click unchecks every other row and then calls the parent's
 * onActivate. The check flags live in abChecked, which is sized to the item list, so onInit or
 * Refresh must run after the list changes size. setState chooses the checkbox artwork for all
 * rows.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class CustomPlayListAdapter extends ArrayAdapter<CustomPlayListItem>
{
	Context mContext;

	public DatabaseManager mDBManager = null;
    private String strTableName = "";
	
	/**
	 * nCheckedList is the last position that became checked, either through toggleChecked or when
	 * a checked row is drawn. nPrevCheckedList keeps the value from before the latest checkbox
	 * click. -1 means no row.
	 */
	public int nCheckedList = -1, nPrevCheckedList = -1;
	/**
	 * Holds one flag per item, indexed by list position. It is null when the list is empty or
	 * after onClose, and then getChecked returns null.
	 */
	private boolean[] abChecked = null;
	/**
	 * Holds the list passed to the constructor; getCount and getView read it directly.
	 */
	private ArrayList<CustomPlayListItem> Items;
	private List_Activity mParent;
	
	public void Refresh()
	{
		onItemSize();
	}
	
	/**
	 * Replaces abChecked with a fresh all-false array sized to the current list, so every check is
	 * cleared. For example, 4 items give a new array of length 4, and 0 items leave it null.
	 * nCheckedList is not reset here.
	 */
	public void onItemSize()
	{
		if( abChecked != null )
		{
			Arrays.fill(abChecked, false);			
		}
		
		abChecked = null;
		
		if( Items.size() > 0 )
		{
			abChecked = new boolean[Items.size()];
		}
	}
	
	public void onClose()
	{
		if( abChecked != null )
		{
			Arrays.fill(abChecked, false);			
		}
		
		abChecked = null;
	}
	
	/**
	 * Must run before rows are used, because the rename and checkbox listeners use mDBManager and
	 * mParent.
	 */
	public void onInit(DatabaseManager DBManager, String strTableName, List_Activity Parent)
	{
		mDBManager = DBManager;
		
		this.strTableName = strTableName;
		
		mParent = Parent;
		onItemSize();
	}

	@Override
	public int getCount()
	{
		// Counts from Items itself, so the row count follows the list held by this adapter.
		return Items.size();
	}

	@Override
	public long getItemId(int position)
	{
		// The id is just the position, so ids shift when items are added or removed.
		return position;	
	}
	
	public CustomPlayListAdapter(Context context,int tvResID, ArrayList<CustomPlayListItem> list)
	{
		super(context, tvResID, list);

        mContext = context;
		
		Items = list;
	}
	
	/**
	 * Requires abChecked to be built by onItemSize. nCheckedList is recorded only when the flag
	 * turns on, and turning a flag off leaves it unchanged. A position out of range is caught and
	 * printed, and no state changes.
	 */
	public void toggleChecked( int position )
	{
		try
		{
			abChecked[position] = !abChecked[position];
			
			if (abChecked[position])
			{
				nCheckedList = position;
			}
		}
		catch (ArrayIndexOutOfBoundsException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the flag without touching nCheckedList and without any range handling.
	 */
	public void setChecked( int position, boolean bChecked )
	{
		abChecked[position] = bChecked;
	}
	
	/**
	 * Returns the checked positions in ascending order, for example flags {false, true, false,
	 * true} give [1, 3]. It returns an empty list when nothing is checked and null when abChecked
	 * is null.
	 */
	public ArrayList<Integer> getChecked()
	{
		ArrayList<Integer> mArrayList = null;
		
		if (abChecked == null)
		{
			return mArrayList;
		}
						
		int tempSize = abChecked.length;
		
		mArrayList = new ArrayList<Integer>();
			
		for( int i=0; i<tempSize; i++ )
		{
			if( abChecked[i] )
			{
				mArrayList.add( i );						
			}
		}		
		
		return mArrayList;
	}
	
	public boolean isCheckedList(int position)
	{
		return abChecked[position];		
	}
	
	/**
	 * This is the last row that became checked. Unchecking a row does not reset it; only
	 * setBackChecked can set it to -1.
	 */
	public int getCheckedPosition()
	{
		return nCheckedList;		
	}	

	protected void setEdVisibility(int nVisibility)
	{
	}
	
	/**
	 * Looks up a media store playlist by exact name and returns the _ID of the first matching row.
	 * It returns -1 when nothing matches or the query gives no cursor.
	 */
	public static long getPlaylist(ContentResolver resolver, String name) 
	{
	    long id = -1;
	    
	    Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
	                new String[] { MediaStore.Audio.Playlists._ID },
	                MediaStore.Audio.Playlists.NAME + "=?",
	                new String[] { name },
	                null);
	    
	    if(cursor != null) 
	    {
	        if(cursor.moveToNext()) 
	        {
	            id = cursor.getLong(0);
	        }
	        
	        cursor.close();
	    }
	    
	    return id;
	}
	
	public static void deletePlaylist(ContentResolver resolver, long id) 
	{
	    Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, id);
	    
	    resolver.delete(uri, null, null);
	}
	
	/**
	 * Renames playlist id to name. If a different playlist already holds that name, that playlist
	 * is deleted first. When the lookup finds id itself, nothing is written. Example: renaming id
	 * 7 to "Run" while id 9 is "Run" deletes 9, then updates 7.
	 */
	public static void renamePlaylist(Context pContext, long id, String name) 
	{
		ContentResolver resolver = pContext.getContentResolver(); 
		
	    long nprev_id;
	    
	    // 새로 입력된 리스트명으로 등록된  재생목록 검색
	    nprev_id = getPlaylist(resolver, name);
	    
	    if ( nprev_id != id )
	    {
		    if ( nprev_id  != -1 )
		    {
	    		Toast.makeText( pContext, "deletePlaylist", Toast.LENGTH_LONG).show();
		    	// 이미 있다면, 삭제한다.
		    	deletePlaylist(resolver, nprev_id);
		    }
		    		
			resolver = pContext.getContentResolver();
			
		    ContentValues values = new ContentValues(1);
		
		    values.put(MediaStore.Audio.Playlists.NAME, name);
		    
		    // The selection on _ID limits the update to the playlist being renamed.
		    resolver.update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
		                    values, MediaStore.Audio.Playlists._ID + "=" + id, null);	    	
	    }
	}
	
	/**
	 * Caches a row's child views and is stored as the row view's tag, so a recycled row skips the
	 * findViewById calls. tvListName is not assigned in this adapter.
	 */
	static class ViewHolder
	{
			EditText edListName;
			Button butListName;
			TextView tvListName;
			ImageView lvICon;
			CheckBox cbChecked;			
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final int pos = position;      
        View v = convertView;
        ViewHolder holder;        

        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.list_item, null);

            holder = new ViewHolder();
            
            holder.lvICon = (ImageView) v.findViewById(R.id.list_item_imageView_Icon);
            holder.butListName = (Button) v.findViewById(R.id.list_item_button_Name);
            holder.cbChecked = (CheckBox) v.findViewById(R.id.list_item_checkBox_Checkbox);
            holder.edListName = (EditText) v.findViewById(R.id.list_item_ed_Name);          
            
            v.setTag(holder);
        }
        
        else
        {
        	holder = (ViewHolder) v.getTag();
        }

        // Items에서 pos에 해당하는 아이템을 읽어옴
        CustomPlayListItem Item = Items.get(pos);
        // Every step below rebinds the recycled view, so each property set in one branch must also
        // be set in the other branch.
        if (Item != null) 
        { 
        	if( v != null)
        	{
	        	try
	        	{        		 
	        		 // Odd positions get list_bg01 and even positions get list_bg02, which gives
	        		 // alternating stripes. For example, position 3 has 3 & 1 == 1, so it uses
	        		 // list_bg01.
	        		 if((position & 1) == 1)
	        		 {
	        			 v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));	        			 
	        		 }
	                 else 
	                 {
		        		 v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));	                	 
	        		 }            	        		
	        	}
	        	catch (Resources.NotFoundException e)
	        	{
	        		e.printStackTrace();
	        	}    
        	}

        	// The lpl_name strings name the default lists for types 1, 2 and 3. A row whose name
        	// equals its type's default gets the plain icon, and any other row of that type gets
        	// the _b icon. Types 4 and 5 use their _b icon. For any other type the icon is not
        	// set, so a recycled row keeps its old image.
        	String strLPLName1 = mContext.getResources().getString(R.string.lpl_name1);
        	String strLPLName2 = mContext.getResources().getString(R.string.lpl_name2);
        	String strLPLName3 = mContext.getResources().getString(R.string.lpl_name3);
        	
        	if( Item.getType() == 1 )
        	{
        		if( Item.getListName().compareTo(strLPLName1) == 0 )
            	{
            		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_music));			            		
            		
            	}
            	else
            	{
            		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_music_b));			            		
            	}
        		
        		
        	}
        	else if( Item.getType() == 2 )
        	{        		
            	if( Item.getListName().compareTo(strLPLName2) == 0 )
            	{
		    		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_pic));		            		
            	}
            	else
            	{
		    		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_pic_b));		            		            		
            	}
        	}
        	else if( Item.getType() == 3 )
        	{
            	if( Item.getListName().compareTo(strLPLName3) == 0 )
            	{
		    		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_movie));				            		
            	}
            	else
            	{
		    		holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_movie_b));		            		            		
            	}
        	}
            else if( Item.getType() == 4 )
            {
		    	holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_doc_b));		            		        		
            }
            else if( Item.getType() == 5 )
            {
		    	holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_pen_b));		            		        		
            }

            holder.butListName.setText(Item.getListName());
            holder.edListName.setText(Item.getListName());
            
            // 이름 바꾸는 중이라면 TypeListName 값이 1이다.
            if( Item.getTypeListName() == 1 )
            {
            	// In rename mode the edit field replaces the button and takes focus, with the
            	// cursor placed after the last character.
            	holder.butListName.setVisibility( View.GONE );
            	holder.edListName.setVisibility( View.VISIBLE );            	
            	holder.edListName.clearFocus();
            	
            	 // 그리고 바로 키보드가 열리도록 한다.
            	holder.edListName.setInputType(InputType.TYPE_CLASS_TEXT); 
            	holder.edListName.setSelection(holder.edListName.length());
            	holder.edListName.requestFocus();
            	   ((InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
            else
            {
            	holder.butListName.setVisibility( View.VISIBLE );
            	holder.edListName.setVisibility( View.GONE );            	
            }
            
			// mState is set through setState. 0 shows chk_enable2, 2 shows ic_export, and any
			// other value shows chk_disable2.
			if (mState == 0)
			{
				holder.cbChecked.setBackgroundResource(R.drawable.chk_enable2);		
			}
			else if (mState == 2)
			{
				holder.cbChecked.setBackgroundResource(R.drawable.ic_export);		
			}
			else
			{
				holder.cbChecked.setBackgroundResource(R.drawable.chk_disable2);					
			}			
	    	
	    	// Drawing a checked row also sets nCheckedList to that position. When abChecked is
	    	// null, the checkbox keeps the state of the recycled view.
	    	if( abChecked != null )
	    	{
	    		if( abChecked[position] )
	    		{
	    			holder.cbChecked.setChecked( true);
	    			holder.butListName.setTextColor(Color.parseColor("#a8ff52"));
	    			nCheckedList = position;
	    		}
	    		else
	    		{
	    			holder.cbChecked.setChecked( false );
	    			holder.butListName.setTextColor(Color.parseColor("#d9d9d9"));
	    		}	    	    		
	    	}
	    	
	    	// The listener captures edTmp and pos, so a recycled view acts on the row it was last
	    	// bound to. It is replaced on every getView.
	    	final EditText edTmp = holder.edListName;
	    	holder.edListName.setOnKeyListener( new View.OnKeyListener()
            {				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) 
				{					
					if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER )
					{
						String strQuery, strNewName = edTmp.getText().toString();
						String strContent = Items.get(pos).getContent();
						long nID;
						
						// Content of the form "PL_" plus a number carries a media store playlist
						// id, for example "PL_42" renames playlist 42. Content must have at least
						// three characters for the substring call.
						if( strContent.substring(0, 3).compareTo("PL_") == 0 )
						{														
				    		Toast.makeText( mContext, "renamePlaylist", Toast.LENGTH_LONG).show();
							nID = Long.valueOf( strContent.substring(3) );
						        renamePlaylist(mContext, nID, edTmp.getText().toString());
						}		
						else if ( Items.get(pos).getType() == 5 )
						{
							// Type 5 items are files in the root_directory folder on external
							// storage, named by the list name. If the file rename fails, the row
							// leaves rename mode and the database is not touched.
							final String strPLpath = Environment.getExternalStorageDirectory()
							.toString() + File.separator + mContext.getResources().getString(
									R.string.root_directory) + File.separator;
							 		
					 		File file = new File(strPLpath, Items.get(pos).getListName());
					 		
					 		if( !file.renameTo( new File(strPLpath, strNewName ) ) )
					 		{
					 			Items.get(pos).setTypeListName(0);
					 			notifyDataSetChanged();
					 			return true;
					 		}
						}
						
						// 작은따옴표는 SQL 문자열 안에서 이스케이프한다.
						strQuery = String.format("update playlist set list_name='%s' where list_name='%s' and type = %d", strNewName.replace("'", "''"), Items.get( pos ).getListName().replace("'", "''"), Items.get(pos).getType());
						
						// The database row is matched by the old name and the type. The in-memory
						// name changes only when execSQL succeeds; otherwise the query text is
						// shown. Rename mode ends in both cases.
						if( !mDBManager.execSQL( strQuery ) )
						{
							Toast.makeText( mContext, strQuery, Toast.LENGTH_LONG ).show();
							Toast.makeText( mContext, strQuery, Toast.LENGTH_LONG ).show();
						}
						else
						{
							Items.get( pos ).setListName( edTmp.getText().toString() );
						}	
						
						Items.get(pos).setTypeListName( 0 );
						
						notifyDataSetChanged();        
						return true;
					}
				
					else if( event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK )
					{
						// Back cancels the rename and leaves the name unchanged.
						Items.get(pos).setTypeListName( 0 );
						notifyDataSetChanged(); 
						return true;
					}				
					// Other keys return false so the edit field handles them as usual.
					return false; 
				}
			});
            
	    	holder.butListName.setOnLongClickListener( new View.OnLongClickListener()
            {				
				@Override
				public boolean onLongClick(View v) 
				{
					// Clears rename mode on every row first, so at most one row is being edited at
					// a time.
					for ( int i = 0; i < Items.size(); i++) 
					{
						Items.get(i).setTypeListName(0);
					}
					
					String strLPLName1 = mContext.getResources().getString(R.string.lpl_name1);
		        	String strLPLName2 = mContext.getResources().getString(R.string.lpl_name2);
		        	String strLPLName3 = mContext.getResources().getString(R.string.lpl_name3);
		        	String strCmpName = Items.get(pos).getListName();

					
					// 기본 리스트 이름 3가지가 아닌 경우만 수정 가능 표시 해준다.
					if(   strLPLName1.compareTo( strCmpName ) != 0
						&& strLPLName2.compareTo( strCmpName ) != 0
					    && strLPLName3.compareTo( strCmpName ) != 0
					    )	
					{
						// The three default list names cannot be renamed. For them the long press
						// only clears rename mode elsewhere.
						Items.get(pos).setTypeListName(1);												
					}					
					notifyDataSetChanged();
					return true;
				}
	        });
			
			holder.butListName.setOnClickListener( new View.OnClickListener()
			{				
				@Override
				public void onClick(View v) 
				{
					MzServerApp MzApp = ((MzServerApp)mContext.getApplicationContext());
					Intent intent = null;			
					
					// The item type picks the viewer activity. For any type outside 1 to 5, an
					// error is shown and nothing is started.
					if( Items.get(pos).getType() == 1 )
					{
						intent = new Intent(mContext, View_Audio_Activity.class);						
					}				
					else if ( Items.get(pos).getType() == 2 ) 
					{
						intent = new Intent(mContext, View_Image_Activity.class);						
					}
					else if ( Items.get(pos).getType() == 3 ) 
					{
						intent = new Intent(mContext, View_Video_Activity.class);						
					}
					else if ( Items.get(pos).getType() == 4 ) 
					{
						intent = new Intent(mContext, View_File_Activity.class);		
					}
					else if ( Items.get(pos).getType() == 5 ) 
					{
						intent = new Intent(mContext, View_File_Activity2.class);		
					}
					else
					{
						if( MzApp != null )
							MzApp.ShowMsg("Error", 1);	
						return;
					}
										
					int nType = Items.get(pos).getType();
					String strListName = Items.get(pos).getListName();
					// Holds the item's content, which is passed as table_name. It shadows the
					// adapter's strTableName field.
					String strTableName = Items.get(pos).getContent();
					
					intent.putExtra("type", nType);
					intent.putExtra("list_name", strListName);
					intent.putExtra("table_name",  strTableName);
					
					mContext.startActivity(intent);				
				}
			});        

            // Single selection. The loop unchecks any other checked row and the last toggle
            // flips pos, so clicking the row already checked unchecks it.
            // nPrevCheckedList keeps the earlier choice for setBackChecked.
            holder.cbChecked.setOnClickListener(new View.OnClickListener() 
            {
            	@Override
            	public void onClick(View v) 
            	{  
            		nPrevCheckedList = nCheckedList;
            		nCheckedList = pos;
            		
            		// getChecked is read once before the loop, so the toggles made inside the
            		// loop do not shift the positions being walked.
            		final ArrayList<Integer> arrChecked = getChecked();
            		int nSize = arrChecked.size();
            		for (int i = 0; i<nSize; i++)
            		{			
            			int nChecked = arrChecked.get(i);
            			if (pos != nChecked )
            			{
            				toggleChecked (nChecked );
            			}				
            		}
            		
            		toggleChecked( pos );
            		notifyDataSetChanged();            	
            		// The parent is called after the flags are updated and a redraw is requested.
            		mParent.onActivate();
            	} 
            } );            
		}
        return v;
	}
	
	/**
	 * Restores the choice from before the last checkbox click. Example: previous 2 and current 5
	 * checked unchecks 5 and checks 2. If the previous row is still checked, or the previous value
	 * is -1, every row ends up unchecked and nCheckedList becomes -1.
	 */
	public void setBackChecked() 
	{
		nCheckedList = nPrevCheckedList;
		
		final ArrayList<Integer> arrChecked = getChecked();
		int nSize = arrChecked.size();
		for (int i = 0; i<nSize; i++)
		{			
			int nChecked = arrChecked.get(i);
			if (nCheckedList != nChecked)
			{
				toggleChecked (nChecked );				
			}				
			else
			{
				if (true == isCheckedList(nChecked))
				{
					// 현재 선택된 곡과 이전 곡이 동일할 경우
					nCheckedList = -1;					
				}				
			}
			
		}
		
		// The restore is the only place a row is turned on here, because the loop only turns rows
		// off.
		if(nCheckedList >= 0)
		{
			toggleChecked( nCheckedList );			
		}
		
		notifyDataSetChanged();     					
	}
	
	/**
	 * Redraws the list so every row picks up the new checkbox artwork.
	 */
	public void setState(int nState)
	{
		mState = nState;
		notifyDataSetChanged();     
	}
	
	int mState = 0;

	public int getState() {
		return mState;
	}
}
