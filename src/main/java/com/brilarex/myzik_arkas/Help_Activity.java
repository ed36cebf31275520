/*
 * Shows the help screen: buttons that open an app store page, a manual, two web pages and a help
 * folder, the installed version, a checkbox for the stored "wiz" flag, and a hidden dialog for
 * test settings that opens when the title is tapped five times. onCreate sets the layout and calls
 * onInit, and onResume calls onInit again, so views are looked up and listeners rebound on every
 * resume. All settings live in the private "Conf" SharedPreferences and are read and written
 * through small getter and updater pairs. The AP mode reported by the application object decides
 * whether the link buttons are enabled. onDestroy strips drawables and views and empties the cache
 * directory.
 */
package com.brilarex.myzik_arkas;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

import java.io.File;
import java.util.regex.Pattern;

public class Help_Activity extends Activity  
{
	/**
	 * Vibrator used for 50 ms tap feedback on the link buttons; onInit fetches it again on each
	 * call.
	 */
	Vibrator mVib = null;
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Application object cast in onInit; it supplies the AP mode that enables or disables the
     * buttons.
     */
    private MzServerApp MzApp;
	/**
	 * Filled from the package versionName in onInit and shown with a "v" prefix.
	 */
	private String strVer = null;
	private ScrollView sv = null;
	private ImageButton butUpdate = null;
	private ImageButton butManual = null;
	private ImageButton butURL = null;
	private ImageButton butURL2 = null;
	private ImageButton butHelpFolder = null;
	private ImageView iv_back = null;
	private CheckBox ChkSetWizOn = null;
	private TextView tvTitle = null;
	/**
	 * Counts title taps since the last onInit or dialog close; the test dialog opens on exactly
	 * the fifth tap.
	 */
	private int nTitleTaps = 0;	

    /**
     * Runs the ActivitySwitcher entry animation on the help container, with a finish callback that
     * does nothing.
     */
    private void animatedStartActivity() {
        Intent newActivity = new Intent(getApplicationContext(), Help_Activity.class);

        newActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        ActivitySwitcher.animationIn(findViewById(R.id.help_container), getWindowManager(), new ActivitySwitcher.AnimationFinishedListener() {
            @Override
            public void onAnimationFinished() {
            }
        });
    }	
	public void onCreate(Bundle savedInstanceState)  
    {  
        super.onCreate(savedInstanceState);  
        // Locks the screen to portrait before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.help);
        
        // Must follow setContentView, because onInit finds every view by id in this layout.
        onInit(getApplicationContext());
    }
    
    @Override
    public void onBackPressed()
    {
    	Intent iback = new Intent(this, List_Activity.class);
    	// CLEAR_TOP reuses a List_Activity already in the task and removes the activities above
    	// it; finish then closes this screen as well.
    	iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	startActivity(iback);
    	finish();        
    }    

    /**
     * Logs in a market session and queues a query by package name for up to 10 entries starting at
     * index 0. Nothing is sent until flush; the callback then logs the result count and each
     * title. Any exception is logged and dropped.
     */
    private void GetMVer()
    {
        try {
                 MarketSession session = new MarketSession();
                 session.login("market.user@mail.example", "MARKET_PASSWORD_PLACEHOLDER");
                 String query = "pname:<com.brilarex.myzik_arkas>";
                 Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder().setQuery(query).setStartIndex(0).setEntriesCount(10).setWithExtendedInfo(true).build();
                 session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
                 	
					@Override
					public void onResult(Market.ResponseContext context, Market.AppsResponse response) {
						Log.d("mz", "-------------Market--------------" + Integer.valueOf(response.getAppList().size()).toString());
						for(int i=0; i< response.getAppList().size(); i++)
						{
							Log.d("mz", response.getApp(i).getTitle());
						}
					}
                 	 
                 });

