package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Tab 2 of the list: the dongle's way to the internet. Shows its mode, tethering and clients, and
 * keeps the list of APs it joins (add, delete, or hand it the phone's hotspot); tethering goes on
 * and off. The dongle's answer arrives as "getInfo", its AP list as "aplist", and is shown again.
 */
public class Set_Internet_Activity extends Activity {
	private MzServerApp MzApp = null;
	private TextView tvMode = null;
	private TextView tvTMode = null;
	private TextView tvClients = null;
	private ListView lvApList = null;
	private ArrayList<String> AListAPSSID = new ArrayList<String>();

	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String strMsg = intent.getStringExtra("enus");
			if ("getInfo".equals(strMsg) || "aplist".equals(strMsg)) ShowInfo();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_internet);
		MzApp = (MzServerApp) getApplicationContext();

		tvMode = (TextView) findViewById(R.id.set_textView_tmode1);
		tvTMode = (TextView) findViewById(R.id.set_textView_tmode2);
		tvClients = (TextView) findViewById(R.id.set_textView_tmode3);
		lvApList = (ListView) findViewById(R.id.set_lv_aplist);
		lvApList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				new AlertDialog.Builder(Set_Internet_Activity.this).setTitle(R.string.si_del_apinfo)
						.setMessage(AListAPSSID.get(position))
						.setPositiveButton(R.string.si_del, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MzApp.Set_ApList("DEL," + AListAPSSID.get(position));
							}
						}).setNegativeButton(R.string.si_cancel, null).show();
			}
		});

		findViewById(R.id.set_imageButton_AddAP).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoAddAP();
			}
		});
		findViewById(R.id.set_tmode_wifihotspot).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				DoAskHotspot(false);
			}
		});
		findViewById(R.id.set_tmode_set).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (MzApp.GetTModeInfo1().compareTo("ENTER") == 0)
					MzApp.SetTETHER(false, "OPEN", "", "");
				else
					DoAskHotspot(true);
			}
		});
		findViewById(R.id.si_iv_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		registerReceiver(br, new IntentFilter("cling.android.Router"));
		ShowInfo();
		MzApp.Req_ApList();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(br);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Intent iback = new Intent(this, List_Activity.class);
		iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(iback);
		finish();
	}

	private void ShowInfo() {
		tvMode.setText(MzApp.GetApMode());
		tvTMode.setText(MzApp.GetTModeInfo());
		tvClients.setText(MzApp.GetApCCnt() + " " + MzApp.GetApCSSID());

		// The dongle link keeps the dongle's AP list in the table aplist; before its first list
		// there is no table and no cursor.
		DatabaseManager db = new DatabaseManager(this, "mediadongle.sqlite", 1, "");
		db.open();
		AListAPSSID = new ArrayList<String>();
		Cursor c = db.onSelect("SELECT `apssid` FROM `aplist` ORDER BY `idx`");
		if (c != null) {
			for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) AListAPSSID.add(c.getString(0));
			c.close();
		}
		db.close();
		lvApList.setAdapter(new ApListAdapter(this, R.layout.set_aplist, AListAPSSID));
	}

	/** Adds an AP from the phone's scan, with its password, to the dongle's list. */
	private void DoAddAP() {
		final View vDialog = LayoutInflater.from(this).inflate(R.layout.set_ap_add_dialog, null);
		final Spinner spAP = (Spinner) vDialog.findViewById(R.id.set_ap_add_spinner);
		// Row 0 is the spinner's header; each other row is the signal level (5 and up when the
		// AP has a password) and the SSID.
		ArrayList<String> items = new ArrayList<String>();
		items.add("1" + getString(R.string.si_scan));
		for (ScanResult sr : ((WifiManager) getSystemService(Context.WIFI_SERVICE)).getScanResults()) {
			int nLevel = WifiManager.calculateSignalLevel(sr.level, 5);
			if (!Wifi.ConfigSec.isOpenNetwork(Wifi.ConfigSec.getScanResultSecurity(sr))) nLevel += 5;
			items.add(nLevel + sr.SSID);
		}
		spAP.setAdapter(new ApListInfoAdapter(this, R.layout.add_aplist_item, items));
		new AlertDialog.Builder(this).setTitle(R.string.si_addap).setView(vDialog)
				.setPositiveButton(R.string.si_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						int nPos = spAP.getSelectedItemPosition();
						if (nPos <= 0) return;
						EditText etPassword = (EditText) vDialog.findViewById(R.id.set_ap_add_editText_Password);
						MzApp.Set_ApList("ADD," + ((String) spAP.getItemAtPosition(nPos)).substring(1) + ","
								+ etPassword.getText().toString());
					}
				}).setNegativeButton(R.string.si_cancel, null).show();
	}

	/**
	 * Asks for the phone's hotspot name and password, then hands them to the dongle: as an AP of
	 * its list, or (bTether) to tether through it.
	 */
	private void DoAskHotspot(final boolean bTether) {
		final View vDialog = LayoutInflater.from(this).inflate(R.layout.set_ap_modify_dialog, null);
		new AlertDialog.Builder(this).setTitle(R.string.si_gohotset).setView(vDialog)
				.setPositiveButton(R.string.si_save, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String strSSID = ((EditText) vDialog.findViewById(R.id.set_ap_modify_editText_SSID)).getText().toString();
						String strPW = ((EditText) vDialog.findViewById(R.id.set_ap_modify_editText_Password)).getText().toString();
						if (bTether)
							MzApp.SetTETHER(true, strPW.length() == 0 ? "OPEN" : "WPA2", strSSID, strPW);
						else
							MzApp.Set_Hotspot("ADD," + strSSID + "," + strPW);
					}
				}).setNegativeButton(R.string.si_cancel, null).show();
	}
}
