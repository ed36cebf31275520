/*
 * Shows Wi-Fi connection progress and switches to a "connected" state once the application reports
 * mMode 1 or 2. ShowPreConnICon posts its UI change 300 ms later. Flag 1 starts the animation and
 * arms a 17-second timeout that opens Step9 if the animation is still showing. Flag 2 cancels that
 * timeout and shows the connected icon. Updates come from onCreate, from onResume in the is_kt
 * flow, and from "cling.android.Router" broadcasts whose "enus" extra starts with "icon_". Next
 * opens Step7, and back returns to Step2_kt or Step3 depending on is_kt.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class Step6_Activity extends Activity {
	private Context mContext = null;
	private MzServerApp MzApp = null;
	private ImageButton ib_next = null;
	
	private ImageView iv_aniwifi = null;
	private TextView tv_connected = null;
	
	/**
	 * True only when the launching intent's "is_kt" extra equals "yes". It selects the back target
	 * and the extra passed to Step9.
	 */
	private Boolean is_kt = false;
	// Runs the failure timeout; emptied once the dongle is confirmed, the user goes on or the
	// screen closes, so Step9 never opens after those.
	private Handler hTimeout = new Handler();
	// Runs the delayed icon updates; emptied when the screen closes.
	private Handler hShow = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step6);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null && bundle.getString("is_kt").compareTo("yes") == 0) {
			is_kt = true;
			// In the is_kt flow the system Wi-Fi picker opens on top. The progress icon is then
			// handled by onResume when the user returns.
			startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
		}
		
		// onInit must run before ShowPreConnICon, because that method does nothing while
		// iv_aniwifi is still null.
		onInit();
		
		MzApp = (MzServerApp)getApplicationContext();
		
		if(MzApp.mMode == 1 || MzApp.mMode == 2) {
			ShowPreConnICon(2);
		} else {
			if(is_kt == false)
				ShowPreConnICon(1);
		}
		
		// Registered for the whole life of the screen and unregistered in onDestroy.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
	}
	
	void DoFin() {
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 300);
	}
	
	@Override
	public void onBackPressed() {
		if(is_kt == true) {
			Intent iback = new Intent(this, Step2_kt_Activity.class);
			iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iback);
			finish();
		} else {
			Intent iback = new Intent(this, Step3_Activity.class);
			iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(iback);
			finish();
		}
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	onInit();
		
		if(MzApp == null) {
    		MzApp = (MzServerApp)getApplicationContext();
    	}
		
		// Only the is_kt flow updates the icon here, because the other flow already did so in
		// onCreate.
		if(is_kt == true) {
			if(MzApp.mMode == 1 || MzApp.mMode == 2) {
				ShowPreConnICon(2);
			} else {
				ShowPreConnICon(1);
			}
		}
    }
	
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cling.android.Router")) {
				if(MzApp == null) {
		    		MzApp = (MzServerApp)getApplicationContext();
		    	}
				
				Bundle extras = intent.getExtras();
				if (extras != null) {
					String strMsg = extras.getString("enus");
					if (strMsg != null && strMsg.length() > 0) {
						if (strMsg.startsWith("icon_") == true) {
							// Broadcasts can only promote the screen to the connected state; they
							// never restart the animation.
							if(MzApp.mMode == 1 || MzApp.mMode == 2) {
								ShowPreConnICon(2);
							}
						}
					}
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		hTimeout.removeCallbacksAndMessages(null);
		hShow.removeCallbacksAndMessages(null);
		if(br != null) {
			unregisterReceiver(br);
		}
		
		Log.e("jmg", "S6-onDestroy");
		super.onDestroy();
	}
	
	public void ShowPreConnICon(final int flag_show) {
		if (iv_aniwifi != null) {
			hShow.postDelayed(new Runnable() {
				public void run() {
					iv_aniwifi.setImageResource(R.drawable.ani_wifi);
					// The tag records which drawable is showing, so the timeout can later check
					// whether the animation is still displayed.
					iv_aniwifi.setTag(R.drawable.ani_wifi);
					// The ani_wifi resource must be an AnimationDrawable for this cast to work.
					// Stopping it first resets any run left from an earlier call.
					AnimationDrawable frame = (AnimationDrawable)iv_aniwifi.getDrawable();
					frame.stop();
					
					if(flag_show == 2) {
						hTimeout.removeCallbacksAndMessages(null);
						tv_connected.setTextColor(Color.parseColor("#6cf62f"));
						tv_connected.setText(getResources().getString(R.string.step6_msg1));
						iv_aniwifi.setImageResource(R.drawable.wz02_wifi_connect);
						iv_aniwifi.setTag(R.drawable.wz02_wifi_connect);
					} else {
						tv_connected.setTextColor(Color.parseColor("#cccccc"));
						tv_connected.setText(getResources().getString(R.string.step6_msg2));
						
						// Flag values other than 1 and 2 show the waiting text with a stopped
						// animation and no timeout.
						if(flag_show == 1) {
							frame.start();
							
							// Still animating after the timeout: go to the failure step
							hTimeout.removeCallbacksAndMessages(null);
							hTimeout.postDelayed(new Runnable() {
					            @Override
					            public void run() {
					            	if(iv_aniwifi.getTag() != null) {
					            		// The tag holds an Integer, and parsing its text gives
					            		// back the resource id. A match means the connected icon
					            		// never replaced the animation.
					            		if(Integer.parseInt(iv_aniwifi.getTag().toString()) == R.drawable.ani_wifi) {
					            			Intent imove = new Intent(Step6_Activity.this, Step9_Activity.class);
					            			if(is_kt == true) {
					            				imove.putExtra("is_kt", "yes");
					            			} else {
					            				imove.putExtra("is_kt", "no");
					            			}
											imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(imove);
					            		}
					            	}
					            }
					        }, 17000);
						}
					}
				}
			}, 300);
		}
	}
	
	private boolean onInit() {
		if(mContext == null)
			mContext = getApplicationContext();
		
		if(ib_next == null) {
			ib_next = (ImageButton)findViewById(R.id.step6_ib_next);
			ib_next.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancels the pending timeout so Step9 cannot open after the user has moved
					// on.
					hTimeout.removeCallbacksAndMessages(null);
					startActivity(new Intent(Step6_Activity.this, Step7_Activity.class));
				}
			});
		}
		
		if(iv_aniwifi == null) {
			iv_aniwifi = (ImageView)findViewById(R.id.step6_iv_aniwifi);
		}
		
		if(tv_connected == null) {
			tv_connected = (TextView)findViewById(R.id.step6_tv_connected);
		}
		
		return false;
	}
}
