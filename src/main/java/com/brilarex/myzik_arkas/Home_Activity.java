/*
 * Fills the shared MzServerApp with the device model, OS release and bundled firmware version,
 * registers three receivers, then hands the start intent to DoIntent, which either quits or binds
 * MService by its IBService action. Once bound, mConnection puts the binder in MzApp.mIBService
 * and registers mCallback, which calls MzApp.SendUDPIP whenever MzApp.mMode is 0. DoIntent and
 * Unbind share isBound, so the service is bound at most once and unbound only when bound.
 * onDestroy unregisters every receiver before unbinding.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The app's start and hub. It binds MService and hands its binder to MzServerApp, announces the
 * phone on the service's 1 s tick until a dongle connects, registers the Wi-Fi and hotspot
 * receivers, relays the cling.android.Router messages, then opens SplashActivity. Any screen that
 * sends it "allfin" = "yes" quits the app.
 */
public class Home_Activity extends Activity {
	/**
	 * Set first thing in onCreate; the receivers and callbacks below all use it.
	 */
	private MzServerApp MzApp = null;
	/**
	 * True from a successful bindService until Unbind; onServiceDisconnected leaves it set, so
	 * Unbind still calls unbindService later.
	 */
	private boolean isBound = false;
	private Mz_CBR mCBR = null;
	private Mz_CBR4TMode mCBR4TMode = null;

	private IBServiceCallback mCallback = new IBServiceCallback.Stub() {
		// nCmd is not looked at: any callback from the service sends, as long as mMode is 0.
		public void GetResult(int nCmd) {
			if (MzApp.mMode == 0) MzApp.SendUDPIP();
		}
	};

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// asInterface gives the service object itself when it runs in this process, else a
			// Proxy.
			MzApp.mIBService = IBService.Stub.asInterface(service);
			try {
				MzApp.mIBService.registerCallback(mCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			MzApp.mIBService = null;
		}
	};

	private BroadcastReceiver mRouter = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The scanner intent is resent as a Router broadcast with "enus" = "mscan_fin", which
			// reaches this receiver again but matches no branch below, so it is only logged.
			if (Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(intent.getAction())) {
				Intent iset = new Intent("cling.android.Router");
				iset.putExtra("enus", "mscan_fin");
				sendBroadcast(iset);
				return;
			}
			String strMsg = intent.getStringExtra("enus");
			Log.d("home", "enus " + strMsg);
			if (strMsg == null) return;

			if (strMsg.equals("wifi_on") || strMsg.equals("wifiap_on")) {
				// a new network: 20 more announcements
				MzApp.mCntUDPSend = 0;
				MzApp.SendUDPIP();
			} else if (strMsg.equals("set")) {
				MzApp.SetActive();
			} else if (strMsg.equals("setLastWifiScanResult")) {
				// Resets the count, then saves the current SSID under "lssid" in "Conf"; commit
				// writes it before SetLastSSID is told.
				MzApp.mCntUDPSend = 0;
				String strSSID = MzApp.GetSSID();
				SharedPreferences.Editor ed = getSharedPreferences("Conf", MODE_PRIVATE).edit();
				ed.putString("lssid", strSSID);
				ed.commit();
				MzApp.SetLastSSID(strSSID);
			} else if (strMsg.equals("EnableEventRecv")) {
				MzApp.SetEventRecvFlag(true);
			} else if (strMsg.startsWith("NF")) {
				// NF<CMD>,<fields>: the dongle's notice, its command as the title
				String[] strNF = strMsg.substring(2).split(",", 2);
				// "NFX1,a,b" splits at the first comma into title "X1" and text "a,b"; "NFX1"
				// alone gives "X1" with empty text.
				MzApp.ShowNFMsg(strNF[0], strNF.length > 1 ? strNF[1] : "", 0);
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		MzApp = (MzServerApp) getApplicationContext();

		MzApp.strSysInf = Build.MODEL + " Android " + Build.VERSION.RELEASE;
		MzApp.strSysVer = Build.VERSION.RELEASE;
		MzApp.mStrInnerFVer = ReadInnerFVer();

		// One receiver, two registrations; the single unregisterReceiver in onDestroy removes
		// both.
		registerReceiver(mRouter, new IntentFilter("cling.android.Router"));
		IntentFilter fScan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// The scanner intent carries a file URI, and a filter with no data scheme matches only
		// intents without data.
		fScan.addDataScheme("file");
		registerReceiver(mRouter, fScan);

		mCBR = new Mz_CBR(getApplicationContext());
		registerReceiver(mCBR, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mCBR4TMode = new Mz_CBR4TMode(getApplicationContext());
		IntentFilter fTMode = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");
		fTMode.addAction("android.net.conn.TETHER_STATE_CHANGED");
		registerReceiver(mCBR4TMode, fTMode);

		// DoIntent may already have called finish for "allfin"; a start that carries "4alive"
		// binds without opening SplashActivity.
		DoIntent(getIntent());
		if (!isFinishing() && getIntent().getStringExtra("4alive") == null)
			startActivity(new Intent(this, SplashActivity.class));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A later intent to the running activity goes the same way, so "allfin" quits from here
		// too.
		DoIntent(intent);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRouter);
		unregisterReceiver(mCBR);
		unregisterReceiver(mCBR4TMode);
		Unbind();
		super.onDestroy();
	}

	/** "allfin" = "yes" quits; any other start binds MService again if it is not bound. */
	private void DoIntent(Intent intent) {
		if ("yes".equals(intent.getStringExtra("allfin"))) {
			Unbind();
			stopService(new Intent(this, MService.class));
			finish();
		} else if (!isBound) {
			// setPackage keeps the intent explicit, since Android 5.0 and later refuse implicit
			// intents in bindService.
			Intent iBind = new Intent(IBService.class.getName());
			iBind.setPackage(getPackageName());
			// False when no service matches, so the next intent tries again.
			isBound = bindService(iBind, mConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void Unbind() {
		if (!isBound) return;
		try {
			// Catching Exception also covers mIBService being null after a disconnect, so
			// unbinding still goes on.
			MzApp.mIBService.unregisterCallback(mCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		unbindService(mConnection);
		isBound = false;
		MzApp.mIBService = null;
	}

	/** The version of the bundled firmware is the first line of res/raw/upgrade. */
	private String ReadInnerFVer() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.upgrade)));
			String strVer = br.readLine();
			br.close();
			return strVer == null ? "" : strVer.trim();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}
}