                 session.flush();
        } 
        catch (Exception e) 
        {
        	Log.d("mz", "getMVer Fail");
                e.printStackTrace();
        }    
    }
    
    /**
     * Returns true when "wiz" was never saved, so the checkbox starts checked on a first run.
     */
    Boolean GetWizConf() 
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);
		return prefs.getBoolean("wiz", true);		
    }       
    
    /**
     * commit writes synchronously, so the value is stored when this returns.
     */
    private void SaveWizConf(Boolean isWizOn)
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putBoolean("wiz", isWizOn);
    	ed.commit();
    }     
    
    /**
     * Returns 0 when no vid was saved; the test dialog shows this value.
     */
    int GetVID() 
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);
        return prefs.getInt("vid", 0);           	       	
    }
    
    public void UpdateVID(int nVID)
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);	    
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt("vid", nVID);	
        ed.commit();	
    }    
    
    /**
     * Stores the test write flag that GetTestWriteMode reads back, which defaults to false.
     */
    public void UpdateTestWriteMode(boolean isEnable)
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);	    
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("test_wmode", isEnable);	
        ed.commit();	
    }    
    
    /**
     * Stores the forced update flag that GetForceUPMode reads back, which defaults to false.
     */
    public void UpdateForceUPMode(boolean isEnable)
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);	    
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean("forceup_mode", isEnable);	
        ed.commit();	
    }    
    
    boolean GetTestWriteMode() 
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);
        return prefs.getBoolean("test_wmode", false);           	       	
    }
    
    boolean GetForceUPMode() 
    {
    	SharedPreferences prefs = getSharedPreferences("Conf", MODE_PRIVATE);
        return prefs.getBoolean("forceup_mode", false);           	       	
    }    
    
	/**
	 * Accepts an edit only when every inserted character is a digit; returning null keeps the
	 * input and returning "" drops it. For example, typing "7" is kept, while pasting "12a" drops
	 * the whole paste. A deletion has an empty source, which fails the pattern, but its empty
	 * replacement removes the characters anyway.
	 */
	protected InputFilter filterNum = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	    {
			Pattern ps = Pattern.compile("^[0-9]+$");
		    if (!ps.matcher(source).matches()) { 
		        return "";
		    }
		    return null;
	    }
	};    
    
    /**
     * Static, and set by onInit; both callers pass the application context.
     */
    static Context mContext = null;
    /**
     * Looks up views, binds all listeners and applies the AP mode state. It runs on both create
     * and resume, so a first start runs it twice; each set...Listener call replaces the listener
     * set before.
     */
    private void onInit(Context context)
    {
    	// A resume starts the tap count over, so the five taps must happen within one visible
    	// session.
    	nTitleTaps = 0;
    	mContext = context;
    	if(MzApp == null)
    		MzApp = (MzServerApp)this.getApplicationContext();
    	
    	mVib = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
    	if(ChkSetWizOn == null)
    		ChkSetWizOn = (CheckBox)findViewById(R.id.help_wiz_on);
    	tvTitle = (TextView)findViewById(R.id.set_textView_Main);
    	// Tapping the title five times opens the test mode dialog
    	tvTitle.setOnClickListener(new View.OnClickListener() {

    		@Override
    		public void onClick(View view) {

    			nTitleTaps++;
    			// Only the fifth tap opens the dialog, and each time it opens it fills the fields
    			// from the stored values.
    			if( nTitleTaps == 5 )
                {					
        			LayoutInflater vi = LayoutInflater.from(mContext);
        			final View vSSIDLayout = vi.inflate(R.layout.set_testmode_dialog, null);
        			final EditText edvid = (EditText)vSSIDLayout.findViewById(R.id.editText_tma_vid);
        			CheckBox chkWMode = (CheckBox)vSSIDLayout.findViewById(R.id.check_tma_writeable);
        			CheckBox chkFFWUPMode = (CheckBox)vSSIDLayout.findViewById(R.id.check_tma_forcefwup);
        			int nVid = GetVID();
        			edvid.setText(Integer.valueOf(nVid).toString());
        			chkWMode.setChecked(GetTestWriteMode());
        			chkFFWUPMode.setChecked(GetForceUPMode());
                        
    				// The negative button carries the save label and saves; the positive button
    				// carries the cancel label and discards.
    				AlertDialog.Builder tmodebuilder = new AlertDialog.Builder(Help_Activity.this).setView(vSSIDLayout).setNegativeButton(getResources().getString(R.string.si_save), new DialogInterface.OnClickListener() {

    					@Override
    					public void onClick(DialogInterface dialog, int which) {
    						// chkWMode and chkFFWUPMode above are not final and cannot be captured
    						// here, so the handler finds the views again in the captured layout.
    						EditText edvid = (EditText)vSSIDLayout.findViewById(R.id.editText_tma_vid);
	    				    CheckBox chkWMode = (CheckBox)vSSIDLayout.findViewById(R.id.check_tma_writeable);
	    				    CheckBox chkFFWUPMode = (CheckBox)vSSIDLayout.findViewById(R.id.check_tma_forcefwup);
	    				    // An empty field or a number too long for an int keeps the saved vid.
	    				    try {
	    				    	UpdateVID(Integer.valueOf(edvid.getText().toString()));
	    				    } catch (NumberFormatException e) {
	    				    	e.printStackTrace();
	    				    }
	    				    // Both flags are written on every save, even when they did not change.
	    				    if(chkWMode.isChecked())
	    				    {
	    				    	UpdateTestWriteMode(true);
	    				    }
	    				    else
	    				    {
	    				    	UpdateTestWriteMode(false);
	    				    }
	    				        
	    				    if(chkFFWUPMode.isChecked())
	    				    {
	    				    	UpdateForceUPMode(true);
	    				    }
	    				    else
	    				    {
	    				    	UpdateForceUPMode(false);
	    				    }
	    				    nTitleTaps = 0;
	    				    dialog.dismiss();
    					}
    				}).setPositiveButton( getResources().getString(R.string.si_cancel), new DialogInterface.OnClickListener() {

    	    			@Override
    	    			public void onClick(DialogInterface dialog, int which) {
    	    				nTitleTaps = 0;
    	    				dialog.dismiss();
    	    			}
    		     	});  				        
    				AlertDialog TModeDialog = tmodebuilder.create();
    				// Not cancelable, so Back or an outside tap cannot close the dialog. Only Save
    				// or Cancel close it, and both reset nTitleTaps to 0; otherwise the counter
    				// would stay above 5 and further taps would never reopen it.
    				TModeDialog.setCancelable(false);
    				TModeDialog.show();
	    			// The digit filter is attached after the text is prefilled, so it checks only
	    			// what the user types later.
	    			EditText edvid2 = (EditText)vSSIDLayout.findViewById(R.id.editText_tma_vid);
	    			edvid2.setFilters(new InputFilter[]{filterNum});                    					
                }                   
    			
    		}
    	});  
    	
    	// setChecked runs before this call's listener is attached; on a repeat onInit, the earlier
    	// listener may write the same stored value back.
    	ChkSetWizOn.setChecked(GetWizConf());
    	ChkSetWizOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	SaveWizConf(isChecked);
            }
        });
    	
    	if(sv == null)
    		sv = (ScrollView)findViewById(R.id.sv02);
		
    	if(iv_back == null)
    		iv_back = (ImageView)findViewById(R.id.help_iv_back);
    	iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	onBackPressed();
			}
		});
    	
		butUpdate = (ImageButton)findViewById(R.id.help_imageButton_update);
		butManual = (ImageButton)findViewById(R.id.help_imageButton_manual);
		butURL = (ImageButton)findViewById(R.id.help_imageButton_url);
		butURL2 = (ImageButton)findViewById(R.id.help_imageButton_url2);
		butHelpFolder = (ImageButton)findViewById(R.id.help_imageButton_helpfolder);
		butUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String strTest = getPackageManager().getInstallerPackageName("com.brilarex.myzik_arkas");
				if(strTest != null && strTest.length() > 0)
				{
					//GooglePlay
					intent.setData(Uri.parse("market://details?id=" + getPackageName()));
					
				}							
				else
				{					
					//Samsung App
					intent.setData(Uri.parse("samsungapps://ProductDetail/" + getPackageName()));
				}					
                // A device without an app for the chosen scheme throws ActivityNotFoundException,
                // which is caught here, so the tap does nothing.
                try {
                  startActivity(intent);
                } catch (ActivityNotFoundException e) {
                  e.printStackTrace();
                }
			}
		});
		
		// Shows the version string, which is set below from the package info.
		TextView txtVer1 = (TextView)findViewById(R.id.help_textView_ver1_1);
		
		butURL.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Gives short haptic feedback, then opens the web address stored in the string
				// resource in a viewer app.
				mVib.vibrate(50);
				Uri uri = Uri.parse(getResources().getString(R.string.help_url));

				Intent intent = new Intent(Intent.ACTION_VIEW, uri);

				startActivity(intent);				
             }
		});			
			
		
		butURL2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				Uri uri = Uri.parse(getResources().getString(R.string.help_url2));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);				
             }
		});	
		
		
		butHelpFolder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				Uri uri = Uri.parse(getResources().getString(R.string.help_url_folder));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);				
             }
		});			
		
		
		butManual.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				Uri uri = Uri.parse(getResources().getString(R.string.help_url_manual));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);				
             }
		});	
		
		
        PackageInfo i;
		try {
			// Reads this package's own info; flags 0 are enough to get versionName.
			i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			strVer = i.versionName;
			
		} catch (PackageManager.NameNotFoundException e1) {
		}
		
       if(strVer.length() > 0)
       {
    	   txtVer1.setText("v" + strVer);
       }
       
       
    	//Get Mode
    	String strApMode = MzApp.GetApMode();   
		// Link buttons are live only in "none" or "APCLI" mode; compareTo == 0 is an exact,
		// case-sensitive match.
		if((strApMode.compareTo("none") == 0) || (strApMode.compareTo("APCLI") == 0))
		{
			butUpdate.setEnabled(true);
			butManual.setEnabled(true);
			butURL.setEnabled(true);
			butURL2.setEnabled(true);
			butHelpFolder.setEnabled(true);
			butUpdate.setImageResource(R.drawable.help_update);
			butManual.setImageResource(R.drawable.help_manual);
			butURL.setImageResource(R.drawable.help_url);
			butURL2.setImageResource(R.drawable.help_url2);
			butHelpFolder.setImageResource(R.drawable.help_folder);			
		}		
		else
		{
			// In any other mode, every link button is disabled and shows its grey image, so all
			// five change together.
			butUpdate.setEnabled(false);
			butManual.setEnabled(false);
			butURL.setEnabled(false);
			butURL2.setEnabled(false);
			butHelpFolder.setEnabled(false);
			butUpdate.setImageResource(R.drawable.update_g);
			butManual.setImageResource(R.drawable.bu_jjakguide_g);
			butURL.setImageResource(R.drawable.bu_jjaksite_g);
			butURL2.setImageResource(R.drawable.bu_troubleshooting_g);
			butHelpFolder.setImageResource(R.drawable.bu_howtofolder_g);
		}		
    }
    
	@Override
	protected void onResume()
	{

		super.onResume();
        // Re-runs onInit so that the stored settings and the AP mode are applied again each time
        // the screen returns.
        onInit(this.getApplicationContext());
	}    
    
	@Override
	protected void onDestroy()
	{
        // Views are stripped first while the window still exists, then cache files are deleted,
        // then collection is requested before the superclass teardown.
        recursiveRecycle(this.getWindow().getDecorView());
        clearApplicationCache(null);
        System.gc();
        super.onDestroy();
	}        
    
    /**
     * Walks the view tree depth first, clearing backgrounds and ImageView drawables so that the
     * views no longer hold bitmaps. A null root returns at once.
     */
    @SuppressLint("NewApi") public static void recursiveRecycle(View root) {
        if (root == null)
            return;
        root.setBackgroundDrawable(null);

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup)root;
            int count = group.getChildCount();
            // Children are visited before removeAllViews, because removing them first would leave
            // nothing to recurse into.
            for (int i = 0; i < count; i++) {
            	recursiveRecycle(group.getChildAt(i));
            }

            // AdapterView throws UnsupportedOperationException from removeAllViews, so its
            // children are left attached.
            if (!(root instanceof AdapterView))
                group.removeAllViews();
        }
        if (root instanceof ImageView) {
            ((ImageView)root).setImageDrawable(null);
        }
    }    
    
    /**
     * Deletes every file under dir and its subdirectories; a null dir means the app cache
     * directory. The directories themselves are kept, and any exception stops the walk without
     * being reported.
     */
    private void clearApplicationCache(java.io.File dir){
        if(dir==null)
            dir = getCacheDir();
	    if (dir!=null) 
	    {
	        File[] children = dir.listFiles();
	        try{
	        	for (int i=0;i<children.length;i++)
	              if (children[i].isDirectory())
	                clearApplicationCache(children[i]);
	              else children[i].delete();
	        }
	        catch(Exception e){}
	     }
    }    
    
}
