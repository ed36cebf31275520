/*
 * Shows a splash screen for a fixed delay, then tries to join a remembered Wi-Fi network and opens
 * either a setup wizard or a list screen. The screen can also show a stored ad image that opens a
 * web page when tapped. onCreate starts a Wi-Fi scan first, so ConnectToLastSSID, run later from
 * the delayed handler, can read the results. Settings come from the private "Conf" preferences:
 * vid enables the ad, wiz picks the next screen and lssid names the network to join.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class SplashActivity extends Activity{
	
    WifiManager 		mainWifi = null;
    final String 	DL_Path = "/Download/";
	/**
	 * Back is ignored, so the splash cannot be dismissed before the handler picks the next screen.
	 */
	@Override
	public void onBackPressed() {
	
	}
	/**
	 * A vid of 0, which is also the default when unset, means no ad image, no click handler and
	 * the shorter delay.
	 */
	int GetVID(){
		SharedPreferences pref = getSharedPreferences("Conf", MODE_PRIVATE);
		
		return pref.getInt("vid", 0);
	}
	String GetADURL(){
		SharedPreferences pref = getSharedPreferences("Conf", MODE_PRIVATE);
		
		return pref.getString("adurl", "http://www.vendor.example");
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// 초기화 
		mainWifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// The scan is started here so its results can be available when ConnectToLastSSID reads
		// them after the delay.
		mainWifi.startScan();
		
		// if ad exist display
		
		
		if( GetVID() != 0 ) // ver > 0
		{
			String path = getFilesDir().getAbsolutePath() + File.separator;
			String strFName = "ad.png";
			File f = new File(path, strFName);	// 해당 경로에 있는 파일의 이름
			ImageView ImgAd = (ImageView) findViewById(R.id.splash_img);		// 이미지 띄우는 곳
			// 파일 있느지 확인
			if (f.exists()) {
				Bitmap bm;
				
				bm = BitmapFactory.decodeFile(path+strFName);
				
				if( bm != null )	{
					Log.d("mzad", "decode");
					ImgAd.setImageBitmap(bm);
				}
				else{
					Log.d("mzad", "BM null");
				}
			} else {
				//not found
				Log.d("mzad", "File not found");
			}
			ImgAd.setOnClickListener( new View.OnClickListener() {
			public void onClick(View v) {
				// vid is read again at click time, so its value then decides whether the page
				// opens.
				if( GetVID() != 0 ) // ver > 0
				{
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
				    	i.setData(Uri.parse(GetADURL()));
				    	startActivity(i); 
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}

			}
			});
			
		}
		
		initialize();
		}
		
	
	public String getstrDLPath()
	{
		// Download folder under the external storage root, built from DL_Path, which has slashes
		// on both sides.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + DL_Path;
	}
	public String GetDataDir()
	{
		PackageManager m = getPackageManager();
		String strPName = getPackageName();

		String strDataDir = "";
		try {
		    PackageInfo p = m.getPackageInfo(strPName, 0);

		    strDataDir = p.applicationInfo.dataDir;
		} catch (PackageManager.NameNotFoundException e) {
		    Log.w("yourtag", "Error Package name not found ", e);
		}	
		// Empty string when the package lookup fails.
		return strDataDir;
	} 
	
	
	/**
	 * Copies the remote image in 1 KB chunks to ad.png in the external download folder and returns
	 * the full path, or null on any failure. It does network I/O on the calling thread, which
	 * Android does not allow on the main thread.
	 */
	public String getDownloadFromUrl() {   
		String strDataPath= null;
		InputStream input = null;
		FileOutputStream output = null;
		     try {                   
		          URL url = new URL("http://203.0.113.14:40000/ad.png");
		          strDataPath = getstrDLPath();
		          String strFName = "ad.png";
		          File fDir = new File(strDataPath);
		          
		          if( !fDir.isDirectory() ){
		        	         		
		              fDir.mkdir(); // mkdir() can only create a new folder location. while mkdirs() create new folder locations as well as necessary but nonexistent parent folders.
		          }  
		          input = new BufferedInputStream(url.openStream(), 8192);
		          output = new FileOutputStream(strDataPath + File.separator +  strFName);
		          
		          byte data[] = new byte[1024];
		          int count;
		          while ((count = input.read(data)) != -1) {
		              output.write(data,0,count);
		          }
		          
		          output.flush();
		          output.close();
		          input.close();
		          
		          return strDataPath + File.separator +  strFName;
		     } 
		     catch (Exception e) {
		    	Log.e("dn", " error : " + e);
		     }
		     finally {
		    	// Closing again here covers the error path; exceptions from closing are ignored,
		    	// so a second close after success does no harm.
		    	try { if (output != null) output.close(); } catch (Exception e) {}
		    	try { if (input != null) input.close(); } catch (Exception e) {}
		     }
			return null;
		     
		}

	Boolean GetWizConf(){
		SharedPreferences pref = getSharedPreferences("Conf", MODE_PRIVATE);
		
		return pref.getBoolean("wiz", true);
	}
	
	String GetLastSSIDConf(){
		SharedPreferences pref = getSharedPreferences("Conf", MODE_PRIVATE);
		
		return pref.getString("lssid", "JJak");
	}
	
	private void initialize() {

	    // Created on onCreate's thread, so messages run on the main thread. It joins the last
	    // SSID, closes the splash and starts the wizard when wiz is true, otherwise the list.
	    Handler handler = new Handler() {  

	       public void handleMessage(Message msg) {
		    	Boolean isUseWiz = GetWizConf();

		    	if( isUseWiz == false){
			    	ConnectToLastSSID();
		    	}
		    	ConnectToLastSSID();
		    	
	          finish();
	          if( isUseWiz )
	        	  startActivity(new Intent(SplashActivity.this, Step1_Activity.class));
	          else
	        	  startActivity(new Intent(SplashActivity.this, List_Activity.class));
	       }
	    };
	    int nDelay = 3000;
	    // Example: vid 0 with wiz true waits 3000 ms, while a nonzero vid or wiz false waits 5000
	    // ms.
	    if( GetVID() != 0 || !GetWizConf() )
	    	nDelay = 5000;
	    
	    handler.sendEmptyMessageDelayed(0, nDelay); // 3 or 5 second delay
	 }
	
	// connect to ssid
	public void ConnectToLastSSID()
	{
		try {
			// Uses whatever results the scan started in onCreate produced; with no results, no
			// connection is attempted.
			List <ScanResult>wifiList = mainWifi.getScanResults();

			if( wifiList != null )
			{
				MzServerApp MzApp = (MzServerApp )getApplicationContext();
				
				String strLastSSID = GetLastSSIDConf();
				// 이미 가입된 SSID 패스
				if( MzApp == null || MzApp.GetSSID().compareTo(strLastSSID) == 0 ){
			    	return;
				}
				 
				for( int i = 0; i < wifiList.size(); i++ )
				{
					// Every scan entry with a matching SSID triggers a connect through the Wi-Fi
					// helper, using the security type detected for that entry.
					if( wifiList.get(i).SSID.compareTo(strLastSSID)==0 )
					{
						String security = Wifi.ConfigSec.getScanResultSecurity(wifiList.get(i));
						WifiConfiguration config = Wifi.getWifiConfiguration(mainWifi, wifiList.get(i), security);
						Wifi.connectToConfiguredNetwork(getApplicationContext(), mainWifi, config, false);
					}	
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}	
}
