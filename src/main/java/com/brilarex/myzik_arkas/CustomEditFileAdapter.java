/*
 * Shows the rows of one database table for editing, each with a minus button that selects it and
 * reveals a delete icon. Selection is exclusive, so one row at most is selected. onDeleteItem
 * deletes the selected row by idx from both the table and the list, then refreshes the total-count
 * label. onRefresh swaps two list entries in memory only, and onSort later writes each row's list
 * position into the number column. onInit must run before deleting or sorting, since both use
 * mDBManager and strTableName.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomEditFileAdapter extends CustomListAdapter {
    Context mContext;
    private ArrayList<CustomListItem> Items;

    public CustomEditFileAdapter(Context context, int textViewResourceId,ArrayList<CustomListItem> items) {
        super(context, textViewResourceId, items);
        mContext = context;
        Items = items;
    }
    
    public DatabaseManager mDBManager = null;
    private String strTableName = "";
    /**
     * Label showing the table's row total after a delete. It may be null, and a null label makes
     * onDeleteItem show "Error".
     */
    TextView    mtvCount                    = null;
    
    public void onInit(DatabaseManager DBManager, String strTableName, TextView tvCount) {
        mDBManager      = DBManager;
        this.strTableName = strTableName;
        mtvCount        = tvCount;
    }
    
    /**
     * Does nothing except refresh unless the row at pos is selected, so only a row picked with the
     * minus button can be deleted. The list entry is removed only when the SQL delete succeeds, so
     * a failure leaves the list and the table matching.
     */
    public void onDeleteItem(int pos) { 
        if(Items.get(pos).isSelected() == true)
        {
            int nIdx            = Items.get(pos).getIdx();
            int nNumber         = Items.get(pos).getNumber();
            String strDisplayName   = Items.get(pos).getDisplayName();
            String strPath          = Items.get(pos).getPath();
            
            String strQuery = "DELETE FROM `"+strTableName+"` WHERE `idx` = "+ nIdx;               
            if(mDBManager.execSQL(strQuery) == false)
            {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg("Error", 1);    
            }
            else 
            {
                Items.remove(pos); 
            }
            
            // The count comes from the table, not the list, so the label shows stored rows even
            // after a failed delete.
            int nCount = mDBManager.onCount(strTableName, "");  
            if(nCount < 0) {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg("Error", 1);
            } else if(mtvCount != null) {
                mtvCount.setText(mContext.getResources().getString(R.string.pl_total) + " " + nCount + " " + mContext.getResources().getString(R.string.pl_files));
            } else {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg("Error", 1);
            }
        } 
        notifyDataSetChanged();
    }   
    
    /**
     * Swaps the entries at from and to, so from 0 to 2 turns [A, B, C] into [C, B, A]. Nothing is
     * written to the table and the view is not refreshed. Call onSort to store the new order and
     * notifyDataSetChanged to show it.
     */
    public void onRefresh(int from, int to)   {
        CustomListItem fItem    = Items.get(from);
        CustomListItem tItem    = Items.get(to);
        
        Items.set(from, tItem);
        Items.set(to, fItem);
    }
    
    /**
     * Sets each row's number to its list index, keyed by idx. For example, a list of idx 7 then
     * idx 3 stores number 0 for idx 7 and number 1 for idx 3. A failed update shows "Error" and
     * the loop continues with the next row.
     */
    public void onSort()  {
        int nSize = getCount();
        for(int i=0; i<nSize; i++) {
            CustomListItem Item = Items.get(i);
            int nIdx = Item.getIdx();
            String strQuery = "UPDATE `"+strTableName+"` SET `number` = "+i+" WHERE `idx` = "+nIdx;              
            
            if(mDBManager.execSQL(strQuery) == false) {
                MzServerApp MzApp = (MzServerApp) mContext.getApplicationContext();
                if(MzApp != null)
                    MzApp.ShowMsg("Error", 1);    
            }
        }
    }

    public int getCount() {
        return Items.size();
    }

    public String getDisplayName(int position) {
        return Items.get(position).getDisplayName();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView tvDisplayName  = null;
        ImageButton butMinus    = null;
        ImageView ivDelete      = null;
        
        View v = convertView;
        final int pos = position;
        
        ViewHolder holder;
        if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.edit_file_item, null);
            holder = new ViewHolder();
            holder.tvDisplayName    = (TextView) v.findViewById(R.id.edit_file_item_textView_DisplayName);
            holder.butMinus         = (ImageButton) v.findViewById(R.id.edit_file_item_button_Minus);
            holder.ivDelete         = (ImageView) v.findViewById(R.id.edit_file_item_imageView_Delete);
            v.setTag(holder);
        }
        else
            holder = (ViewHolder) v.getTag();

        
        
        CustomListItem item = Items.get(pos);
        if (item != null) {
            tvDisplayName = holder.tvDisplayName;
            butMinus = holder.butMinus;
            ivDelete = holder.ivDelete;

            if(v != null)
            {
                if((position & 1) == 1)
                    v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg01));
                else
                    v.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.list_bg02));
            }
            
            tvDisplayName.setText(item.getDisplayName());
            // A selected row shows the spinning minus and a visible delete icon. Other rows hide
            // the icon entirely with GONE, so it takes no space.
            if(Items.get(pos).isSelected())
            {
                butMinus.setBackgroundResource(R.drawable.minus_spin);
                ivDelete.setVisibility(View.VISIBLE);
                ivDelete.setImageResource(R.drawable.edit_delete_selector);
            }
            else
            {
                butMinus.setBackgroundResource(R.drawable.minus);
                ivDelete.setVisibility(View.GONE);
                ivDelete.setImageResource(R.drawable.icon_move);
            }
                
            butMinus.setOnClickListener(new View.OnClickListener() 
            {
                public void onClick(View v) {
                    String  strDisplayName  = Items.get(pos).getDisplayName();
                    String  strInfo1        = Items.get(pos).getInfo1();
                    String  strInfo2        = Items.get(pos).getInfo2();
                    String  strPath         = Items.get(pos).getPath();
                    long    nSize           = Items.get(pos).getSize();
                    String  strThumbPath    = Items.get(pos).getThumbPath();
                    
                    int nCount = getCount();
                    
                    // only one item can be selected at a time
                    for(int i=0; i<nCount; i++) {
                        // All other rows are cleared first and then this row is toggled, so a
                        // second tap on a selected row deselects it and leaves no row selected.
                        if (i != pos) {
                            Items.get(i).setSelected(false);
                        }
                    }
                    Items.get(pos).toggleSelected();
                    
                    notifyDataSetChanged();
                }
            } );
        }
     return v;
    }
    
    static class ViewHolder
    {
        TextView tvDisplayName;
        ImageButton butMinus;
        ImageView ivDelete;
    }
}
