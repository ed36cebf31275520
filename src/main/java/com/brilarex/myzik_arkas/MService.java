/*
 * Binds three in-package services (NIO, UPnP and UDP) and exposes them to clients through a single
 * IBService binder. That binder routes SetCmd and GetValue to one of the three services by the
 * range of the numeric code. When a client binds with the IBService action, this service moves to
 * the foreground with an ongoing notification. Once both NIO and UDP are connected, the NIO port
 * is forwarded to UDP. From creation until destruction, a one-second handler tick calls
 * GetResult(1) on every registered client callback.
 */
package com.brilarex.myzik_arkas;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.wireme.mediaserver.MediaServer;

import org.teleal.cling.android.AndroidUpnpService;

public class MService extends Service implements UDPBroadcast.UDPBroadcastListener {

	private static final String LOGTAG = "WireMe";

	private Intent IUDP = null;
	private Intent IUPNP = null;
	private Intent INIO = null;
	
	private static MediaServer mediaServer = null;
	/**
	 * Each of these stays null until its ServiceConnection reports a connection and goes back to
	 * null on disconnect, so every use checks for null first.
	 */
	IUDPService mUDPservice = null;
	INIOService mNIOservice = null;
	IUPNPService mUPNPservice = null;
	
	private AndroidUpnpService upnpService = null;
		
	/**
	 * Set and get codes are numbered separately because they go through different methods, so the
	 * same number can appear in both; only GetPort and SetUDPPort are used here.
	 */
	private static final int SetTCPActive = 0;
	private static final int SetTCPMode = 1;
	private static final int SetTCPUpgrade = 2;
	private static final int GetFVer = 0;
	private static final int GetApMac = 1;
	private static final int GetDInfo = 2;
	private static final int GetMode = 3;
	private static final int GetPort = 4;
	private static final int REQ_INFO = 5;
	private static final int REQ_APLIST = 6;
	private static final int ParseInfo = 10;
	private static final int GetMSIP = 20;
	private static final int SET_APLIST = 7;
	private static final int SET_HOTSPOT = 8;
	private static final int SetFReset = 9;
	private static final int SetUDPIP = 11;
	private static final int SetUDPPort = 12;
	/**
	 * Holds the client callbacks registered through mBinder; RemoteCallbackList drops any callback
	 * whose process has died.
	 */
	final RemoteCallbackList<IBServiceCallback> mCallbacks = new RemoteCallbackList<IBServiceCallback>();

	/**
	 * The Handler is created with the service's thread looper, so messages posted from binder
	 * threads are handled on that thread.
	 */
	private Handler mUDPHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	private Handler mNIOHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;

