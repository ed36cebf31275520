/*
 * Hands out the Binder stub only to binds whose action is the interface's class name. The stub
 * answers just one query; any other query, and a failed address lookup, yields "0".
 */
package com.brilarex.myzik_arkas;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

/**
 * The UPnP side that MService binds: GetValue(GetMSIP) gives the phone's Wi-Fi address. Nothing
 * sends it a command or registers a callback.
 */
public class MzUPNPService extends Service {

	private static final int GetMSIP = 20;

	public IBinder onBind(Intent intent) {
		Log.d("jmgs", "IUPNPService onBind");
		// With any other action the bind gets null, so the client receives no binder.
		if (IUPNPService.class.getName().equals(intent.getAction())) {
			return mBinder;
		}

		return null;
	}

	private final IUPNPService.Stub mBinder = new IUPNPService.Stub() {
		public void registerCallback(IUPNPServiceCallback cb) {
		}

		public void unregisterCallback(IUPNPServiceCallback cb) {
		}

		public void SetCmd(int nCmd, String strValue) throws RemoteException {
		}

		public String GetValue(int nType) throws RemoteException {
			// "0" is also what comes back when getStrWifiIP throws IOException.
			String strRes = "0";
			if (nType == GetMSIP) {
				try {
					strRes = ((MzServerApp) getApplicationContext()).getStrWifiIP();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return strRes;
		}
	};
}
