package com.brilarex.myzik_arkas;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.List;
import java.util.StringTokenizer;

public class MzServerApp extends Application {

	//서비스에서 수신받은 값을 관리하기 위해 사용

	// AIDL 로 받을 값 정의
	private static final int GetFVer				= 0;	//펌웨어 버전 표시
	private static final int GetApMac				= 1;	//AP MAC 주소
	private static final int GetDInfo				= 2;	//장치 정보
	private static final int GetMode				= 3;	//TCP/IP Mode
	private static final int GetPort				= 4;	//열린 port
	private static final int GetTModeInfo1			= 5;	//TETHERING INFO 1
	private static final int GetTModeInfo2			= 6;	//TETHERING INFO 2
	private static final int GetTModeInfo3			= 7;	//TETHERING INFO 3
	private static final int GetApMode				= 8;	//현재 WIFI MODE
	private static final int GetApCSSID				= 9;	//AP의 접속된 장치
	private static final int GetApCCnt				= 10;	//AP의 접속된 장치 수
	private static final int GetApSSID				= 11;	//AP의 SSID()
	private static final int GetMSIP				= 20;
	private static final int GetUDPIP				= 12;	//UDP IP정보

	/**
	 * Command codes go to SetCmd and value keys go to GetValue, so they are counted separately.
	 * ParseInfo shares 10 with GetApCCnt, and SetUDPIP shares 11 with GetApSSID, without clashing.
	 */
	private static final int ParseInfo				= 10;	//장치 정보 반영 명령

	// 서비스로 보내는 명령 정의
	private static final int SetTCPActive		= 0;	//활성 명령
	private static final int SetTCPMode			= 1;	//TCP 모드 지정

	private static final int SetTCPNewAPInfo	= 3;	//AP 정보 설정
	private static final int SetTETHER			= 4;	//TETHERING 설정 변경

	private static final int SetFReset			= 9;	//설정 Reset

	private static final int SetTCPUpgrade		= 2;	//Upgrade 하도록 서비스에 명령

	//장치/설정 요청
	private static final int REQ_INFO			= 5;	//장치/설정 요청
	private static final int REQ_APLIST			= 6;	//Wifi List 요청
	private static final int SET_APLIST			= 7;	//Wifi List 설정
	private static final int SET_HOTSPOT		= 8;	//Hotspot 설정 변경

	//기타
	private static final int SetUDPIP			= 11;	//UDP IP 전송 명령


	//*** AIDL 을 사용하여 서비스 동작과 연동하기 위한 변수 선언 *****************************************************
	IBService mIBService = null;	//aidl 서비스 연동을 위한 선언

	public String strSysInf="";		//android 정보
	public String strSysVer="";

	//본 Application 에서 공용으로 사용될 객체
	public static final String strDefSSID	= "myzik_dongle";	//AP 검색용 SSID
	public static final String strDefSSID2	= "jdoe_dongle";	//AP 검색용 SSID
	public static final String strDefSSID3	= "rt3352";	//AP 검색용 SSID
	public static final String strDefSSID4	= "m-fly";	//AP 검색용 SSID

	//장치 정보 동기화 (AIDL 로 수신받은 장치 정보를 메모리에 저장)
	public int mMode		= 0;		//인터넷 공유 장치의 작동모드
	public String mStrSSID	= "";		//연결된 인터넷 공유 장치의 SSID
	public String mStrIP	= "";		//udp용 ip정보
	public String mStrInnerFVer	= "";	//펌웨어 정보를 저장하기 위한 변수

	public int mCntUDPSend  = 0;

	public int menu1Icon = 0;
	public int menu2Icon = 0;
	public int menu3Icon = 0;

	public boolean isEnableEventRecv = true;

	public boolean isPressManualButton = false;

	public void SetEventRecvFlag(Boolean isEnable){
		isEnableEventRecv = isEnable;
	}

	public void SetMenu1Icon(int nType){
		menu1Icon = nType;
	}

	public void SetMenu2Icon(int nType){
		menu2Icon = nType;
	}

	public void SetMenu3Icon(int nType){
		menu3Icon = nType;
	}

	public int GetMenu1Icon(){
		return menu1Icon;
	}

	public int GetMenu2Icon(){
		return menu2Icon;
	}

	public int GetMenu3Icon(){
		return menu3Icon;
	}

