/*
 * Shows three values about the dongle that the app holds, and offers four actions: change its AP
 * name and password, reset it, update its firmware, or go back to the list. The receiver is
 * registered in onCreate and removed in onDestroy, and it refreshes the text on each getInfo.
 * Other events on the same action are ignored. Each action only hands its input to the application
 * object, and the screen changes when the next getInfo arrives.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tab 3 of the list: the dongle's settings. Shows its firmware version, AP name and info, and
 * changes its AP name and password, resets it to the factory settings or updates its firmware.
 * The dongle's answer arrives as "getInfo" and is shown again.
 */
public class Set_Activity extends Activity {
	private MzServerApp MzApp = null;
	private TextView tvFVer = null;
	private TextView tvSSID = null;
	private TextView tvDInfo = null;

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The same action carries many events, and only getInfo matters here.
			if ("getInfo".equals(intent.getStringExtra("enus"))) ShowInfo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set);
		MzApp = (MzServerApp) getApplicationContext();

		tvFVer = (TextView) findViewById(R.id.set_textView_GetInf1);
		tvSSID = (TextView) findViewById(R.id.set_textView_GetInf2);
		tvDInfo = (TextView) findViewById(R.id.set_textView_Explain);

		findViewById(R.id.set_imageButton_SSID).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoChangeAP();
			}
		});
		findViewById(R.id.set_imageButton_freset).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoFReset();
			}
		});
		findViewById(R.id.set_imageButton_Update).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A null path means the copy failed, so nothing is sent and no message is shown.
				String strPath = CopyFirmware();
				if (strPath != null) {
					MzApp.SetUpgrade(strPath);
					MzApp.ShowMsg(getString(R.string.fw_msg1), 0);
				}
			}
		});
		findViewById(R.id.set_iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The receiver is registered before the first ShowInfo, so an INFO that arrives in between
		// still refreshes the screen.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
		// Fills the fields once without waiting for an event.
		ShowInfo();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver in onCreate, which keeps the receiver from outliving the
		// activity.
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent iback = new Intent(this, List_Activity.class);
		// CLEAR_TOP goes back to a List_Activity already in the stack and closes the activities
		// above it, instead of stacking a new one.
		iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iback);
		finish();
	}

	private void ShowInfo() {
		tvFVer.setText(MzApp.GetFVer());
		tvSSID.setText(MzApp.GetApSSID());
		tvDInfo.setText(MzApp.GetDInfo());
	}

	/** Sends "SSID,old,new": the dongle takes the new name and password only with its old password. */
	private void DoChangeAP() {
		final View vDialog = LayoutInflater.from(this).inflate(R.layout.set_ssid_dialog, null);
		final EditText etSSID = (EditText) vDialog.findViewById(R.id.set_ssid_editText_SSID);
		// The field starts with the current name, so the user can change only the password.
		etSSID.setText(MzApp.GetApSSID());
		new AlertDialog.Builder(this).setTitle(R.string.si_chgssid).setView(vDialog)
				.setPositiveButton(R.string.si_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strOld = ((EditText) vDialog.findViewById(R.id.set_ssid_editText_Password)).getText().toString();
						String strNew = ((EditText) vDialog.findViewById(R.id.set_ssid_editText_MPW)).getText().toString();
						// For example, name Home, old abc and new xyz are sent as Home,abc,xyz.
						MzApp.SetTCPNewAPInfo(etSSID.getText().toString() + "," + strOld + "," + strNew);
					}
				}).setNegativeButton(R.string.si_cancel, null).show();
	}

	private void DoFReset() {
		final View vDialog = LayoutInflater.from(this).inflate(R.layout.set_freset_dialog, null);
		new AlertDialog.Builder(this).setTitle(R.string.set_freset1).setView(vDialog)
				.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						EditText etPassword = (EditText) vDialog.findViewById(R.id.set_freset_editText_Password);
						// The text is passed as typed, even when it is empty.
						MzApp.SetFReset(etPassword.getText().toString());
					}
				}).setNegativeButton(R.string.button_no, null).show();
	}

	/**
	 * Copies the bundled firmware to a file for the dongle link to send: res/raw/upgrade, or
	 * upgrade_99 while the test mode forceup_mode is on.
	 */
	private String CopyFirmware() {
		// The flag is read from the Conf preferences on each update, so switching the test mode
		// takes effect on the next press.
		boolean isForceUp = getSharedPreferences("Conf", MODE_PRIVATE).getBoolean("forceup_mode", false);
		// Every update overwrites this same file in the app's private storage.
		File f = new File(getFilesDir(), "upgrade");
		try {
			InputStream in = getResources().openRawResource(isForceUp ? R.raw.upgrade_99 : R.raw.upgrade);
			FileOutputStream out = new FileOutputStream(f);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
			out.close();
			in.close();
			return f.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			// null tells the click handler to skip the upgrade.
			return null;
		}
	}
}
