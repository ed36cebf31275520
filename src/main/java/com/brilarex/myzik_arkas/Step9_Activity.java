/*
 * Closing screen with one button that returns to Home_Activity and finishes itself. The back key
 * is swallowed, so the button is the only way out. onInit runs from onCreate and onResume but
 * binds the button only once.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

public class Step9_Activity extends Activity {
    private Context mContext = null;
	private Button ib_close = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step9);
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
    	Log.e("jmg", "S8-onDestroy");
    	super.onDestroy();
    }
	
	private boolean onInit() {
	
		if (mContext == null)
		{
	            mContext = getApplicationContext();
		}
		
		if(ib_close == null) {
			ib_close = (Button) findViewById(R.id.step9_b_close);
			ib_close.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent iback = new Intent(Step9_Activity.this, Home_Activity.class);
					// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
					// Home_Activity in the task, and the "allfin" extra set to "yes" is delivered
					// with the intent.
					iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					iback.putExtra("allfin", "yes");
					startActivity(iback);                 
					finish();
				}
			});
		};

		return false;
	}
	
		@Override
	    public void onBackPressed() {
	        // back button is disabled on this screen
	    }
	
}
