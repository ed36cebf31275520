/*
 * Shows CustomSetItem entries in a spinner, with the SSID as the text of both the closed view and
 * the dropdown rows. Only the closed view colors the text by state. Each view stores a ViewHolder
 * as its tag, so recycled views reuse the cached TextView.
 */
package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomSetSSIDAdapter extends ArrayAdapter<CustomSetItem>
{
	Context mContext;

	private ArrayList<CustomSetItem> Items;
	
	static class ViewHolder
	{
			TextView tvSSID;
	}
	
	/**
	 * These codes are compared with CustomSetItem.getState in getView to pick the text color.
	 */
	public static final int nEnable_State = 0;
	public static final int nDisable_State = 1;
	public static final int nFirstCon_State = 2;
	
	public CustomSetSSIDAdapter(Context context,int tvResID, ArrayList<CustomSetItem> list)
	{
		super(context, tvResID, list);

        mContext = context;
		
		Items = list;
	}
    /**
     * Dropdown rows use the platform dropdown layout and show only the SSID, with no state color.
     */
    @Override
    public android.view.View getDropDownView(int position, View convertView,
    		ViewGroup parent) {
        final int pos = position;      
        View v = convertView;
        ViewHolder holder;
        
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            
            // Passing parent with false gives the row correct layout parameters without adding it
            // to parent.
            v = vi.inflate( android.R.layout.simple_spinner_dropdown_item, parent, false );

            holder = new ViewHolder();       
            
            holder.tvSSID = (TextView)v.findViewById(android.R.id.text1);

            v.setTag(holder);
        }
        
        else
        {
        	holder = (ViewHolder) v.getTag();
        }

        // Items에서 pos에 해당하는 아이템을 읽어옴
        CustomSetItem Item = Items.get(pos);
        if (Item != null) 
        {
        	holder.tvSSID.setText(Item.getSSID());		
        }
        return v;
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
            
            v = vi.inflate( android.R.layout.simple_spinner_item, parent, false );

            holder = new ViewHolder();       
            
            holder.tvSSID = (TextView)v.findViewById(android.R.id.text1);

            v.setTag(holder);
        }
        
        else
        {
        	holder = (ViewHolder) v.getTag();
        }

        // Items에서 pos에 해당하는 아이템을 읽어옴
        CustomSetItem Item = Items.get(pos);
        if (Item != null) 
        {
        	holder.tvSSID.setText(Item.getSSID());

        	// Enabled is green rgb(19, 173, 3), disabled is gray and first connection is red. Any
        	// other state keeps the color left on the recycled view.
        	if( Item.getState() == nEnable_State ) 
        	{
        		holder.tvSSID.setTextColor(Color.rgb(19, 173, 3)); 
        	}
        	else if( Item.getState() == nDisable_State ) 
        	{
        		holder.tvSSID.setTextColor(Color.GRAY); 
        	}
        	else if( Item.getState() == nFirstCon_State ) 
        	{
        		holder.tvSSID.setTextColor(Color.RED); 
        	}
        }

        return v;
	}
}
