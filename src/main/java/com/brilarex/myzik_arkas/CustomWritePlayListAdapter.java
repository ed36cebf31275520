/*
 * Drives a selectable, renamable list of playlists: each row has a type icon, a name shown as a
 * button or as an edit field, and a checkbox. Check state lives in abChecked, a boolean array that
 * runs parallel to Items. It must be rebuilt with onItemSize (or Refresh) whenever the item count
 * changes, because getView indexes it by position. onInit must run before rows are clicked, since
 * the handlers use mDBManager and mParent. A long press puts a row into edit mode, Enter writes
 * the new name to the media store or folder and then to the playlist table, a tap opens a viewer
 * activity chosen by type, and the checkbox keeps a single checked row and notifies the parent.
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
import android.provider.MediaStore.Audio.Playlists;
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

public class CustomWritePlayListAdapter extends ArrayAdapter<CustomWritePlayListItem> {
	
	private ArrayList<CustomWritePlayListItem> Items;
	
	Context mContext;
	
	private List_Activity mParent;
	
	public  DatabaseManager mDBManager = null;
	private String strTableName = "";
	/**
	 * Position of the row most recently checked, or -1 when none has been recorded.
	 */
	public  int nCheckedList = -1;
	/**
	 * Value of nCheckedList saved just before each checkbox click, so that setBackChecked can
	 * restore it.
	 */
	public  int nPrevCheckedList = -1;
	
	/**
	 * Null when the list is empty, before onInit, or after onClose. Otherwise it holds one flag
	 * per item.
	 */
	private boolean[] abChecked = null;
	
	/**
	 * Picks the checkbox background in getView: 0 uses the enabled look, 2 uses the sync look, and
	 * any other value uses the disabled look.
	 */
	int mState = 0;
	
	public CustomWritePlayListAdapter(Context context, int textViewResourceId, ArrayList<CustomWritePlayListItem> items) { 
		super(context, textViewResourceId, items); 
		this.mContext = context;
		this.Items = items;
	}
	
	public void Refresh() {
		onItemSize();
	}
	
	/**
	 * Discards all check marks. A fresh array starts all false and is sized to the current item
	 * count; an empty list leaves abChecked null, so getChecked then returns null.
	 */
	public void onItemSize() {
		if(abChecked != null) {
			Arrays.fill(abChecked, false);
		}
		
		abChecked = null;
		
		if(Items.size() > 0) {
			abChecked = new boolean[this.Items.size()];		
		}
	}
	
	public void onClose() {
		if(abChecked != null) {
			Arrays.fill(abChecked, false);
		}
		
		abChecked = null;
	}
	
	public void onInit(DatabaseManager DBManager, String strTableName, List_Activity Parent){
		mDBManager = DBManager;
		this.strTableName = strTableName;
		
		mParent = Parent;
		onItemSize();
	}
	
	public int getCount() {
		return this.Items.size();
	}
    
    public long getItemId(int position) {
    	return position;
    }
	
	/**
	 * Needs abChecked to be allocated. An index outside the array is caught and logged with no
	 * change. Only a transition to checked updates nCheckedList; unchecking leaves it as it was.
	 */
	public void toggleChecked(int position){
        try {
        	abChecked[position] = !abChecked[position];
           
        	if(abChecked[position]){
        	    nCheckedList = position;
        	}
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
       }
	}
	
	/**
	 * Unlike toggleChecked, this neither catches a bad index nor updates nCheckedList.
	 */
	public void setChecked(int position, boolean bChecked){
		abChecked[position] = bChecked;
	}
	
    /**
     * Returns checked positions in ascending order, or null when abChecked is null. The local list
     * named Arrays hides java.util.Arrays inside this method.
     */
    public ArrayList<Integer> getChecked()  {
        if(abChecked == null){
            return null;
        }
        final int tempSize = abChecked.length;   
        ArrayList<Integer> Arrays = new ArrayList<Integer>();
        
        for(int i = 0; i < tempSize; i++){  
        	if(abChecked[i]) {
        		Arrays.add(i);  
        	}
        }
        
        return Arrays; 
    }  
	
    public boolean isCheckedList(int position){
        return abChecked[position];  
    }
    
    public int getCheckedPosition(){
        return nCheckedList;  
    }
    
    /**
     * Looks up a media-store playlist by exact name and returns the id of the first match, or -1
     * if there is none or the query returns no cursor.
     */
    public static long getPlaylist(ContentResolver resolver, String name) {
        long id = -1;
        Cursor cursor = resolver.query(Playlists.EXTERNAL_CONTENT_URI, new String[]{Playlists._ID},
                Playlists.NAME + "=?", new String[]{name}, null);
        if (cursor != null) {
            if (cursor.moveToNext())
                id = cursor.getLong(0);
            cursor.close();
        }
        return id;
    }
    
    public static void deletePlaylist(ContentResolver resolver, long id) {
        Uri uri = ContentUris.withAppendedId(Playlists.EXTERNAL_CONTENT_URI, id);
        resolver.delete(uri, null, null);
    }

    /**
     * If another playlist already has newName, that playlist is deleted first, and then playlist
     * id takes the name. Example: renaming id 7 to a name held by id 12 deletes 12 and updates 7.
     * If id already owns newName, nothing is changed.
     */
    public static void renamePlaylist(Context pContext, long id, String newName) {
        ContentResolver resolver = pContext.getContentResolver();
        long existingId = getPlaylist(resolver, newName);
        if (existingId != id) {
            if (existingId != -1) {
				Toast.makeText(pContext, "deletePlaylist", Toast.LENGTH_LONG).show();
                deletePlaylist(resolver, existingId);
            }
            resolver = pContext.getContentResolver();
            ContentValues values = new ContentValues(1);
            values.put(Playlists.NAME, newName);
            resolver.update(Playlists.EXTERNAL_CONTENT_URI, values, Playlists._ID + "=" + id, null);
        }
    }

    // Doubles single quotes so the value can sit inside a quoted SQL string literal.
    private static String escapeSqlLiteral(String value) {
        // For example, it's becomes it''s.
        return value == null ? null : value.replace("'", "''");
    }
	
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	View v = convertView;
    	final int pos = position;
    	ViewHolder holder;

		// Inflates a row and caches its child views in a ViewHolder only when there is no view to
		// reuse.
		if (v == null) { 
            LayoutInflater vi =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
             
            v = vi.inflate(R.layout.list_item, null); 

            holder = new ViewHolder(); 
            
            holder.lvICon     = (ImageView)v.findViewById(R.id.list_item_imageView_Icon); 
            holder.butListName = (Button)v.findViewById(R.id.list_item_button_Name); 
            holder.cbChecked  = (CheckBox)v.findViewById(R.id.list_item_checkBox_Checkbox); 
            holder.edListName = (EditText)v.findViewById(R.id.list_item_ed_Name); 
  
            v.setTag(holder); 
        }
        else { 
            holder = (ViewHolder)v.getTag(); 
        }

    	CustomWritePlayListItem Item = this.Items.get(pos);  
        
		if (Item != null) {
			if (v != null) {
				try {
					if ((position & 1) == 1) {
						v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));
					} else {
						v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));
					}
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
			}

			String strLPLName1 = mContext.getResources().getString(R.string.lpl_name1);
			String strLPLName2 = mContext.getResources().getString(R.string.lpl_name2);
			String strLPLName3 = mContext.getResources().getString(R.string.lpl_name3);
			
			
			// For types 1 to 3, the highlighted icon is used only when the name equals that type's
			// built-in list name (lpl_name1 to lpl_name3); other names get the _b icon. Types 4
			// and 5 have fixed icons. Any other type leaves whatever icon the reused row had.
			if (Item.getType() == 1) {
				if (Item.getListName().compareTo(strLPLName1) == 0) {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_music));
				} else {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_music_b));
				}
			} else if (Item.getType() == 2) {
				if (Item.getListName().compareTo(strLPLName2) == 0) {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_pic));
				} else {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_pic_b));
				}
			} else if (Item.getType() == 3) {
				if (Item.getListName().compareTo(strLPLName3) == 0) {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_movie));
				} else {
					holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_movie_b));
				}
			} else if (Item.getType() == 4) {
				holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_doc_b));
			} else if (Item.getType() == 5) {
				holder.lvICon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.listicon_folder_b));
			}
			
			holder.butListName.setText(Item.getListName()); 
			holder.edListName.setText(Item.getListName());
			
			// An item with getTypeListName() == 1 is in edit mode. The name button is hidden and
			// the edit field is shown with the cursor at the end, focused, and with the soft
			// keyboard toggled.
			if (Item.getTypeListName() == 1) {
				holder.butListName.setVisibility(View.GONE);
				holder.edListName.setVisibility(View.VISIBLE);
				holder.edListName.clearFocus();
				holder.edListName.setInputType(InputType.TYPE_CLASS_TEXT);
				holder.edListName.setSelection(holder.edListName.length());
				holder.edListName.requestFocus();
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, 1);
			} else {
				holder.butListName.setVisibility(View.VISIBLE);
				holder.edListName.setVisibility(View.GONE);
			}
			
			if(mState == 0){
				holder.cbChecked.setBackgroundResource(R.drawable.chk_w_enable2);
			}else if(mState == 2){
				holder.cbChecked.setBackgroundResource(R.drawable.bu_sync);
			}else{
				holder.cbChecked.setBackgroundResource(R.drawable.chk_w_disable2);
			}
			
			// When abChecked is null the checkbox keeps the reused row's state. Drawing a checked
			// row also records it in nCheckedList.
			if(abChecked != null){
				if(abChecked[position] == true){
					holder.cbChecked.setChecked(true);
					holder.butListName.setTextColor(Color.parseColor("#a8ff52"));
					nCheckedList = position;
				}else{
					holder.cbChecked.setChecked(false);
					holder.butListName.setTextColor(Color.parseColor("#d9d9d9"));
				}
			}
			
			
			// The listeners below are replaced on every bind. They capture pos and this edit
			// field, so they always act on the item currently shown in the row.
			final EditText edTmp = holder.edListName;
			
			holder.edListName.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_ENTER)) {
						
						String strNewName = edTmp.getText().toString();
						String strContent = Items.get(pos).getContent(); 

						// Content must be at least three characters long. A "PL_" prefix marks a
						// media-store playlist, and the rest is its numeric id: "PL_42" renames
						// playlist 42.
						if(strContent.substring(0, 3).compareTo("PL_") == 0) {
							Toast.makeText(mContext, "renamePlaylist", Toast.LENGTH_LONG).show();
							long nID = Long.valueOf(strContent.substring(3));
							renamePlaylist(mContext, nID, edTmp.getText().toString());
						} else {
							// A type 5 entry is a folder under the external storage
							// root_directory. If renaming the folder fails, the row leaves edit
							// mode and returns before the database is touched.
							if(Items.get(pos).getType() == 5) {
								String strPLpath = Environment.getExternalStorageDirectory().toString() + File.separator + mContext.getResources().getString(R.string.root_directory) + File.separator;
								File file = new File(strPLpath, Items.get(pos).getListName());
								if (!file.renameTo(new File(strPLpath, strNewName))) {
									Items.get(pos).setTypeListName(0);
									notifyDataSetChanged();
									return true;
								}
							}
						}
						
						// The row is matched by its old name and type. Both names pass through
						// escapeSqlLiteral so that quotes in a name stay inside the literal.
						String strQuery = String.format("update playlist set list_name='%s' where list_name='%s' and type = %d", 
							   		escapeSqlLiteral(strNewName),
							   		escapeSqlLiteral(Items.get(pos).getListName()),
							   		Items.get(pos).getType());
						
						// The in-memory name changes only when the update succeeds; on failure the
						// query text is shown in toasts instead.
						if (!mDBManager.execSQL(strQuery)) {
							Toast.makeText(mContext, strQuery, Toast.LENGTH_LONG).show();
							Toast.makeText(mContext, strQuery, Toast.LENGTH_LONG).show();
						} else {
							Items.get(pos).setListName(edTmp.getText().toString());
						}							
						
						// Edit mode ends on every Enter that gets here, whether or not the update
						// succeeded.
						Items.get(pos).setTypeListName(0);
						notifyDataSetChanged();
						return true;
					}
					else if ((event.getAction() == KeyEvent.ACTION_DOWN)
							&& (keyCode == KeyEvent.KEYCODE_BACK)) {
			
						// Back cancels editing without changing the name.
						Items.get(pos).setTypeListName(0);
						notifyDataSetChanged();
						return true;
					}
					return false;
				}
				});
			
			holder.butListName.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Clears edit mode on every row first, so at most one row is editable at a
					// time.
					for (int i = 0; i < Items.size(); i++) {
						Items.get(i).setTypeListName(0);
					}
					
					String strLPLName1 = mContext.getResources().getString(R.string.lpl_name1);
					String strLPLName2 = mContext.getResources().getString(R.string.lpl_name2);
					String strLPLName3 = mContext.getResources().getString(R.string.lpl_name3);
					
					String strCmpName = Items.get(pos).getListName();
					
					// The three built-in list names cannot enter edit mode; the long press still
					// consumes the event and redraws.
					if ((strLPLName1.compareTo(strCmpName) != 0) && (strLPLName2.compareTo(strCmpName) != 0)  && (strLPLName3.compareTo(strCmpName) != 0)) {
						Items.get(pos).setTypeListName(1);
					}
					notifyDataSetChanged();
					return true;
				}
			});
			
			holder.butListName.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent;
					MzServerApp MzApp = (MzServerApp)mContext.getApplicationContext();

					
					// The viewer activity is chosen by item type. An unknown type shows "Error"
					// through the application object and starts nothing.
					if (Items.get(pos).getType() == 1) {
						intent = new Intent(mContext, View_Audio_Activity.class);
					} else if (Items.get(pos).getType() == 2) {
						intent = new Intent(mContext, View_Image_Activity.class);
					} else if (Items.get(pos).getType() == 3) {
						intent = new Intent(mContext, View_Video_Activity.class);
					} else if (Items.get(pos).getType() == 4) {
						intent = new Intent(mContext, View_File_Activity.class);
					} else if (Items.get(pos).getType() == 5) {
						intent = new Intent(mContext, View_File_Activity2.class);
					} else {
						if (MzApp != null) {
							MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
						}
						return;
					}
					
					int    nType      = Items.get(pos).getType();
					String strListName = Items.get(pos).getListName();
					// The item's content string is passed to the viewer as its table_name extra.
					String strTableName = Items.get(pos).getContent();
					
					intent.putExtra("type", nType);
					intent.putExtra("list_name", strListName);
					intent.putExtra("table_name", strTableName);
					mContext.startActivity(intent);
				}	
				
			});
			
			holder.cbChecked.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Records the previous selection before it changes, for setBackChecked.
					nPrevCheckedList = nCheckedList;
					
					nCheckedList = pos;
				    	
					// Toggles the other checks off, then toggles pos. With a single checked row,
					// clicking a different row moves the check there, and clicking the checked row
					// unchecks it.
					int nSize = getChecked().size();
					for (int i = 0; i < nSize; i++) {
						int nCheckedID = getChecked().get(i);
						if (pos != nCheckedID) {
							toggleChecked(nCheckedID);
						}
					}
						
					toggleChecked(pos);
					notifyDataSetChanged();
						
					// The parent is told only after the check state has been updated and the list
					// redrawn.
					mParent.onActivate4write();
				}
			});
        }

        return v; 
    }
    
    static class ViewHolder { 
    	ImageView lvICon;
    	TextView  tvListName;
		Button    butListName;
    	CheckBox  cbChecked;
    	EditText  edListName;
    } 

	protected void setEdVisibility(int i) {
	}

	/**
	 * Returns the check to the selection saved before the last checkbox click. Every other checked
	 * row is toggled off. If the saved row is already checked, nCheckedList becomes -1 so the
	 * final toggle does not uncheck it. Example: saved row 2 with row 4 checked unchecks 4 and
	 * then checks 2. A saved value of -1 leaves nothing checked.
	 */
	public void setBackChecked() {
	    nCheckedList = nPrevCheckedList;
		int nSize = getChecked().size();
		for (int i = 0; i < nSize; i++) {
			int nCheckedID = getChecked().get(i);
			if (nCheckedList != nCheckedID) {
				toggleChecked(nCheckedID);
			} else if (isCheckedList(nCheckedID)) {
				nCheckedList = -1;
			}
		}
		
		if (nCheckedList >= 0) {
			toggleChecked(nCheckedList);
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Redraws so every visible checkbox picks up the background for the new mode.
	 */
	public void setState(int mMode) {
		this.mState = mMode;
		notifyDataSetChanged();
	}

	public int getState() {
		return this.mState;
	}
}
