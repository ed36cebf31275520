package com.brilarex.myzik_arkas;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The side index of Add_Audio_Activity: one key (an initial or "#") per search_fc row
 * (TextView sctext). getItem gives the key back.
 */
public class SCAdapter extends ArrayAdapter<String> {

	public SCAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
		super(context, textViewResourceId, R.id.sctext, items);
	}
}
