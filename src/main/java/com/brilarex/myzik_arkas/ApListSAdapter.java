package com.brilarex.myzik_arkas;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Access points found by a scan, in rows of the given layout (aplist_item). Each string is a
 * level digit followed by the SSID: 0 to 4 is the signal level of an access point, 5 to 9 the
 * level plus 5 of the one the phone is on, which shows a green icon and a bold name.
 */
public class ApListSAdapter extends ArrayAdapter<String> {
	private static final int[] LV_ICONS = {
		R.drawable.g_wifi00, R.drawable.g_wifi01, R.drawable.g_wifi02, R.drawable.g_wifi03, R.drawable.g_wifi04,
		R.drawable.me_wifi00, R.drawable.me_wifi01, R.drawable.me_wifi02, R.drawable.me_wifi03, R.drawable.me_wifi04 };
	
	private int mResource;

	public ApListSAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, items);
		mResource = textViewResourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(mResource, parent, false);
		}
		
		String o = getItem(position);
		int nLv = Integer.valueOf(o.substring(0, 1));
		
		TextView tctext = (TextView) v.findViewById(R.id.ssidtext);
		tctext.setText(o.substring(1));
		tctext.setTypeface(null, nLv >= 5 ? Typeface.BOLD : Typeface.NORMAL);
		((ImageView) v.findViewById(R.id.LvIV)).setImageResource(LV_ICONS[nLv]);
		
		// Rows alternate background colours as in ApListInfoAdapter.
		v.setBackgroundColor(Color.parseColor(position % 2 == 1 ? "#EEEEEE" : "#E5E5E5"));
		return v;
	}
}
