/*
 * An Android service that announces this device's IPv4 address, a configured port, system info and
 * a UUID as one UTF-8 text datagram to UDP port 20000 on two derived broadcast addresses. The same
 * socket also receives datagrams. onCreate takes a Wi-Fi multicast lock, binds the socket and
 * starts a receiver thread that passes each datagram not sent from the device's own Wi-Fi address
 * to the attached listener. Clients bound with the IUDPService action drive it through the binder.
 * Command 12 must set a positive port before command 11 sends anything. onDestroy closes the
 * socket, releases the lock and drops the callbacks.
 */
package com.brilarex.myzik_arkas;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.wireme.mediaserver.ContentTree;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class UDPBroadcast extends Service {
    private WifiManager.MulticastLock fMulticastLock = null;
    private DatagramSocket fMulticastSocket = null;
    private DatagramPacket fDatagramPacket = null;
    private UDPBroadcastListener fListener = null;
    private byte[] fReceivedData = null;
    /**
     * Destination port of every announcement; the local socket itself binds a system-chosen port
     * instead.
     */
    private static final int BROADCAST_PORT = 20000;
    /**
     * Port written into the announcement; it stays 0 until SetCmd 12 sets it, and send_ip sends
     * nothing while it is not positive.
     */
    private int m_nPort = 0;
    /**
     * Result of the latest send_ip call, handed out by GetValue; it is empty before the first call
     * and null if the address lookup threw.
     */
    private String mStrIP = "";

    final RemoteCallbackList<IUDPServiceCallback> mCallbacks = new RemoteCallbackList<IUDPServiceCallback>();

    private static final int SetUDPIP = 11;
    private static final int SetUDPPort = 12;

    /**
     * Shares the value 12 with SetUDPPort, but the two are only compared in different methods
     * (GetValue and SetCmd), so they don't collide.
     */
    private static final int GetUDPIP = 12;

    private final IUDPService.Stub mBinder = new IUDPService.Stub() {
        public void registerCallback(IUDPServiceCallback cb) {
            if (cb != null) mCallbacks.register(cb);
        }
        public void unregisterCallback(IUDPServiceCallback cb) {
            if (cb != null) mCallbacks.unregister(cb);
        }
        public void SetCmd(int nCmd, String strValue) throws RemoteException
        {
            // Command values other than the two constants fall through and are ignored.
            switch(nCmd)
            {
                case SetUDPIP:
                    send_ip();
                    break;
                case SetUDPPort:
                    // Integer.valueOf throws NumberFormatException when strValue is not a decimal
                    // integer.
                    setPort(Integer.valueOf(strValue));
                    break;
            }
        }
        public String GetValue(int nType) throws RemoteException
        {
            // Unknown types return this empty string rather than null.
            String strRes = "";

            switch(nType)
            {
                case GetUDPIP:
                    strRes = get_ip();
                    break;
            }
            return strRes;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("jmgs", "IUDPService onStartCommand");
        // If the process is killed, the system restarts the service and redelivers the last
        // intent.
        return START_REDELIVER_INTENT;
    }

    // my Handler //////////////////////////////////////////////////////
    private final Handler mHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Calls GetResult(1) on each registered callback, then reposts itself after 1000
                // ms, so once this message arrives it repeats about every second.
                case 1: {
                    int nCmd = 1;
                    // beginBroadcast takes a snapshot of the registered callbacks and must be
                    // matched by finishBroadcast, even when a callback throws.
                    int N = mCallbacks.beginBroadcast();

                    for (int i=0; i<N; i++) {
                        try {
                            mCallbacks.getBroadcastItem(i).GetResult(nCmd);
                        } catch (RemoteException e) {
                            // The RemoteCallbackList will take care of removing
                            // the dead object for us.
                        }
                    }
                    mCallbacks.finishBroadcast();
                    sendMessageDelayed(obtainMessage(1), 1000);
                    break;
                }
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    public interface UDPBroadcastListener {
        void onReceived(String message);
    }


    /**
     * The receiver thread uses whichever listener is set at the moment each datagram arrives; null
     * means received text is dropped.
     */
    public void attachListener(UDPBroadcastListener aListener) {
        synchronized(this){
            fListener=aListener;
        }
    }
    /**
     * Returns the first non-loopback address in enumeration order, IPv4 or IPv6, or null when
     * there is none or the enumeration throws.
     */
    public  String getLocalIpAddr() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface interf = en.nextElement();
                for (Enumeration<InetAddress> ips = interf.getInetAddresses(); ips.hasMoreElements();) {
                    InetAddress inetAddress = ips.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress();
                    }

                }

            }
        }
        catch (SocketException e)
        {
            Log.e("Testing", e.toString());
        }
        return null;
    }

    public void startUDP(){


        WifiManager wifi = (WifiManager) getSystemService(android.content.Context.WIFI_SERVICE);
        // Without a multicast lock the Wi-Fi stack may filter out packets not addressed to this
        // device, so broadcasts would not be received.
        fMulticastLock = wifi.createMulticastLock("myLock");

        fMulticastLock.acquire();

        try{
            // Port 0 lets the system pick a free port; a bind failure becomes a RuntimeException
            // that aborts onCreate.
            fMulticastSocket = new DatagramSocket(0);
        }   catch(IOException e){
            throw new RuntimeException(e);
        }

        // 64 KiB holds the largest possible UDP payload; this single packet and buffer are reused
        // for every receive.
        fReceivedData = new byte[1024*64];
        fDatagramPacket = new DatagramPacket(fReceivedData, fReceivedData.length);

        Thread t = new Thread(new Runnable() {
            @Override
            public void run(){
                boolean stop = false;
                // The loop ends only on IOException, which includes the exception receive throws
                // once onDestroy closes the socket; UnsupportedEncodingException is caught first,
                // so it only logs.
                while (!stop) {
                    try {
                        receiveMessage();
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        stop = true;
                    }
                }
            }
        });
        t.start();
    }


    @Override
    public void onCreate(){
        super.onCreate();
        startUDP();
        Log.d("jmgs", "IUDPService onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("jmgs", "IUDPService onDestroy");
        // Closing the socket makes the blocked receive call throw, which stops the receiver
        // thread.
        fMulticastSocket.close();
        fMulticastLock.release(); //when finished
        // Unregister all callbacks.
        mCallbacks.kill();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("jmgs", "IUDPService onBind");
        // Only an intent whose action is the interface's fully qualified name gets the binder;
        // others get null.
        if (IUDPService.class.getName().equals(intent.getAction())) {
            return mBinder;
        }
        return null; // Return the communication channel to the service.
    }

    public void send(String aData){
        try {
            Log.d("UDP", "Send");
            byte[] data = aData.getBytes("UTF-8");

            InetAddress BCAddr = getBCastIpAddress(1);
            Log.i("svr", "***** IP0="+(BCAddr != null ? BCAddr.getHostAddress() : null));
            if (fMulticastSocket!=null && data!=null && data.length>0 && BCAddr!= null && BCAddr.getHostAddress().compareTo("0.0.0.0")!=0) {
                fMulticastSocket.send(new DatagramPacket(data, data.length, BCAddr, BROADCAST_PORT));
            }

            BCAddr = getBCastIpAddress(2);
            if (fMulticastSocket!=null && data!=null && data.length>0 && BCAddr!= null && BCAddr.getHostAddress().compareTo("0.0.0.0")!=0) {
                fMulticastSocket.send(new DatagramPacket(data, data.length, BCAddr, BROADCAST_PORT));
            }
        } catch ( UnsupportedEncodingException e) {
            Log.i("4test","UnsupportedEncodingException");
            e.printStackTrace();
        } catch (SocketException e) {
            Log.i("4test","SocketException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("4test","IOException");
            e.printStackTrace();
        }
    }

    public void setPort(int nPort)
    {
        m_nPort = nPort;
    }
    public String get_ip()
    {
        return mStrIP;
    }


    public String getLocalIpAddress() {

        // Null only after an exception; an empty string means no suitable address was found.
        String strIP = null;

        try {
            strIP = "";
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {

                        // An eth or wlan address is taken at once, and break only leaves the inner
                        // loop, so a later eth or wlan interface overwrites it. A 192-prefixed
                        // address on another interface is used only while nothing has been chosen
                        // yet.
                        if ((intf.getName().startsWith("eth")) || (intf.getName().startsWith("wlan"))) {
                            strIP = inetAddress.getHostAddress().toString();
                            Log.i("svr", "***** IP1="+inetAddress.getHostAddress() +" //"+intf.getName());
                            break;
                        } else if (inetAddress.getHostAddress().toString().startsWith("192") && (strIP.length() < 1))
                        {
                            strIP = inetAddress.getHostAddress().toString();
                            Log.i("svr", "***** IP2="+inetAddress.getHostAddress() +" //"+intf.getName());
                        }
                    }
                }
            }

        } catch (Exception ex) {
            Log.e("svr", ex.toString());
            strIP = null;
        }

        return strIP;

    }

    public InetAddress getBCastIpAddress(int nType)
    {
        String strIP = null;

        InetAddress broadcastAddress;

        byte[] quads = new byte[4];

        try {
            strIP = "";
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();

                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();

                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {

                        if ((intf.getName().startsWith("eth")) || (intf.getName().startsWith("wlan"))) {
                            quads = inetAddress.getAddress();
                           // nType 2 affects only eth or wlan addresses; the 192-prefixed fallback
                           // always gets just its last octet replaced.
                           if(nType==2) quads[2]=(byte)255;
                            quads[3] = (byte)255;
                            strIP = inetAddress.getHostAddress().toString();
                            Log.i("svr", "***** IP1="+inetAddress.getHostAddress() +" //"+intf.getName());
                            break;
                        } else if (inetAddress.getHostAddress().toString().startsWith("192") && (strIP.length() < 1))
                        {
                            quads = inetAddress.getAddress();
                            quads[3] = (byte)255;
                            strIP = inetAddress.getHostAddress().toString();
                            Log.i("svr", "***** IP2="+inetAddress.getHostAddress() +" //"+intf.getName());
                        }

                    }
                }
            }
            broadcastAddress = InetAddress.getByAddress(quads);
            return broadcastAddress;

        } catch (SocketException ex1) {
            Log.e("svr", ex1.toString());
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return null;

    }

    public String send_ip()
    {
        // The cast requires the application class to be MzServerApp.
        MzServerApp MzApp = (MzServerApp) getApplicationContext();

        String strIP = getLocalIpAddress();

        if(strIP != null && strIP.length() > 0 && m_nPort > 0) {
            String strUUID = ContentTree.GetUUID();

            String strIPInfo = String.format("CONN_NOTIFY,%s:%d,%s,%s",strIP, m_nPort,MzApp.strSysInf,strUUID);
            Log.d("UDP", strIPInfo);
            if (strIPInfo != null) send(strIPInfo);
        }
        mStrIP = strIP;

        return strIP;
    }

    //only need if receiving messages
    //////////////////////receiving part, using by threads//////////////////////////////////////////////////////////////////////////
    private void receiveMessage() throws IOException{
        DatagramPacket packet = fDatagramPacket;
        fMulticastSocket.receive(packet);
        // The sender is compared with the Wi-Fi DHCP address so that the service's own broadcasts,
        // echoed back, are not passed to the listener.
        if(!packet.getAddress().equals(getMyAddress())) {
            String result = new String(packet.getData(), packet.getOffset(), packet.getLength(), "UTF-8");
            if (fListener != null) fListener.onReceived(result);
        }
    }

    private  InetAddress getBroadcastAddress() throws IOException {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // handle null somehow

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    private  InetAddress getMyAddress() throws IOException {
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifiManager.getDhcpInfo();
        // handle null somehow

        int nIp = dhcp.ipAddress;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((nIp >> k * 8) & 0xFF);
        return InetAddress.getByAddress(quads);
    }

    ////////////////////sending part, using by the thread/////////////////////////////////////////////
    private class SendMessageTask extends AsyncTask<DatagramPacket,Void, Void>{
        @Override
        protected Void doInBackground(DatagramPacket... aDatagramPackets) {
            try {
                for(DatagramPacket aPacket:aDatagramPackets)
                {
                if(fMulticastSocket!=null && aPacket!=null && aPacket.getLength()>0)
                    fMulticastSocket.send(aPacket);}
            } catch (IOException e) {
                Log.d("fMulticast", e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    public final class MulticastBinder extends Binder{

        public UDPBroadcast getService(){
            return UDPBroadcast.this;
        }
    };

}
