/*
 * Settings screen that lets the user keep or turn off the wizard, stored as the boolean "wiz" in
 * the "Conf" preferences, and then move on to List_Activity. onInit runs from both onCreate and
 * onResume. It looks up each view only once, but it attaches the image, label and checkbox
 * listeners again on every run. Those three controls open the same dialog, which cannot be
 * cancelled: the positive button stores true and the negative button stores false, and the
 * control's look is updated to match. The save button's dialog leaves the screen only on the
 * negative answer, after storing false.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.reflect.Method;

public class Step8_Activity extends Activity {
    private Context mContext = null;
	private ImageButton ib_go_pl = null;
	private ImageButton ib_save_conf = null;	 
	/**
	 * Checked means the wizard is off, so the box always shows the inverse of the stored "wiz"
	 * flag.
	 */
	private CheckBox ChkSetWizOff = null;
	private ImageView iv_SetWizOff = null;
	private TextView tv_SetWizOff = null; 		
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_step8);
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
	
    // Checks whether the device is a KT carrier device
    private boolean isKT() {
    	String strVendor = "";							//Customer 구분
    	String strModel = "";							//Model 구분
    	// SystemProperties is a hidden platform class, so it is reached by reflection. On any
    	// failure both strings stay empty and none of the model checks below can match.
    	try {
    		Class<?> c = Class.forName("android.os.SystemProperties");
    		Method get = c.getMethod("get", String.class);
    		strVendor = (String) (get.invoke(c, "ro.product.manufacturer"));
    		strModel = (String) (get.invoke(c, "ro.product.model"));    		
    	} catch (Exception e) {
    	}
		String[] strKTSECModel = {"SHW-M130K", "SHW-M180K", "SHW-M290K", "SHW-M250K", "SHW-M380K", "SHV-E120K", "SHW-M305W", "SHV-E160K", "SHV-E140K", "SHW-M340K"};
    	String[] strLGModels = {"LG-F240K", "LG-F200K", "LG-F180K","LG-F160K","LG-F120K","LG-KU5900","LG-KU3700","LG-KU9500", "LG-KH5200"};
    	String[] strIMModels = { "IM-A630K", "IM-A710K", "IM-A750K", "IM-A770K", "IM-A775C", "IM-T100K", "IM-A810K", "IM-A830K", "IM-A850K", "IM-A860K"};						

		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String operatorName = tm.getNetworkOperatorName();	
	    	
		if (strModel.indexOf("Nexus") > 0) {
			return false;
		}

		// With no operator name, the result is true only when the manufacturer equals the fixed
		// vendor name, ignoring case, and the model exactly equals an entry of strKTSECModel.
		// Every other device gives false.
		if (tm.getNetworkOperatorName().length() <= 0) {	// no network operator name
			if (strVendor.toLowerCase().compareTo("samsung") == 0) {	// only Samsung KT models are accepted
				for (int i = 0; i < strKTSECModel.length; i++) {
					// An empty model skips every entry, so the loop falls through to false.
					if (strModel.length() <= 0) continue;
					if (strKTSECModel[i].compareTo(strModel) == 0) return true;
				}
				return false;
			}
			return false;
		} else {
			// When the operator name matches, ignoring case, other manufacturers return true
			// whatever their model, while the listed vendor still needs a listed model. Any other
			// operator name gives false. Example: the operator name in upper case with another
			// vendor's device gives true.
			if (tm.getNetworkOperatorName().toLowerCase().compareTo("olleh") == 0){		// lowercase to compare.											
				if (strVendor.toLowerCase().compareTo("samsung") == 0) {		// Samsung devices must be a listed KT model
					for (int i = 0; i < strKTSECModel.length; i++) {
						if (strModel.length() <= 0) continue;
						if (strKTSECModel[i].compareTo(strModel) == 0) return true;
					}
					return false;
				} 
				return true;            
			}
			return false;
		}
		
    }
    
	/**
	 * Returns true when the key has never been saved, so the wizard counts as on by default.
	 */
	Boolean GetWizConf() {
		SharedPreferences prefs = getSharedPreferences("Conf", 0);
		return prefs.getBoolean("wiz", true);
	}
	
	/**
	 * commit writes to storage synchronously on the calling thread before returning.
	 */
	private void SaveWizConf(Boolean isWizOn) {
		SharedPreferences prefs = getSharedPreferences("Conf", 0);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean("wiz", isWizOn);
		ed.commit();
	}       
	
	/**
	 * The null checks bind each view, plus the go and save listeners, only once. The image, label
	 * and checkbox listeners are replaced on each call. The method always returns false.
	 */
	private boolean onInit() {
	
		if (mContext == null)
		{
	            mContext = getApplicationContext();
		}
		
		if (ib_go_pl == null) {
			ib_go_pl = (ImageButton) findViewById(R.id.step8_ib_go_pl);
			ib_go_pl.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Going to the list finishes this screen and leaves the stored flag unchanged.
					Intent i = new Intent(Step8_Activity.this, List_Activity.class);
					startActivity(i);
					finish();

				}
			});
		};

		if (iv_SetWizOff == null) {

			iv_SetWizOff = (ImageView)findViewById(R.id.step8_iv_wiz_off);

		}
		// Positive keeps the wizard on and shows the plain box image; negative stores false and
		// shows the ticked image. With setCancelable(false), the dialog closes only through one of
		// these two buttons.
		iv_SetWizOff.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						LayoutInflater inflater = LayoutInflater.from(Step8_Activity.this);
						final View layout_dialog = inflater.inflate(R.layout.step8_no_wiz_dialog, null);
						final AlertDialog.Builder step8_no_wiz_Builder = new AlertDialog.Builder(Step8_Activity.this);
						step8_no_wiz_Builder.setView(layout_dialog);
						step8_no_wiz_Builder.setCancelable(false);

						step8_no_wiz_Builder.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener() {			
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								iv_SetWizOff.setImageResource(R.drawable.chbox_default);
								SaveWizConf(true);
							}
						});
						step8_no_wiz_Builder.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								iv_SetWizOff.setImageResource(R.drawable.chbox_enable);
								SaveWizConf(false);
							}
						});			

						AlertDialog step8_no_wiz_dialog = step8_no_wiz_Builder.create();
						step8_no_wiz_dialog.show();

					}}) ;


		if (tv_SetWizOff == null) {

			tv_SetWizOff = (TextView)findViewById(R.id.step8_tv_wiz_off);

		}
		// The text label opens the same dialog as the image.
		tv_SetWizOff.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {

						LayoutInflater inflater = LayoutInflater.from(Step8_Activity.this);
						final View layout_dialog = inflater.inflate(R.layout.step8_no_wiz_dialog, null);
						final AlertDialog.Builder step8_no_wiz_Builder = new AlertDialog.Builder(Step8_Activity.this);
						step8_no_wiz_Builder.setView(layout_dialog);
						step8_no_wiz_Builder.setCancelable(false);

						step8_no_wiz_Builder.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener() {			
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								// This changes the image next to the label, not the label itself.
								iv_SetWizOff.setImageResource(R.drawable.chbox_default);
								SaveWizConf(true);
							}
						});
						step8_no_wiz_Builder.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								iv_SetWizOff.setImageResource(R.drawable.chbox_enable);
								SaveWizConf(false);
							}
						});			

						AlertDialog step8_no_wiz_dialog = step8_no_wiz_Builder.create();
						step8_no_wiz_dialog.show();

					}}) ;


		if (ChkSetWizOff == null) {

			ChkSetWizOff = (CheckBox)findViewById(R.id.step8_wiz_on);

		}

		// On the first call no checked-change listener is attached yet, so setting the initial
		// state opens no dialog. Example: stored wiz=true gives an unchecked box.
		ChkSetWizOff.setChecked(!GetWizConf());

		// A toggle in either direction opens the dialog, and the answer, not the toggle, decides
		// the final box state and the stored value.
		ChkSetWizOff.setOnCheckedChangeListener(new  CheckBox.OnCheckedChangeListener()    {
			// Keeps a reference to this listener, because inside the dialog callbacks "this" is
			// the DialogInterface listener.
			private final CompoundButton.OnCheckedChangeListener self = this;
			@Override
			public void onCheckedChanged(CompoundButton buttonView,     boolean isChecked)    {            

				LayoutInflater inflater = LayoutInflater.from(Step8_Activity.this);
				final View layout_dialog = inflater.inflate(R.layout.step8_no_wiz_dialog, null);
				final AlertDialog.Builder step8_no_wiz_Builder = new AlertDialog.Builder(Step8_Activity.this);
				step8_no_wiz_Builder.setView(layout_dialog);
				step8_no_wiz_Builder.setCancelable(false);

				step8_no_wiz_Builder.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener() {			
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						// Detaching first stops setChecked from firing onCheckedChanged and
						// opening a second dialog; the listener is reattached right after.
						ChkSetWizOff.setOnCheckedChangeListener(null);
						ChkSetWizOff.setChecked(false);
						ChkSetWizOff.setOnCheckedChangeListener(self);
						SaveWizConf(true);								

					}
				});
				step8_no_wiz_Builder.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						ChkSetWizOff.setOnCheckedChangeListener(null);
						ChkSetWizOff.setChecked(true);
						ChkSetWizOff.setOnCheckedChangeListener(self);
						SaveWizConf(false);								

					}
				});			

				AlertDialog step8_no_wiz_dialog = step8_no_wiz_Builder.create();
				step8_no_wiz_dialog.show();
			}

		});

		// Here the positive answer only closes the dialog and stays on this screen. The negative
		// answer stores false, opens List_Activity and finishes this screen.
		if(ib_save_conf == null) {
			ib_save_conf = (ImageButton) findViewById(R.id.step8_ib_save_conf);
			ib_save_conf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LayoutInflater inflater = LayoutInflater.from(Step8_Activity.this);
					final View layout_dialog = inflater.inflate(R.layout.step8_no_wiz_dialog, null);
					final AlertDialog.Builder step8_no_wiz_Builder = new AlertDialog.Builder(Step8_Activity.this);
					step8_no_wiz_Builder.setView(layout_dialog);
					step8_no_wiz_Builder.setCancelable(false);

					step8_no_wiz_Builder.setPositiveButton(getResources().getString(R.string.set_confirm_txt3),new DialogInterface.OnClickListener() {			
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();

						}
					});
					step8_no_wiz_Builder.setNegativeButton(getResources().getString(R.string.set_confirm_txt4),new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							SaveWizConf(false);
							Intent i = new Intent(Step8_Activity.this, List_Activity.class);
							startActivity(i);
							finish();

						}
					});			

					AlertDialog step8_no_wiz_dialog = step8_no_wiz_Builder.create();
					step8_no_wiz_dialog.show();



				}
			});//onClick
		};		
							
		return false;
	}
}
