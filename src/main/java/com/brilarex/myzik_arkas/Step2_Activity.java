/*
 * Second wizard screen for devices that isKT did not match. Its start button opens Step3_Activity
 * with is_kt set to no and then finishes, while Back opens a fresh Step1_Activity and finishes.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

public class Step2_Activity extends Activity {

	private Context mContext = null;
	private ImageButton ib_next = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step2);
		
		onInit();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		onInit();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("devlog", "S2-onDestroy");
		
		super.onDestroy();
	}
	
	
	
	/**
	 * Called from both onCreate and onResume; the null check on ib_next binds the start button
	 * once, so resuming does not register a second listener.
	 */
	private boolean onInit() {
		if( mContext==null ) {
			mContext = getApplicationContext();
		}
		
		
		// 다음 버튼
		if( ib_next==null ) {
			ib_next=(ImageButton) findViewById(R.id.step2_ib_start);
			
			ib_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent = new Intent(Step2_Activity.this, Step3_Activity.class);
					// is_kt is passed as the string no, not as a boolean, so readers must compare
					// strings.
					intent.putExtra("is_kt", "no");
					startActivity(intent);
					finish();
					
					
				}
	        });
		}
		
		
		
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Step1_Activity finished itself before this screen was opened, so Back starts a new
		// instance instead of returning to an old one.
		startActivity(new Intent(Step2_Activity.this,Step1_Activity.class));
		
		
		finish();
		
	}
	
	
}
