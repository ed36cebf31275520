/*
 * Shows list rows with a display name and a second line built from two item fields, on backgrounds
 * that alternate by row parity. Rows are inflated from view_item only when no recycled view is
 * given; otherwise the ViewHolder kept in the view's tag supplies the two TextViews. onInit stores
 * a database manager and a table name.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomViewListAdapter extends CustomListAdapter
{
    Context mContext;
    private ArrayList<CustomListItem> Items;    
    public DatabaseManager mDBManager = null;
    private String strTableName = "";
    
    public CustomViewListAdapter(Context Context, int TextViewResourceId, ArrayList<CustomListItem> Objects) 
    {
      super(Context, TextViewResourceId, Objects);
      mContext = Context;
      Items = Objects;
    }
    
    public void onInit(final DatabaseManager arg_DBManager, final String arg_strTableName)
    {
        mDBManager = arg_DBManager;
        strTableName = arg_strTableName;
    }

    public int getCount() 
    {
      return Items.size();
    }

    public String getDisplayName(int nPos) 
    {
      return Items.get(nPos).getDisplayName();
    }

    public long getItemId(int pos) 
    {
      return pos;
    }

    public View getView(final int pos, View inView, ViewGroup parent) 
    {
      View v = inView;
      ViewHolder holder;
      
      // Inflation and the two findViewById lookups happen only for new rows; recycled rows reuse
      // the tagged holder.
      if (v == null) 
      {
        LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v = vi.inflate(R.layout.view_item, null);
        holder = new ViewHolder();
        holder.tvDisplayName = (TextView)v.findViewById(R.id.view_item_textView_DisplayName);
        holder.tvInfo = (TextView)v.findViewById(R.id.view_item_textView_Info);        
                
        v.setTag(holder);
      }
      else 
      {
        holder = (ViewHolder)v.getTag();
      }
      
      final CustomListItem item = Items.get(pos);
      if (item != null) 
      {    	  
    	  if (v != null)
    	  {
            // Odd positions get list_bg01 and even positions get list_bg02.
            v.setBackgroundDrawable((pos&1) == 1 ? mContext.getResources().getDrawable(R.drawable.list_bg01) : mContext.getResources().getDrawable(R.drawable.list_bg02));    		  
    	  }

    	  holder.tvDisplayName.setText(item.getDisplayName());
    	  // Joins info2 and info1 in that order with " - ", so info2 "A" and info1 "B" show as "A
    	  // - B".
    	  holder.tvInfo.setText(item.getInfo2() + " - " + item.getInfo1());
      }
      
      return v;
    }

    /**
     * Holds the row's child views, found once at inflation so that recycled rows skip
     * findViewById.
     */
    static class ViewHolder
    {
      TextView tvDisplayName;
      TextView tvInfo;      
      ImageButton butMinus;
      ImageButton butDelete;
    }
}
