package com.brilarex.myzik_arkas;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The saved access points by SSID, one per set_aplist row (TextView aplisttext).
 */
public class ApListAdapter extends ArrayAdapter<String> {

	public ApListAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, R.id.aplisttext, items);
	}
}