	public Boolean GetEventRecvFlag(){
		return isEnableEventRecv;
	}

	//전역적인 ScanResult 참조 데이터
	private ScanResult mLastScanResult = null;

	public void SetLastScanResult(ScanResult LastScanResult){
		mLastScanResult = LastScanResult;
	}

	public ScanResult GetLastScanResult(){
		return mLastScanResult;
	}

	//직전에 전송된 SSID
	private String mStrLastSSID = "";

	public void SetLastSSID(String strSSID){mStrLastSSID = strSSID;}

	public String GetLastSSID(){return mStrLastSSID;}

	//*** Wifi 연결 정보를 취득하는 메서드 *****************************************************
	//현재 접속되어 있는 SSID 반환, 연결되어 있지 않다면 blank 반환
	public String GetSSID(){
		String strRes = "";

		if(isWifiConnected()) {
			//SSID 취합
			WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				strRes = wifiInfo.getSSID();
				try {
					// getSSID wraps UTF-8 names in quotes, so "\"myzik_dongle\"" becomes
					// myzik_dongle and can be compared with the constants.
					strRes = strRes.replace("\"", "");
				}
				catch (NullPointerException e){e.printStackTrace();}

				if (strRes == null) strRes = "";
			}
		}

		return strRes;
	}

	//해당 SSID 가 검색 대상인지 검사
	public boolean CheckSSID(String strSSID){
		// The input is lowercased against the lowercase constants, so "MYZIK_DONGLE" matches. A
		// null SSID throws here.
		strSSID = strSSID.toLowerCase();
		boolean res = false;

		if(strSSID.compareTo(strDefSSID) == 0) res = true;
		else if(strSSID.compareTo(strDefSSID2) == 0) res = true;
		else if(strSSID.compareTo(strDefSSID3) == 0) res = true;
		else if(strSSID.compareTo(strDefSSID4) == 0) res = true;

		return res;
	}

	//*** Wifi 상태 정보를 취득하는 메서드 *****************************************************
	//현재 연결된 wifi의 연결 여부 반환
	public boolean isWifiConnected(){
		boolean bResult = true;
		
		// When Wi-Fi is off, this re-reads the disabled state and so returns false.
		if(!isWifiEnable()) bResult = isWifiEnable();
		else{
			
			ConnectivityManager connMgr	= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connMgr != null) {
				NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
				if (activeNetworkInfo != null) {
					if (activeNetworkInfo.isAvailable()) {
						if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							NetworkInfo.State wifiState = activeNetworkInfo.getState();
		
							// CONNECTING counts as connected, so callers may see true before an
							// address is assigned.
							if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) bResult = true;
							else bResult = false;
						} else bResult = false;
					} else bResult = false;
				} else bResult = false;
			} else bResult = false;
		}
		return bResult;
	}
	
	//wifi 활성화 여부
	public boolean isWifiEnable(){
		return ((WifiManager)getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
	}

	
	

	//*********************************
	//Service 에서 값을 수신
	//*********************************
	
	//펌웨어 버전 수신 반환
	public String GetFVer(){
		String result="";
		
		// Mode 0 means no device mode is set. Getters then skip the service and return a
		// placeholder. GetFVer also returns "none" when the service is unbound, while the other
		// getters return "".
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result =  mIBService.GetValue(GetFVer);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
			else result = "none";
		}
		
		return result;
	}
	
	//Ap Mac 수신 반환
	public String GetApMac(){
		String result="";
		
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetApMac);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//Ap Connect Mode 수신 반환
	public String GetApMode(){
		String result="";
		
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetApMode);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//Ap Client SSID 수신 반환
	public String GetApCSSID(){
		String result="";
		
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetApCSSID);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//Ap Client 수 수신 반환
	public String GetApCCnt(){
		String result="";
		
		// The count getter returns "0" rather than "none", so it stays numeric when no mode is
		// set.
		if(mMode == 0) result = "0";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetApCCnt);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//Ap SSID 수신 반환
	public String GetApSSID(){
		String result="";
		
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetApSSID);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//장치 정보 수신 반환
	public String GetDInfo(){
		String result = "";
		
		if(mMode ==0) result = "none";
		else{
			if(mIBService != null){
				try { result = mIBService.GetValue(GetDInfo);}
				catch (RemoteException e) {
					e.printStackTrace();}
			}
		}
		
		return result;
	}
	
	//TETHER INFO 1 수신 반환
	public String GetTModeInfo1(){
		String result = "";
		
		if(mIBService != null){
			try { result = mIBService.GetValue(GetTModeInfo1);}
			catch (RemoteException e) {
				e.printStackTrace();}
		}
		
		return result;
	}
	
	//TETHER INFO 수신 반환
	public String GetTModeInfo(){
		String result = "";
		if(mIBService != null){
			try {
				//테더링 종료 상태라면...
				if(GetTModeInfo1().compareTo("EXIT") == 0){
					result = mIBService.GetValue(GetTModeInfo1)+"/" + mIBService.GetValue(GetTModeInfo2);
				}
				//그 외의 상태라면...
				else{
					result = mIBService.GetValue(GetTModeInfo1)+"/" + mIBService.GetValue(GetTModeInfo2) + "/" +mIBService.GetValue(GetTModeInfo3);
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();}
		}
		return result;
	}

	//현재 무선 장치의 Mode 값 수신 반환
	public int GetMode() {

		int result=0;

		if(mIBService != null){
			// This returns 0 when the service is unbound. A non-numeric reply throws
			// NumberFormatException, which the RemoteException handler does not catch.
			try { result = Integer.valueOf(mIBService.GetValue(GetMode));} //Service.GetValue
			catch (RemoteException e) {
				e.printStackTrace();}
		}

		return result;
	}
	
	
	//***** AIDL 로 값 설정 전송 *************
	//활성 명령 전송
	public void SetActive(){
		if(mIBService != null) {
			try { 
				mIBService.SetCmd(SetTCPActive, "");	//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}

	//문자열에 대한 언어 변환
	public String LocalString(String val)  {
		byte[] b;   
		String s = null;
		// Null input returns null. A UTF-8 decode failure falls back to EUC-KR, and only an
		// unsupported charset name returns null.
		if( val == null) return s;

		try {
			// Every char below 256 maps back to its original byte in 8859_1, so this recovers the
			// raw bytes that were read as Latin-1.
			b = val.getBytes("8859_1");    //ISO8859_1 바이트로 변환
			//UTF-8 를 먼저 시도
			Charset UTF8 = Charset.forName("UTF-8");
			// A decoder from newDecoder reports malformed input instead of replacing it, so
			// invalid UTF-8 throws and reaches the EUC-KR branch.
			CharsetDecoder decoder = UTF8.newDecoder();

			try {
				CharBuffer r = decoder.decode(ByteBuffer.wrap(b));   
				s = r.toString();
			}
			//만일 UTF-8 로 복호에 실패한다면(캐릭터 오류...), EUC-KR 를 시도
			catch (CharacterCodingException ex) {
				s = new String (b,  "EUC-KR" );
			} 
			return s;  
		} 
		catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
			return null;
		}
	}
	
	//***** AIDL 로 값 설정 전송 *************
	//장치이름을 설정
	public void setFriendlyName(String strFriendlyName){
	}
	
	// ******** 장치 정보 동기화를 위한 명령 전송 *****
	public void Req_Info(){
		if(mIBService != null) {
			try { 
				mIBService.SetCmd(REQ_INFO, "");								//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}
	
	//Wifi 리스트를 요청(명령 전송만)
	public void Req_ApList(){
		if(mIBService != null) {
			try { 
				mIBService.SetCmd(REQ_APLIST, "");								//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}

	//Wifi 리스트를 설정하도록 명령(명령 전송만)
	public void Set_ApList(String strParam){
		if(mIBService != null) {
			try { 
				mIBService.SetCmd(SET_APLIST, strParam);								//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}
	
	//HOTSPOT 설정의 변경 명령(명령 전송만)
	public void Set_Hotspot(String strParam){
		if(mIBService != null) {
			try { 
				mIBService.SetCmd(SET_HOTSPOT, strParam);						//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}

	//새 AP 정보를 서비스에 전송
	public void SetTCPNewAPInfo(String strInfo){
		if(mIBService != null) {
			try {
				mIBService.SetCmd(SetTCPNewAPInfo, strInfo);               	//Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}

	//테더링 설정 메서드
	//테더링을 켤 것인지 끌 것 인지 여부 , 암호, 이름, 패스워드
	public void SetTETHER(boolean  bOnOff, String encType, String szSSID, String szPwd) {
		try {
			if (mIBService != null) {
				String sendCmd = "ENTER";

				if (!bOnOff) sendCmd = "EXIT";

				//AP 작동 모드로...
				if (bOnOff) sendCmd = String.format("%s,%s,%s,%s", sendCmd, encType, szSSID, szPwd);
				else sendCmd = String.format("%s,%s", sendCmd, encType);
				Log.d("setteher01", bOnOff ? "ENTER" : "EXIT");

				mIBService.SetCmd(SetTETHER, sendCmd);																				//Service.SetCmd

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	//최초 설정
	//장치로 셋팅값을 보내고 초기화를 요청(명령 전송만)
	public void SetFReset(String strPw){
		if(mIBService != null) {
			try {
				mIBService.SetCmd(SetFReset, strPw);                                     //Service.SetCmd

			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}
	
	//동기화 중...
	//장치의 최신 정보를 반영한다(명령 전송만)
	public void ParseInfo(){
		if(mIBService != null) {
			try {
				mIBService.SetCmd(ParseInfo, "");                                        //Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}
	
	//업그레이드를 실제 장치로 전송
	public void SetUpgrade(String strPath){
		if(mIBService != null) {
			try {
				mIBService.SetCmd(SetTCPUpgrade, strPath);                               //Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}
	
	//모드 변경(명령 전송만)
	public void SetMode(int nMode){
		if(mIBService != null) {
			try {
				// The mode travels as a decimal string, so 3 is sent as "3".
				mIBService.SetCmd(SetTCPMode, Integer.valueOf(nMode).toString());                                    //Service.SetCmd
			} catch (RemoteException e) {	e.printStackTrace(); }
		}
	}

	//현재 플레이어(장치)의 Local IP 정보를 반환
	public String GetUDPIP(){
		String result = "";
		
		if(mIBService != null){
			try {
				result = mIBService.GetValue(GetUDPIP);											//Service.GetValue
				// mStrIP is updated only after a successful call, so a RemoteException keeps the
				// previous address.
				mStrIP = result;
			} catch (RemoteException e) {
				e.printStackTrace();
			}			
		}
		return result;
	}

	//UDP 명령 전송
	public void SendUDPIP(){
		if(mIBService != null){
			try {
				//20번만 강제로 보내고...
				if(mCntUDPSend < 20)
				{
					try{
						mIBService.SetCmd(SetUDPIP, "");                //Service.SetCmd
						mCntUDPSend++;
					}
					catch (NullPointerException e){e.printStackTrace();}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public String GetAndroidVer(){
		String res = "x";

		if(strSysVer.length() > 0)
		{
			String strTmp = "";

			Log.d("ddver", strSysVer);

			try {
				strTmp = new String(strSysVer.getBytes(),"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			StringTokenizer stok = new StringTokenizer(strTmp, ".", false);
			int  i = 0;
			// The array is sized to the string length, which is always at least the number of
			// dot-separated tokens. For "2.3.6" that is 5 slots, holding "2", "3" and "6".
			String[] strVer = new String[strSysVer.length()];
			while(stok.hasMoreTokens()){
				strVer[i] = stok.nextToken();
				i++;
			}

			// Slots with no token stay null. A two-part version such as "4.0" logs "4 0 null".
			Log.d("ddver", String.format("%s %s %s",strVer[0], strVer[1], strVer[2]));

			// 4.x
			if(Integer.valueOf(strVer[0]) == 4){
				res = "ics";
			}
			// 3.x
			else if(Integer.valueOf(strVer[0]) == 3){
				res = "hc";
			}
			// 2.x
			else if(Integer.valueOf(strVer[0]) == 2){
				// 2.3.x (ginger bread)
				if(Integer.valueOf(strVer[1]) == 3)
				{
					res = "gb";
					if(strVer[2] == null || Integer.valueOf(strVer[2]) < 6)
					{
						res = "gb_old";
					}
				}
				// 2.2 (Froyo)
				else if(Integer.valueOf(strVer[1]) == 2)
				{
					res = "fy";
				}
				//etc
				else if(Integer.valueOf(strVer[1]) < 2)
				{
					res = "etc";
				}
			}
		}

		return  res;
	}

	public boolean ConnectWiFi(){
		boolean res = false;

		//wifi 가 켜져 있다면...
		if(isWifiEnable()){

			// Check if access point is available
			WifiManager mwifi = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			List<?> Aplist = mwifi.getScanResults();

			ScanResult ap = null;
			// If nothing matches, ap is left at the last scanned entry, which is why the check
			// below tests CheckSSID again.
			for (int i = 0; i < Aplist.size(); i++)
			{
				ap = (ScanResult)Aplist.get(i);

				if (CheckSSID(ap.SSID))
					break;
			}

			//MediaDongle 장치를 신규 SSID 검사를 통해 찾아냈으면...
			if (Aplist.size() > 0 && CheckSSID(ap.SSID))
			{
				// Connect to access point
				WifiConfiguration wfc = new WifiConfiguration();
				// WifiConfiguration expects the SSID and the passphrase of an ASCII network
				// wrapped in double quotes.
				wfc.SSID = "\"" + ap.SSID + "\"";
				wfc.hiddenSSID = false;
				wfc.status = WifiConfiguration.Status.DISABLED;
				wfc.priority = 1;

				wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

				wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);

				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

				//무조건 12345678
				wfc.preSharedKey  = "\"".concat("12345678").concat("\"");

				// addNetwork returns -1 when the configuration is refused, so nothing is saved or
				// enabled in that case.
				int networkID = mwifi.addNetwork(wfc);
				if (networkID != -1)
				{
					mwifi.saveConfiguration();

					// Passing true disables the other configured networks, so the device is tried
					// first.
					boolean bEnableNetwork = mwifi.enableNetwork(networkID, true);
					if (!bEnableNetwork) Log.d("wf", "Can't connect MediaDongle!! [2]");
					else
					{
						res = true;
						//연결 해제에 성공하면 재연결
						if(mwifi.disconnect()) mwifi.reconnect();

						Log.d("wf", "connected MediaDongle!!");
					}
				}
				else Log.d("wf", "Can't connect MediaDongle!!");
			}
		}
		
		return res;
	}

	public String getStrWifiIP() throws IOException {

		 String ipString = null;
	        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	        
	        DhcpInfo dhcp = wifiManager.getDhcpInfo();
	        int nIp = dhcp.ipAddress;
	        byte[] quads = new byte[4];
	        
	        for ( int k = 0; k < 4; k++ )
	         quads[k] = (byte) ((nIp >> k * 8) & 0xFF);
	        
	        InetAddress allByAddress = InetAddress.getByAddress(quads);
			ipString = allByAddress.getHostAddress().toString();
	        
	        return ipString;
	}

	public void SetNewAPInfo(String string) {

	}

	public void ShowMsg(String strMsg, int nType)
	{
		Context context = getApplicationContext();

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.ltoast, null, false);

		TextView text = (TextView) layout.findViewById(R.id.toast_text);
		text.setText(strMsg);

		// 50 px is taken off the screen height before the offset is scaled.
		int nPxY = context.getResources().getDisplayMetrics().heightPixels - 50;

		if(nType == 1)
		nPxY += 101;

		// The toast is placed at 70% of the adjusted height. With a height of 1280, that is
		// 1230/10*7 = 861. With nType 1 it is 1331/10*7, which truncates to 931.
		int fPy = (int)(nPxY / 10.0F  * 7);

		Toast toast = new Toast(context);
		toast.setGravity(Gravity.TOP, 0, fPy );

		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	public void ShowNFMsg(String strTitle, String strMsg, int nType)
	{
		final Context fcontext = getApplicationContext();
		LayoutInflater fin = (LayoutInflater)fcontext.getSystemService(LAYOUT_INFLATER_SERVICE);
		View flayout = fin.inflate(R.layout.nftoast, null, false);

		TextView ftitle = (TextView) flayout.findViewById(R.id.nft_tv01);
		TextView fmessage = (TextView) flayout.findViewById(R.id.nft_tv02);
		Button b_close = (Button) flayout.findViewById(R.id.ntf_b_close);

		ftitle.setText(strTitle);
		fmessage.setText(strMsg);

		final Toast ftoast = new Toast(fcontext);
		ftoast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		ftoast.setDuration(Toast.LENGTH_SHORT);

		b_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ftoast.cancel();
			}
		});

		ftoast.setView(flayout);
		ftoast.show();
		// The handler is bound to the calling thread's Looper, so this must run on a thread that
		// has one, such as the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ftoast.cancel();
			}
		}, 500);

	}
}
