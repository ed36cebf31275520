/*
 * Static wrapper that sends info-level messages to Android's log.
 */
package org.teleal.cling.android;

import android.util.Log;

public class AndroidLog {
	
	private  AndroidLog() {
	}
	
	public static int i(String tag,String msg) {
		// Passes through Log.i's return value unchanged.
		return Log.i(tag, msg) ;
	}

}
