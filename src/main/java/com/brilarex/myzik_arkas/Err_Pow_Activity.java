/*
 * Shows the activity_err_pow layout with the Back key disabled. Its single close button reopens
 * Home_Activity with FLAG_ACTIVITY_CLEAR_TOP and an "allfin" string extra of "yes", then finishes.
 * onInit runs from both onCreate and onResume, but the button is wired only while ib_close is
 * null.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Err_Pow_Activity extends Activity {
	private Context mContext = null;
	private Button ib_close = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_err_pow);
		
		onInit();	
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		onInit();	
	}
	
	void SetWakeLock(int nType)
	{	
		
	}

	@Override
	protected void onDestroy() {	
		Log.e("dbg", "err_pow-onDestroy");
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Returning without calling super swallows the Back key.
		return;
	}
	
	private boolean onInit() {		
		if(mContext == null) {
			mContext = getApplicationContext();
			
		}
		
		if(ib_close == null) {
			ib_close = (Button) findViewById(R.id.err_pow_b_close);
			ib_close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {				
                            Intent iback = new Intent(Err_Pow_Activity.this, Home_Activity.class); 
                            iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /** Task 를 탄생하게 한 entry를 가장 루트 entry */                             
                            iback.putExtra("allfin", "yes");
                            startActivity(iback);     /** home_activity start */
                            finish();   /** finish err_pow activity */
				}
			});
		}	
		
		// Always returns false, and neither caller reads the result.
		return false;
	}
}