			default:
				super.handleMessage(msg);
			}
		}
	};

	/**
	 * GetResult arrives on a binder thread, so it posts message 1 with nCmd as arg1 to move the
	 * work onto mUDPHandler's thread.
	 */
	private IUDPServiceCallback mUDPCallback = new IUDPServiceCallback.Stub() {
		public void GetResult(int nCmd) {
			mUDPHandler.sendMessage(mUDPHandler.obtainMessage(1, nCmd, 0));
		}
	};

	/**
	 * Follows the same binder-thread-to-handler hop as mUDPCallback, this time through
	 * mNIOHandler.
	 */
	private INIOServiceCallback mNIOCallback = new INIOServiceCallback.Stub() {
		public void GetResult(int nCmd) {
			mNIOHandler.sendMessage(mNIOHandler.obtainMessage(1, nCmd, 0));
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d( "jmgs", "IBService onStartCommand");
		// If we get killed, after returning from here, restart
		return START_REDELIVER_INTENT;
	}

	public void onCreate() {
		super.onCreate();
		Log.d( "jmgs", "IBService onCreate");
		// Binding is asynchronous, so the three connections can arrive in any order; this is why
		// the port forwarding runs from both the NIO and UDP connection callbacks.
		Intent intent = new Intent(INIOService.class.getName()).setPackage(getPackageName());
		bindService(intent, INIOServiceConnection, Context.BIND_AUTO_CREATE);

		Intent intent3 = new Intent(IUPNPService.class.getName()).setPackage(getPackageName());
		bindService(intent3, IUPNPServiceConnection, Context.BIND_AUTO_CREATE);

		Intent intent2 = new Intent(IUDPService.class.getName()).setPackage(getPackageName());
		bindService(intent2, IUDPServiceConnection, Context.BIND_AUTO_CREATE);

		// the 1 s callback tick
		mHandler.sendEmptyMessage(1);
	}

	public void onDestroy() {
		super.onDestroy();
		Log.d( "jmgs", "IBService onDestroy");
		// Removing the pending message 1 stops the tick from rescheduling itself after the service
		// is gone.
		mHandler.removeMessages(1);
		stopForeground(true);

		getBaseContext().unbindService(IUPNPServiceConnection);
		getBaseContext().unbindService(IUDPServiceConnection);
		getBaseContext().unbindService(INIOServiceConnection);
		// Unregisters all client callbacks, so no later broadcast can reach them.
		mCallbacks.kill();
	}
	// /// Binding
	public IBinder onBind(Intent intent) {
		Log.d( "jmgs", "IBService onBind");

		// Only an intent whose action is the IBService class name gets the binder; any other
		// action returns null, so no interface is handed out.
		if (IBService.class.getName().equals(intent.getAction())) {
			Notification note = new Notification(R.drawable.icon, getResources()
					.getString(R.string.app_name),
					System.currentTimeMillis());
			Intent i = new Intent(this, List_Activity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);
			note.setLatestEventInfo(this, getResources().getString(
					R.string.app_name), "Started", pi);
			// FLAG_NO_CLEAR keeps the user from dismissing the ongoing notification, and the
			// process id is used as its notification id.
			note.flags |= Notification.FLAG_NO_CLEAR;
			startForeground(android.os.Process.myPid(), note);
			return mBinder;
		}

		return null;
	}

	/**
	 * GetPort (4) asks NIO for its port, which is then sent to UDP as SetUDPPort (12). It runs when
	 * either service connects, and does nothing until both are. An empty string is not sent, and a
	 * null result ends up in the NullPointerException catch.
	 */
	private void SetUDPPortFromNIO() {
		try {
	        if (mNIOservice != null && mUDPservice != null) {
				String strPort = mNIOservice.GetValue(GetPort);
				if (strPort.length() > 0) {
					mUDPservice.SetCmd(SetUDPPort, strPort);
				}
	        }
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();			
		}
	}

	private ServiceConnection INIOServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.d( "NIO", "onServiceConnected");
			// asInterface returns null only when the binder itself is null.
			mNIOservice = INIOService.Stub.asInterface(service);
			if (mNIOservice == null)
				Log.d( "jmgs", "INIOService onServiceConnected fail");
			else {
				Log.d( "jmgs", "INIOService onServiceConnected OK!");
				SetUDPPortFromNIO();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			// While the reference is null, NIO-range commands are silently dropped and NIO-range
			// GetValue calls return "0".
			mNIOservice = null;
			Log.d( "chkerr", "mNIOservice = null");
		}
	};

	private ServiceConnection IUDPServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			mUDPservice = IUDPService.Stub.asInterface(service);
			if (mUDPservice == null)
				Log.d( "jmgs", "UDPService onServiceConnected fail");
			else {
				Log.d( "jmgs", "UDPService onServiceConnected OK!");
				SetUDPPortFromNIO();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			mUDPservice = null;
			Log.d( "chkerr", "mUDPservice = null");
		}
	};

	private ServiceConnection IUPNPServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Code 255 in SetCmd and codes from 20 up in GetValue reach UPnP only while this
			// reference is non-null.
			mUPNPservice = IUPNPService.Stub.asInterface(service);
			if (mUPNPservice == null)
				Log.d( "jmgs", "IUPNPService onServiceConnected fail");
			else
				Log.d( "jmgs", "IUPNPService onServiceConnected OK!");
		}

		public void onServiceDisconnected(ComponentName className) {
			mUPNPservice = null;
		}
	};

	
	// ///////////////////////////// AIDL
	private final IBService.Stub mBinder = new IBService.Stub() {
		// Null callbacks are ignored rather than passed to the list.
		public void registerCallback(IBServiceCallback cb) {
			if (cb != null)
				mCallbacks.register(cb);
		}

		public void unregisterCallback(IBServiceCallback cb) {
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		// Code 255 goes to UPnP, codes below 11 go to NIO and all other codes go to UDP. For
		// example, SetUDPPort (12) reaches UDP and ParseInfo (10) reaches NIO. If the target
		// service is not connected, the command is dropped without an error.
		public void SetCmd(int nCmd, String strValue) throws RemoteException {
			if (nCmd == 255) {  //  UPNP action
				if (mUPNPservice != null) {
					mUPNPservice.SetCmd(nCmd, strValue);
				}
			}
			else if (nCmd < 11) {  // NIO
		        if (mNIOservice != null) {
		        	mNIOservice.SetCmd(nCmd, strValue);
		        }
			}
			else if (nCmd >= 11) {  // UDP SetCmd
				if (mUDPservice != null) {
					mUDPservice.SetCmd(nCmd, strValue);
			    }
			}
		}

		// Codes up to 11 go to NIO, 12 to 19 go to UDP and 20 and above go to UPnP, so GetPort (4)
		// goes to NIO and GetMSIP (20) to UPnP. Code 11 goes to NIO here but to UDP in SetCmd. The
		// result is "0" when the target service is not connected.
		public String GetValue(int nType) throws RemoteException {
			String strRes = "0";
			if (nType <= 11) {
		        if (mNIOservice != null) {
					strRes = mNIOservice.GetValue(nType);
		        }
			}
			else if (nType > 11 && nType < 20) {
				if (mUDPservice != null) {
					strRes = mUDPservice.GetValue(nType);
			    }
			}
			else if (nType >= 20) {
				if (mUPNPservice != null) {
					strRes = mUPNPservice.GetValue(nType);
				}
			}
			return strRes;
		}
	};

	// //////////// Handler

	private final Handler mHandler = new Handler() {
		// Each message 1 calls GetResult(1) on every registered callback and then queues the next
		// tick 1000 ms later, which keeps the loop running until onDestroy removes it.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				int nVal = 1;
				// beginBroadcast must be matched by finishBroadcast before the next broadcast can
				// begin, so the loop swallows RemoteException rather than leaving early.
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
	
	@Override
	public void onReceived(final String aData) {
		// The log call is posted to the main looper because the listener may be called from
		// another thread.
		Handler uiHandler = new Handler(Looper.getMainLooper());
		uiHandler.post(new Runnable() {
		    @Override
		    public void run() {
		        Log.d(getClass().getSimpleName(), "Received message: " + aData);
		    }
		});
	}
	

}
