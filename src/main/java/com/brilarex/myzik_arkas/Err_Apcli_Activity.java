/*
 * Shows an error screen whose image depends on the "err_apcli" intent extra. The Back key is
 * disabled, so the user must leave through one of its buttons: close opens List_Activity, and the
 * other opens Set_Internet_Activity. Both use FLAG_ACTIVITY_CLEAR_TOP and finish this screen.
 * onInit runs from both onCreate and onResume; views and listeners are looked up only while their
 * fields are null, but the image is reset from the extras on every call.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class Err_Apcli_Activity extends Activity {
	private Context mContext = null;
	private Button ib_close = null;
	private Button ib_go_iset = null;
	private ImageView iv_msg = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_err_apcli);
		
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
	
	/**
	 * Returning without calling super swallows the Back key.
	 */
	@Override
	public void onBackPressed() {
		return;
	}
	
	private boolean onInit() {		
		if(mContext == null) {
			mContext = getApplicationContext();
			
		}
		Bundle bundle = this.getIntent().getExtras();
		
		if(iv_msg == null)
		{
			iv_msg = (ImageView) findViewById(R.id.err_apcli_iv_err);
		}
		// With no extras at all, the image from the layout is left as it is.
		if(bundle != null)
		{
			try
			{
				// Codes 1 to 4 choose pu_img03 to pu_img06, and any other value, including the
				// default 0 for a missing key, chooses pu_img02; for example, 3 shows pu_img05.
				switch(bundle.getInt("err_apcli", 0))
				{
					
				case 1:
					iv_msg.setImageResource(R.drawable.pu_img03);
					break;					
				case 2:
					iv_msg.setImageResource(R.drawable.pu_img04);
					break;
				case 3:
					iv_msg.setImageResource(R.drawable.pu_img05);
					break;
				case 4:
					iv_msg.setImageResource(R.drawable.pu_img06);
					break;
				default:
					iv_msg.setImageResource(R.drawable.pu_img02);
					break;
				
				}
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
		}
		if(ib_close == null) {
			ib_close = (Button) findViewById(R.id.err_apcli_b_close);
			ib_close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {				
                            Intent iback = new Intent(Err_Apcli_Activity.this, List_Activity.class); 
                            iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /** Task 를 탄생하게 한 entry를 가장 루트 entry */                             
                            startActivity(iback);     /** list_activity start */
                            finish();   /** finish err_apcli activity */
				}
			});
		}		
		
		if(ib_close == null) {
			ib_close = (Button) findViewById(R.id.err_apcli_b_close);
			ib_close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {				
                            Intent iback = new Intent(Err_Apcli_Activity.this, List_Activity.class); 
                            iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /** Task 를 탄생하게 한 entry를 가장 루트 entry */                             
                            startActivity(iback);     /** list_activity start */
                            finish();   /** finish err_apcli activity */
				}
			});
		}
		
		// Wired only once; the extras are not forwarded to Set_Internet_Activity.
		if(ib_go_iset == null) {
			ib_go_iset = (Button) findViewById(R.id.err_apcli_go_iset);
			ib_go_iset.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {				
                            Intent iback = new Intent(Err_Apcli_Activity.this, Set_Internet_Activity.class); 
                            iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); /** Task 를 탄생하게 한 entry를 가장 루트 entry */                             
                            startActivity(iback);     /** set_internet_activity start */
                            finish();   /** finish err_apcli activity */
				}
			});
		}	
		
		// Always returns false, and neither caller reads the result.
		return false;
	}
}
