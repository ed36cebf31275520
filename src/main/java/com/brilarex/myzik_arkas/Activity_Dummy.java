/*
 * Relaunches Home_Activity in a new task on any broadcast, forwarding the "4alive" string extra;
 * the new-task flag is needed because a receiver's context is not an activity.
 */
package com.brilarex.myzik_arkas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Activity_Dummy extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("ptime", "ForAlive");
		String strsender = intent.getStringExtra("4alive");
		
		Intent IntentRun = new Intent(context, Home_Activity.class);
	  	IntentRun.putExtra("4alive", strsender);
	  	IntentRun.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  	context.startActivity(IntentRun);
	}
}
