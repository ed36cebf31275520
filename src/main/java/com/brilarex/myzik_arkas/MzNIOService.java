/*
 * Runs an NIOServer on its own thread for the life of the service and exposes it through the
 * INIOService binder. SetCmd turns numeric command codes with a string argument into NIOServer
 * calls, and GetValue returns NIOServer state as strings. The server is created and its thread
 * started in onCreate, and the thread is interrupted in onDestroy. If the server fails to
 * construct, the binder does nothing and every GetValue call returns "0".
 */
package com.brilarex.myzik_arkas;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.util.StringTokenizer;

//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
///// THREAD 기반 SERVICE
//////////////////////////////////////////////////////////////////////////////////////////////////////////////////
public class MzNIOService extends Service {

	/**
	 * SetCmd codes run from 0 to 10 and GetValue codes from 0 to 11, which matches the ranges
	 * MService sends to this service. Values repeat only between the two sets.
	 */
	private static final int SetActive = 0;
	private static final int SetMode = 1;
	private static final int SetTCPUpgrade = 2;
	private static final int SetTCPNewAPInfo = 3;
	private static final int SetTETHER = 4;
	private static final int GetFVer = 0;
	private static final int GetApMac = 1;
	private static final int GetDInfo = 2;
	private static final int GetMode = 3;
	private static final int GetPort = 4;
	private static final int GetTModeInfo1 = 5;
	private static final int GetTModeInfo2 = 6;
	private static final int GetTModeInfo3 = 7;
	private static final int GetApMode = 8;
	private static final int GetApCSSID = 9;
	private static final int GetApCCnt = 10;
	private static final int GetApSSID = 11;
	private static final int ParseInfo = 10;
	private static final int REQ_INFO = 5;
	private static final int REQ_APLIST = 6;
	private static final int SET_APLIST = 7;
	private static final int SET_HOTSPOT = 8;
	private static final int SetFReset = 9;

	private Thread mThread = null;

	/**
	 * Stays null if the NIOServer constructor throws IOException; the binder methods check for
	 * this.
	 */
	public NIOServer NIOSvr = null;

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ///////// NIO BASE
	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	final RemoteCallbackList<INIOServiceCallback> mCallbacks = new RemoteCallbackList<INIOServiceCallback>();

	/**
	 * Reads the boolean "test_wmode" from the private "Conf" preferences, defaulting to false, and
	 * passes it to the NIOServer constructor.
	 */
	boolean GetTestWriteMode() {
		SharedPreferences sp = getSharedPreferences("Conf", 0);
		return sp.getBoolean("test_wmode", false);
	}

	// // binding
	public IBinder onBind(Intent intent) {
		Log.d("jmgs", "INIOService onBind");
		// MService binds with this same action string, and any other action gets no binder.
		if (INIOService.class.getName().equals(intent.getAction())) {
			return mBinder;
		}

		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d("jmgs", "INIOService onStartCommand");
		// If we get killed, after returning from here, restart
		return START_REDELIVER_INTENT;
	}

