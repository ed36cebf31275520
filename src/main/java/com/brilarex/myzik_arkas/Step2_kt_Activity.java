/*
 * Second wizard screen for devices that isKT matched. Its start button skips ahead to
 * Step6_Activity with is_kt set to yes and finishes, while Back opens a fresh Step1_Activity and
 * finishes.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

public class Step2_kt_Activity extends Activity {

	private Context mContext = null;
	private ImageButton ib_next = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step2_kt);
		
		onInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onInit();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("devlog", "S2KT-onDestroy");
		
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Step1_Activity was finished when it opened this screen, so Back builds a new one rather
		// than popping the stack.
		startActivity(new Intent(Step2_kt_Activity.this,Step1_Activity.class));
		
		
		finish();
		
	}
	
	
	
	/**
	 * Runs from both onCreate and onResume; the null check binds the start button's listener only
	 * on the first call.
	 */
	private boolean onInit() {
		if( mContext==null ) {
			mContext = getApplicationContext();
		}
		
		
		// 다음 버튼
		if( ib_next==null ) {
			ib_next=(ImageButton) findViewById(R.id.step2_kt_ib_start);
			
			ib_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(Step2_kt_Activity.this, Step6_Activity.class);
					// The flag travels as the string yes, matching the string no that
					// Step2_Activity sends.
					intent.putExtra("is_kt", "yes");
					startActivity(intent);
					finish();
					
					
				}
	        });
		}
		
		
		
		return false;
	}
	
	
	
}