	public void startNIO() {
		NIOSvr = null;
		try {
			NIOSvr = new NIOServer(getBaseContext(), GetTestWriteMode());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// When construction failed, the thread is built around a null Runnable, so it starts and
		// ends at once without doing anything.
		mThread = new Thread(NIOSvr);
		mThread.start();
	}

	public void stopNIO() {
		// Thread.stop() is unsupported on Android; the interrupt wakes NIOServer's selector,
		// and its loop then ends and closes its sockets.
		mThread.interrupt();
	}

	public void onCreate() {
		super.onCreate();
		Log.d("jmgs", "INIOService onCreate");
		startNIO();
	}

	/**
	 * Called when the service is destroyed.
	 */
	public void onDestroy() {
		Log.d("jmgs", "INIOService onDestroy");
		stopNIO();
		// Unregisters all callbacks, so a later broadcast reaches none of them.
		mCallbacks.kill();
	}

	// ///////////////////////////// AIDL stub
	private final INIOService.Stub mBinder = new INIOService.Stub() {
		public void registerCallback(INIOServiceCallback cb) {
			if (cb != null)
				mCallbacks.register(cb);
		}

		public void unregisterCallback(INIOServiceCallback cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		// Each code reads strValue in its own way. SetMode parses it with Integer.valueOf, so a
		// non-numeric value throws NumberFormatException out of the binder call.
		public void SetCmd(int nCmd, String strValue) throws RemoteException {
			if (NIOSvr != null) {
				switch (nCmd) {
				case SetActive:
					NIOSvr.setActive();
					break;
				case SetMode:
					NIOSvr.setMode(Integer.valueOf(strValue));
					break;
				case SetTCPUpgrade:
					NIOSvr.setUpgrade(strValue);
					break;
				case SetFReset:
					NIOSvr.setFReset(strValue);
					break;
				case SetTCPNewAPInfo: {
					// value format: SSID,old password,new password
					String strSSID = "";
					String strOldPW = "";
					String strNewPW = "";
					StringTokenizer stok = new StringTokenizer(strValue, ",",
							true);
					// Tokens are assigned by position and tokens past the third are skipped;
					// missing ones stay "". Delimiters are counted, so "home,,new"
					// gives SSID "home", an empty old password and new password "new". Only the SSID is trimmed.
					int i = 0;

					while (stok.hasMoreElements()) {
						String tok = stok.nextToken();
						if (tok.equals(","))
							i++;
						else if (i == 0)
							strSSID = tok;
						else if (i == 1)
							strOldPW = tok;
						else if (i == 2)
							strNewPW = tok;
					}
					strSSID = strSSID.trim();
					Log.d("setinfo", strSSID);
					NIOSvr.setNewAPInfo(strSSID, strOldPW, strNewPW);
				}
					break;
				// SET_APLIST and SET_HOTSPOT both pass the value to setAddApList and differ only
				// in their log tag.
				case SET_APLIST: {
					NIOSvr.setAddApList(strValue);
					Log.d("SET_APLIST", strValue);
				}
					break;
				case SET_HOTSPOT: {
					NIOSvr.setAddApList(strValue);
					Log.d("SET_HOTSPOT", strValue);
				}
					break;
				case SetTETHER:

					NIOSvr.setTETHER(strValue);
					Log.d("setteher02", strValue);
					break;
				case REQ_INFO: {

					// REQ_INFO and REQ_APLIST ignore strValue apart from logging it.
					NIOSvr.Req_Info();
					Log.d("REQ_INFO", strValue);
				}
					break;
				case REQ_APLIST:

					NIOSvr.Req_ApList();
					Log.d("REQ_APLIST", strValue);
					break;
				case ParseInfo:
					NIOSvr.ParseInfo();
					Log.d("ParseInfo", "ParseInfo");
					break;
				default:
					break;
				}
			}
		}

		// Numeric getters are turned into decimal strings, so a port of 5000 comes back as "5000".
		// Unknown codes, and any call made while NIOSvr is null, return "0".
		public String GetValue(int nType) throws RemoteException {
			String strRes = "0";
			if (NIOSvr != null) {
				switch (nType) {
				case GetFVer:
					strRes = NIOSvr.GetFVer();
					break;
				case GetApMac:
					strRes = NIOSvr.GetApMac();
					break;
				case GetDInfo:
					strRes = NIOSvr.getDInfo();
					break;
				case GetMode:
					strRes = Integer.valueOf(NIOSvr.getMode()).toString();
					break;
				case GetPort:
					strRes = Integer.valueOf(NIOSvr.getPort()).toString();
					break;
				case GetTModeInfo1:
					strRes = NIOSvr.GetTModeInfo1();
					break;
				case GetTModeInfo2:
					strRes = NIOSvr.GetTModeInfo2();
					break;
				case GetTModeInfo3:
					strRes = NIOSvr.GetTModeInfo3();
					break;
				case GetApMode:
					strRes = NIOSvr.GetApMode();
					break;
				case GetApCSSID:
					strRes = NIOSvr.GetApCSSID();
					break;
				case GetApCCnt:
					strRes = NIOSvr.GetApCCnt();
					break;
				case GetApSSID:
					strRes = NIOSvr.GetApSSID();
					break;
				default:
					break;
				}
			}
			return strRes;
		}
	};

	// //////////// Handler

	private final Handler mHandler = new Handler() {
		// On message 1, calls GetResult(1) on every registered callback and then reposts itself
		// 1000 ms later. Dead callbacks are skipped, and beginBroadcast is always matched by
		// finishBroadcast.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int nVal = 1;
				final int N = mCallbacks.beginBroadcast();
				for (int i = 0; i < N; i++) {
					try {
						mCallbacks.getBroadcastItem(i).GetResult(nVal);
					} catch (RemoteException e) {
						// The RemoteCallbackList will take care of removing
						// the dead object for us.
					}
				}
				mCallbacks.finishBroadcast();
				sendMessageDelayed(obtainMessage(1), 1000);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	public final class NIOServiceBinder extends Binder {
	}
}
