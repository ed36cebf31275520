/*
 * Runs the playlist screen, which holds two ListViews in a ViewAnimator. One lists music, photo,
 * video and file lists (types 1 to 4), the other lists write folders (type 5), and both are filled
 * from the `playlist` table of mediadongle.sqlite. onInit finds the views, wires the tab and mode
 * buttons and opens the database, and onCreate then builds the adapters on its lists. Each
 * onResume rereads both lists and restores the checked row from the `activate` column; the first
 * one of an instance also imports the phone's MediaStore playlists. Dialogs built by id in
 * onCreateDialog add lists or mark a row active, and "cling.android.Router" broadcasts on the
 * "enus" extra carry both those changes and the tab icon updates. The "Conf" preferences and the
 * static fields nSelected, nSelected4write and m_nMode carry list face, sound setting, selection
 * and mode between calls.
 */
package com.brilarex.myzik_arkas;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * onCreate must call onInit before it creates the adapters, because onInit replaces Items and
 * Items4write and both adapters are built on those lists.
 */
public class List_Activity extends Activity {
	/**
	 * Ids passed to showDialog and handled in onCreateDialog: 1 and 3 confirm activation for the
	 * main and write list, 2 and 4 open the add dialogs.
	 */
	private static final int nMenu_Activate = 1;
	private static final int nMenu_Add = 2;
	private static final int nMenu_wActivate = 3;
	private static final int nMenu_wAdd = 4;

	/**
	 * Values of the `type` column. The code also uses 3 for video, 4 for file lists and 5 for
	 * write folders, without named constants.
	 */
	private static final int nType_Music = 1;
	private static final int nType_Photo = 2;

	/**
	 * Opened by onInit on mediadongle.sqlite and closed in onDestroy; onResume calls onInit again
	 * while it is null.
	 */
	public DatabaseManager mDBManager = null;
	private Function mFunction = null;
	/**
	 * Shared by every read method and dialog handler, each of which overwrites it, so a cursor
	 * must be closed before the next read reuses the field.
	 */
	private Cursor mCursor = null;
	/**
	 * Set to "playlist" by onInit and handed to both adapters; the dialog handlers shadow it with
	 * a local of the same name that holds a member-table name instead.
	 */
	private String strTableName = "";
	private MzServerApp MzApp;
	ListView mlvList;
	ListView mlvList4write;
	TextView mtvText;
	TextView mtvText4write;
	ImageButton mbutAdd;
	ImageButton mbutAdd4write;
	ImageButton mbutWriteMode;
	ImageButton mbutPLMode;
	ImageButton mbutASound;
	Vibrator mVib;
	private CustomPlayListAdapter Adapter;
	private CustomWritePlayListAdapter Adapter4write;
	private ArrayList<CustomPlayListItem> Items;
	private ArrayList<CustomWritePlayListItem> Items4write;
	/**
	 * Lets GetPL import MediaStore playlists only on the first onResume of this instance.
	 */
	private Boolean bRefresh = true;
	private Handler handler;
	Context mContext;

	private RadioGroup rg_pl = null;
	private Spinner spin;
	private ArrayAdapter<?> spinAdapter;

	/**
	 * Position of the active row in the main list, or -1. It is static, so it outlives the
	 * instance; onRead rebuilds it on each resume and the activate dialog reads it.
	 */
	private static int nSelected = -1;
	private static int nSelected4write = -1;
	ViewAnimator viewAnimator = null;
	private TabItem tabItem1 = null;
	private TabItem tabItem2 = null;
	private TabItem tabItem3 = null;
	private TabItem tabItem4 = null;
	private TextView lvf_txt = null;
	private TextView lvf_txt4write = null;
	private View lvfooter = null;
	private View lvfooter4write = null;

	/**
	 * Last mode passed to SetModeIcon; onCreateDialog shows the Wi-Fi info layout instead of the
	 * message naming the list while it is 0.
	 */
	private static int m_nMode = 0;

	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	/**
	 * Stores whether the write-folder face is the one shown, which onCreate reads back through
	 * GetListMode. commit writes synchronously, so the value is saved before the mode buttons call
	 * onResume.
	 */
	public void UpdateListMode(boolean blMode) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = getSharedPreferences("Conf", 0);
		ed = prefs.edit();

		ed.putBoolean("isWList", blMode);
		ed.commit();
	}

	/**
	 * true means the alarm sound is off; the sound button flips this and swaps its own background
	 * to match.
	 */
	public void UpdateASoundMode(boolean blMode) {
		SharedPreferences prefs;
		SharedPreferences.Editor ed;
		prefs = getSharedPreferences("Conf", 0);
		ed = prefs.edit();

		ed.putBoolean("isASoundOff", blMode);
		ed.commit();
	}

	boolean GetASoundMode() {
		SharedPreferences prefs = getSharedPreferences("Conf", 0);
		return prefs.getBoolean("isASoundOff", false);
	}

	boolean GetListMode() {
		SharedPreferences prefs = getSharedPreferences("Conf", 0);
		return prefs.getBoolean("isWList", false);
	}

	/**
	 * When false, which is the default, onInit hides the button that switches to the write-folder
	 * list.
	 */
	boolean GetTestWriteMode() {
		SharedPreferences prefs = getSharedPreferences("Conf", 0);
		return prefs.getBoolean("test_wmode", false);
	}

	private void animatedStartActivity() {
	}

	/**
	 * Shows the shared plain text as a long toast; an intent without EXTRA_TEXT does nothing.
	 */
	void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		if (sharedText != null)
			Toast.makeText(getApplicationContext(), sharedText, Toast.LENGTH_LONG).show();
	}

	void handleSendImage(Intent intent) {
		Uri imageUri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
	}

	void handleSendMultipleImages(Intent intent) {
		ArrayList<Uri> imageUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	/**
	 * Creates <external storage>/<root_directory>/strDirName and a NoScan subfolder in it holding
	 * an empty .nomedia file, which the media scanner takes as a sign to skip that subfolder.
	 * Existing folders are kept, and opening the file in "rw" mode creates it when absent and
	 * leaves it as it is when present.
	 */
	void mk_dir(String strDirName) {
		String strPath = Environment.getExternalStorageDirectory().toString()
				+ File.separator
				+ getResources().getString(R.string.root_directory)
				+ File.separator + strDirName;

		String strSubPath = strPath + File.separator + "NoScan";

		File fNewFolder = new File(strPath);

		if (!fNewFolder.exists()) {
			fNewFolder.mkdirs();
		}

		File fNewSubFolder = new File(strSubPath);

		if (!fNewSubFolder.exists()) {
			fNewSubFolder.mkdirs();
		}

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(strSubPath + File.separator + ".nomedia",
					"rw");

			if (raf == null)
				return;

			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Compares the version from MzApp.GetFVer, which must look like "v1.2.3", part by part with
	 * the dotted MzApp.mStrInnerFVer. When the first is lower, tab 3 gets the animated icon, else
	 * the static one, and the choice is stored with SetMenu3Icon so onCreate can restore it.
	 * tabItem3 must already be found, which is why onInit calls this last.
	 */
	void chk_fver() {
		Log.d("ui2", "1");
		if (MzApp != null) {
			String strCVer = MzApp.GetFVer();
			// An empty or "none" version leaves nothing to compare: the static icon is shown and
			// the stored tab 3 state is left as it was.
			if (strCVer.length() <= 0 || strCVer.compareTo("none") == 0) {
				tabItem3.SetImg(R.drawable.menu03);
				tabItem3.setTag(R.drawable.menu03);
				return;
			}

			int nCver[] = new int[3];
			int nFver[] = new int[3];

			// A string not starting with "v" changes nothing, not even the stored icon state.
			if (strCVer.substring(0, 1).compareTo("v") != 0) {
				return;
			} else {
				// At most three numeric parts are read; missing parts stay 0, so "v1.2" reads as
				// 1.2.0, and the break keeps a fourth part from overrunning the array.
				StringTokenizer stok = new StringTokenizer(
						strCVer.substring(1), ".", false);
				int i = 0;
				while (stok.hasMoreTokens()) {
					nCver[i] = Integer.valueOf(stok.nextToken());
					if (i == 2)
						break;
					i++;
				}
				stok = new StringTokenizer(MzApp.mStrInnerFVer, ".", false);
				i = 0;
				while (stok.hasMoreTokens()) {
					nFver[i] = Integer.valueOf(stok.nextToken());
					if (i == 2)
						break;
					i++;
				}
				// Major, then minor, then patch decide. Example: current v1.2.3 against 1.3.0 has
				// equal majors and 2 < 3, so the icon animates; v1.3.0 against 1.3.0 is not lower
				// and gets the static icon.
				if (nCver[0] < nFver[0]) {
					Log.d("ui2", "2");
					AniMenus03();
					tabItem3.setTag(R.drawable.ani_menu03);
				} else if (nCver[0] == nFver[0] && nCver[1] < nFver[1]) {
					Log.d("ui2", "2");
					AniMenus03();
					tabItem3.setTag(R.drawable.ani_menu03);
				} else if (nCver[0] == nFver[0] && nCver[1] == nFver[1]
						&& nCver[2] < nFver[2]) {
					Log.d("ui2", "2");
					AniMenus03();
					tabItem3.setTag(R.drawable.ani_menu03);
				} else {
					Log.d("ui2", "3");
					tabItem3.SetImg(R.drawable.menu03);
					tabItem3.setTag(R.drawable.menu03);
				}
				// The tag holds the drawable id set just above, so parsing it back tells which
				// branch ran and stores 1 or 0.
				MzApp.SetMenu3Icon(Integer.parseInt(tabItem3.getTag().toString()) == R.drawable.ani_menu03 ? 1 : 0);
			}
		}
	}

	/**
	 * Decides, from system properties read by reflection and from the network operator name,
	 * whether tab 1 opens a Wi-Fi help dialog instead of ApList_Activity; onResume also passes the
	 * result to Step9_Activity as the is_kt extra. If reflection fails, vendor and model stay
	 * empty and no listed model can match.
	 */
	private boolean isKT() {
		String strVendor = "";
		String strModel = "";
		boolean retValue = false;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			strVendor = (String) (get.invoke(c, "ro.product.manufacturer"));
			strModel = (String) (get.invoke(c, "ro.product.model"));
		} catch (Exception e) {

		}

		String[] strKTSECModel = { "SHW-M130K", "SHW-M180K", "SHW-M290K",
				"SHW-M250K", "SHW-M380K", "SHV-E120K", "SHW-M305W",
				"SHV-E160K", "SHV-E140K", "SHW-M340K" };

		String[] strLGModels = { "LG-F240K", "LG-F200K", "LG-F180K", "LG-F160K",
				"LG-F120K", "LG-KU5900", "LG-KU3700", "LG-KU9500", "LG-KH5200" };

		String[] strIMModels = { "IM-A630K", "IM-A710K", "IM-A750K", "IM-A770K",
				"IM-A775C", "IM-T100K", "IM-A810K", "IM-A830K", "IM-A850K",
				"IM-A860K" };

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = null;
		try {
			operatorName = tm.getNetworkOperatorName();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		// The checks run in order. A model holding the marker below after its first character
		// gives false. With no operator name, true needs the vendor named below and a model in
		// strKTSECModel. With the operator named below, any other vendor gives true and that
		// vendor again needs a listed model, and any other operator gives false.
		if (strModel.indexOf("Nexus") > 0) {
			retValue = false;
		} else if (tm.getNetworkOperatorName().length() <= 0) {
			if (strVendor.toLowerCase().compareTo("samsung") != 0) {
				retValue = false;
			} else {

				for (int i = 0; i < strKTSECModel.length; i++) {
					if (strModel.length() > 0
							&& strKTSECModel[i].compareTo(strModel) == 0) {
						retValue = true;
						break;
					}
				}
			}
		} else if (tm.getNetworkOperatorName().toLowerCase()
				.compareTo("olleh") == 0) {
			if (strVendor.toLowerCase().compareTo("samsung") != 0) {
				retValue = true;
			} else {
				for (int i = 0; i < strKTSECModel.length; i++) {
					if (strModel.length() > 0
							&& strKTSECModel[i].compareTo(strModel) == 0) {
						retValue = true;
						break;
					}
				}
			}
		} else {
			retValue = false;
		}

		return retValue;
	}

	/**
	 * Reads ro.build.version.release by reflection and returns true when it is at least 4.1.0.
	 * Example: "4.0.4" gives 4,0,4, the majors match and minor 1 is above 0, so false; "4.4" reads
	 * as 4.4.0 and passes; "5.0" passes on the major alone.
	 */
	boolean chk_osver() {
		String strCVer = "";
		String strMinOsVer = "4.1.0";

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			strCVer = (String) (get.invoke(c, "ro.build.version.release"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A failed reflection leaves the string empty, which counts as below the minimum.
		if (strCVer.length() <= 0 || strCVer.compareTo("none") == 0) {
			return false;
		}

		int nCver[] = new int[3];
		int nMinVer[] = new int[3];

		if (strCVer == null || strCVer.isEmpty()) {
			return false;
		}

		StringTokenizer stok = new StringTokenizer(strCVer, ".", false);
		int i = 0;
		while (stok.hasMoreTokens()) {
			try {
				nCver[i] = Integer.valueOf(stok.nextToken());
			} catch (NumberFormatException e) {
				// Not a plain number: the SDK level decides (4.1 is SDK 16).
				return Version.SDK >= 16;
			}
			if (i == 2)
				break;
			i++;
		}
		stok = new StringTokenizer(strMinOsVer, ".", false);
		i = 0;
		boolean lfStatus = true;
		while (stok.hasMoreTokens()) {
			nMinVer[i] = Integer.valueOf(stok.nextToken());
			if (i == 2)
				break;
			i++;
		}

		if (nMinVer[0] >= nCver[0]) {
			if (nMinVer[0] == nCver[0]) {
				if (nMinVer[1] <= nCver[1] && nMinVer[2] <= nCver[2]) {
					lfStatus = true;
				} else {
					lfStatus = false;
				}
			} else {
				lfStatus = false;
			}
		} else {
			lfStatus = true;
		}

		return lfStatus;
	}


	/**
	 * Returns the secure setting "wifi_watchdog_poor_network_test_enabled", or -1 when the OS is
	 * below 4.1 or the setting does not exist. onCreate treats 1 as enabled and shows a dialog
	 * that leads to the Wi-Fi IP settings.
	 */
	private int getWifiPoorNetworkTestEnabled() {
		int nPoorNetworkTest = -1;

		if( chk_osver()) {
			Log.d("chk_osver()", "true");
			ContentResolver contentResolver = getApplicationContext()
					.getContentResolver();
			try {
				nPoorNetworkTest = Settings.Secure.getInt(contentResolver,
						"wifi_watchdog_poor_network_test_enabled");
			} catch (Settings.SettingNotFoundException e) {
				nPoorNetworkTest = -1;
				e.printStackTrace();
			}
		}else{
			Log.d("chk_osver()", "false");
		}
		return nPoorNetworkTest;
	}

	/**
	 * Steps run in this order: layout and list face, the Wi-Fi setting check, the incoming intent,
	 * onInit, adapters and footers, the receiver, then the tab icons taken from the app's stored
	 * state.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.list);

		viewAnimator = (ViewAnimator) findViewById(R.id.viewFlipper);

		// When the stored mode asks for the write-folder list and the layout has both faces, the
		// screen starts on the second child without animation.
		if (viewAnimator.getChildCount() == 2 && GetListMode()) {
			int childID = viewAnimator.getDisplayedChild();
			if (childID == 0) {
				viewAnimator.showNext();
			}
		}

		// The dialog cannot be cancelled and its only button opens Wi-Fi IP settings; the setup
		// below goes on behind it either way.
		if( getWifiPoorNetworkTestEnabled() == 1 ) {

			AlertDialog.Builder adialog_cwifi = new AlertDialog.Builder(this);
			adialog_cwifi.setIcon(R.drawable.ic_launcher);
			adialog_cwifi.setTitle(getResources().getString(R.string.error_activity_title));
			adialog_cwifi.setMessage(getResources().getString(R.string.poor_netwoks));
			adialog_cwifi.setNegativeButton(getResources().getString(R.string.info_msg1), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

					startActivity(new Intent(Settings.ACTION_WIFI_IP_SETTINGS));
				}
			});

			adialog_cwifi.create();
			adialog_cwifi.setCancelable(false);
			adialog_cwifi.show();
		}else{
			Log.d("xxxxx", Integer.valueOf(getWifiPoorNetworkTestEnabled()).toString());
		}


		final Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		// A caller can set "doani" to have the screen open with a left-to-right flip between the
		// list faces.
		if (intent.getExtras() != null) {
			boolean bAni = intent.getExtras().getBoolean("doani");
			if (bAni) {
				intent.putExtra("doani", true);
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT,
						new AnimationFactory.AnimationFinishedListener() {
							@Override
							public void onAnimationFinished() {
							}
						});
			}
		}

		if (Intent.ACTION_SEND.equals(action) && type != null) {
			if ("text/plain".equals(type)) {
				handleSendText(intent); // Handle text being sent
			} else if (type.startsWith("image/")) {
				handleSendImage(intent); // Handle single image being sent
			}
		} else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
			if (type.startsWith("image/")) {
				handleSendMultipleImages(intent); // Handle multiple images
													// being sent
			}
		}

		// onInit must run first, because it finds the list views and creates Items, Items4write
		// and mDBManager, which the adapters below use.
		onInit(getApplicationContext());
		MzApp = (MzServerApp) getApplicationContext();
		if (Adapter != null) {
			Adapter.clear();
		}
		Adapter = null;

		if (Adapter4write != null) {
			Adapter4write.clear();
		}
		Adapter4write = null;

		Adapter = new CustomPlayListAdapter(this, R.layout.list_item, Items);

		Adapter.onInit(mDBManager, strTableName, this);

		mlvList.setEmptyView(mtvText);
		Adapter4write = new CustomWritePlayListAdapter(this,
				R.layout.list_item, Items4write);

		Adapter4write.onInit(mDBManager, strTableName, this);

		mlvList4write.setEmptyView(mtvText4write);

		// The footers are added before setAdapter, since older ListView versions accept header and
		// footer views only before an adapter is set; the false flag keeps the footer from being
		// selectable.
		lvfooter = getLayoutInflater().inflate(R.layout.lvfooter, null, false);
		lvf_txt = (TextView) lvfooter.findViewById(R.id.lvf_txt);
		lvfooter4write = getLayoutInflater().inflate(R.layout.lvfooter, null,
				false);
		lvf_txt4write = (TextView) lvfooter4write.findViewById(R.id.lvf_txt);

		mlvList.addFooterView(lvfooter, null, false);
		mlvList.setAdapter(Adapter);
		mlvList4write.addFooterView(lvfooter4write, null, false);
		mlvList4write.setAdapter(Adapter4write);

		// Unregistered in onDestroy. Messages on this action update the tab icons and can reload
		// the lists.
		registerReceiver(br, new IntentFilter("cling.android.Router"));
		if (MzApp != null) {

			checkTMode();

			// The app object keeps the tab 1 state across activities. -1 starts the animated icon
			// and clears the tab 3 state, so the Menu3 switch below shows the static icon. 1 and 2
			// pick the highlighted and red Wi-Fi icons, and any other value restores the plain
			// icon and clears tab 3. Each tag mirrors its drawable id so later code can read the
			// state back.
			switch (MzApp.GetMenu1Icon()) {
			case -1:
				MzApp.SetMenu3Icon(0);
				ShowPreConnICon();
				break;
			case 1:
				tabItem1.SetImg(R.drawable.menu01_over);
				tabItem1.setTag(R.drawable.menu01_over);
				break;
			case 2:
				tabItem1.SetImg(R.drawable.me_wifi_red);
				tabItem1.setTag(R.drawable.me_wifi_red);
				break;
			default:
				tabItem1.SetImg(R.drawable.menu01);
				tabItem1.setTag(R.drawable.menu01);
				MzApp.SetMenu3Icon(0);
				break;
			}

			switch (MzApp.GetMenu2Icon()) {
			case 1:
				tabItem2.SetImg(R.drawable.menu02_over);
				tabItem2.setTag(R.drawable.menu02_over);
				break;
			default:
				tabItem2.SetImg(R.drawable.menu02);
				tabItem2.setTag(R.drawable.menu02);
				break;
			}

			String strLog = String.format("%d",
					MzApp.GetMenu3Icon());
			Log.d("UI2", strLog);
			// 1 restores the animated tab 3 icon chosen earlier by chk_fver; the tag is set here
			// at once because AniMenus03 changes the image only after 300 ms.
			switch (MzApp.GetMenu3Icon()) {

			case 1:
				tabItem3.setTag(R.drawable.ani_menu03);
				AniMenus03();
				break;
			default:
				tabItem3.SetImg(R.drawable.menu03);
				tabItem3.setTag(R.drawable.menu03);
				break;
			}
		}

	}

	/**
	 * Reads one playlist record through DatabaseControl and shows its fields as toasts. getData
	 * returns the type, the list name, then eight strings per entry: display name, info1 to info5,
	 * path and size. Example: 18 strings hold (18 - 2) / 8 = 2 entries, each shown in its own
	 * toast, and zero entries show "empty".
	 */
	public void ViewList() {
		DatabaseControl mDBControl = new DatabaseControl(this, "mediadongle.sqlite", "playlist");

		String strData[] = null;
		strData = mDBControl.getData();
		if (strData != null) {
			String strList = "";
			String strListName = "";
			String strListData = "";
			int type = Integer.parseInt(strData[0]);
			if (type == nType_Music) {
				strList = "type: Music\n";
			} else if (type == nType_Photo) {
				strList = "type: Photo\n";
			} else if (type == 3) {
				strList = "type: Video\n";
			} else if (type == 4 || type == 5) {
				strList = "type: File\n";
			} else {
				strList = "type: Unknown\n";
			}
			strListName = strData[1];
			strList += "playlist: " + strListName + "\n";

			int nCount = (strData.length - 2) / 8;
			if (nCount == 0) {
				strListData = "empty";
				strListData = strList + strListData;
				if (MzApp != null) {
					MzApp.ShowMsg(strListData, Toast.LENGTH_LONG);
				}
			}

			for (int i = 0; i < nCount; i++) {
				strListData = "";
				String strdisplayname = strData[(i * 8) + 2];
				String strinfo1 = strData[(i * 8) + 1 + 2];
				String strinfo2 = strData[(i * 8) + 2 + 2];
				String strinfo3 = strData[(i * 8) + 3 + 2];
				String strinfo4 = strData[(i * 8) + 4 + 2];
				String strinfo5 = strData[(i * 8) + 5 + 2];
				String path = strData[(i * 8) + 6 + 2];
				String strsize = strData[(i * 8) + 7 + 2];
				int nsize = Integer.parseInt(strsize);
				strListData += "displayname: " + strdisplayname + "\n";
				strListData += "info1: " + strinfo1 + "\n";
				strListData += "info2: " + strinfo2 + "\n";
				strListData += "info3: " + strinfo3 + "\n";
				strListData += "info4: " + strinfo4 + "\n";
				strListData += "info5: " + strinfo5 + "\n";
				strListData += "path: " + path + "\n";
				strListData += "size: " + strsize + "\n";

				strListData = strList + strListData;
				if (MzApp != null) {
					MzApp.ShowMsg(strListData, Toast.LENGTH_LONG);
				}
			}
		}

		mDBControl.onClear();

		mDBControl.onClose();
	}

	/**
	 * Only type 0 is defined; it returns MzApp.mMode, which SetModeIcon turns into adapter states.
	 * Any other type gives 0, and MzApp must already be set.
	 */
	public int GetMode(int nType) {
		int nRes = 0;

		if (nType == 0) {
			nRes = MzApp.mMode;
		}

		return nRes;
	}

	/**
	 * Finds isWifiApEnabled on the WifiManager class by reflection, since it is not part of the
	 * public API, and returns its result. Returns false when the method is absent or the call
	 * throws.
	 */
	boolean checkTMode() {
		boolean blRes = false;
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		Method[] wmMethods = wifi.getClass().getDeclaredMethods();
		for (Method method : wmMethods) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					blRes = (Boolean) method.invoke(wifi);
				} catch (Exception e) {
				}
			}
		}

		return blRes;
	}

	/**
	 * Stores nMode for the dialogs and maps it onto both adapters: mode 0 gives state 1, mode 1
	 * gives state 0 and mode 2 gives state 2, while other modes leave the adapters as they are.
	 * Both adapters must exist, so this may only run after onCreate.
	 */
	public void SetModeIcon(int nMode) {
		m_nMode = nMode;

		switch (nMode) {
		case 0:
			Adapter.setState(1);
			Adapter4write.setState(1);
			break;
		case 1:
			Adapter.setState(0);
			Adapter4write.setState(0);
			break;
		case 2:
			Adapter.setState(2);
			Adapter4write.setState(2);
		default:
			break;
		}
	}

	private void ChkMode() {
		handler.post(new Runnable() {
			public void run() {
				SetModeIcon(GetMode(0));
			}
		});
	}

	/**
	 * Also called directly after writes (the mode buttons, the write-add dialog, a "mscan_fin"
	 * broadcast) to reload both lists from the database.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The phone's own playlists join the music lists, once per instance (bRefresh).
		GetPL();

		// The items GetPL has just added are dropped here. What GetPL leaves behind are the rows
		// it inserted into the table, and onRead reads those back in sorted order.
		if (Items != null) {
			Items.clear();
		}

		if (Items4write != null) {
			Items4write.clear();
		}

		// onInit returns early without creating the database when a core view is missing, so it is
		// retried here.
		if (mDBManager == null) {
			onInit(getApplicationContext());
		}

		if (MzApp == null) {
			MzApp = (MzServerApp) getApplicationContext();
		}

		onRead();

		onRead4write();

		Adapter.notifyDataSetChanged();
		Adapter4write.notifyDataSetChanged();

		MzApp = (MzServerApp) getApplicationContext();
		// Replaced on each resume and bound to the main looper, so any posted work runs on the UI
		// thread.
		handler = new Handler(Looper.getMainLooper());

		SetModeIcon(GetMode(0));

		// The animated icon tag means ShowPreConnICon ran. If the tag is still there 17000 ms
		// later, the icon is reset and Step9_Activity opens with CLEAR_TOP and an is_kt extra from
		// isKT. A broadcast that changes the tag in the meantime stops this from happening.
		if (tabItem1.getTag() != null
				&& Integer.parseInt(tabItem1.getTag().toString()) == R.drawable.ani_wifi_mini) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (tabItem1.getTag() != null
							&& Integer.parseInt(tabItem1.getTag().toString()) == R.drawable.ani_wifi_mini) {
						tabItem1.SetImg(R.drawable.menu01);
						tabItem1.setTag(R.drawable.menu01);

						Intent imove = new Intent(List_Activity.this,
								Step9_Activity.class);
						if (isKT()) {
							imove.putExtra("is_kt", "yes");
						} else {
							imove.putExtra("is_kt", "no");
						}
						imove.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(imove);
					}
				}

			}, 17000);
		} else if (tabItem1.getTag() != null
				&& Integer.parseInt(tabItem1.getTag().toString()) == R.drawable.menu01_over) {
			tabItem1.SetImg(R.drawable.menu01_over);
			tabItem1.setTag(R.drawable.menu01_over);
		}

		Log.d("ModeL", "LM:" + Integer.valueOf(GetMode(0)));

	}

	/**
	 * Frees views and drawables, empties the cache directory, closes the database and unregisters
	 * the receiver before super.onDestroy. quitADialog is dismissed so that an exit dialog still
	 * on screen does not outlive the window.
	 */
	@Override
	protected void onDestroy() {

		recursiveRecycle(getWindow().getDecorView());
		clearApplicationCache(null);

		if (mFunction != null) {
			mFunction = null;
		}
		mFunction = null;

		if (quitADialog != null) {
			quitADialog.dismiss();
		}

		try {
			if (mDBManager != null) {
				mDBManager.close();
			}
			mDBManager = null;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		System.gc();

		if (br != null) {
			unregisterReceiver(br);
		}

		super.onDestroy();
	}

	/**
	 * Reads the "enus" extra of "cling.android.Router" broadcasts, the same action this activity
	 * sends after an activation. A missing or empty message is ignored. "cmd_tether" with
	 * TModeInfo1 "ENTER" starts the animated tab 1 icon, and "getInfo" reruns chk_fver after 50
	 * ms. "icon_" messages redraw the tabs, and "mscan_fin" reloads the lists through onResume.
	 */
	private final BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cling.android.Router")) {

				if (MzApp == null) {
					MzApp = (MzServerApp) getApplicationContext();
				}

				if (intent.getExtras() == null) {
					return;
				}

				String strMsg = intent.getExtras().getString("enus");

				if (strMsg == null || strMsg.length() <= 0)
					return;

				if (strMsg.compareTo("cmd_tether") == 0 && MzApp != null
						&& MzApp.GetTModeInfo1().compareTo("ENTER") == 0) {
					MzApp.SetMenu1Icon(-1);
					ShowPreConnICon();
				} else if (strMsg.compareTo("getInfo") == 0) {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							chk_fver();
						}
					}, 50);
				} else if (strMsg.startsWith("icon_")) {
					// Every icon_ message first refreshes the adapter states from MzApp.mMode.
					SetModeIcon(GetMode(0));
					if (strMsg.compareTo("icon_act") == 0) {
						// icon_act and icon_deact both draw tab 1 red and record state 2 while the
						// device hotspot is on, else they show the highlighted icon; tab 2's image
						// changes here but its tag does not.
						boolean isTMode = checkTMode();

						if (isTMode == true) {
							if (tabItem1 != null) {
								tabItem1.SetImg(R.drawable.me_wifi_red);
								tabItem1.setTag(R.drawable.me_wifi_red);
								MzApp.SetMenu1Icon(2);

								tabItem2.SetImg(R.drawable.menu02_over);

							}
						} else {
							if (tabItem1 != null) {
								tabItem1.SetImg(R.drawable.menu01_over);
								tabItem1.setTag(R.drawable.menu01_over);
							}
						}
					} else if (strMsg.compareTo("icon_deact") == 0) {
						boolean isTMode = checkTMode();
						if (isTMode == true) {
							if (tabItem1 != null) {
								tabItem1.SetImg(R.drawable.me_wifi_red);
								tabItem1.setTag(R.drawable.me_wifi_red);
								MzApp.SetMenu1Icon(2);

								tabItem2.SetImg(R.drawable.menu02_over);
							}
						} else {
							if (tabItem1 != null) {
								tabItem1.SetImg(R.drawable.menu01_over);
								tabItem1.setTag(R.drawable.menu01_over);
							}

						}

						// icon_deact also highlights tab 2 when the app reports AP mode "APCLI".
						if (MzApp != null
								&& MzApp.GetApMode().compareTo("APCLI") == 0) {
							if (tabItem2 != null) {
								tabItem2.SetImg(R.drawable.menu02_over);
							}
						}
					} else if (strMsg.compareTo("icon_disconn") == 0) {
						// disconnect

						boolean isTMode = checkTMode();
						if (isTMode == false) {
							// normal mode

							if (tabItem1 != null) {
								// State -1 keeps the animated tab 1 icon; tabs 2 and 3 are reset
								// either way, and both hotspot branches do the same.
								switch (MzApp.GetMenu1Icon()) {
								case -1:

									break;
								default:

									tabItem1.SetImg(R.drawable.menu01);
									tabItem1.setTag(R.drawable.menu01);
								}
								tabItem2.SetImg(R.drawable.menu02);
								tabItem2.setTag(R.drawable.menu02);
								tabItem3.SetImg(R.drawable.menu03);
								tabItem3.setTag(R.drawable.menu03);
							}

						} else { // tethering mode
							if (tabItem1 != null) {
								switch (MzApp.GetMenu1Icon()) {
								case -1:

									break;
								default:

									tabItem1.SetImg(R.drawable.menu01);
									tabItem1.setTag(R.drawable.menu01);
								}
								tabItem2.SetImg(R.drawable.menu02);
								tabItem2.setTag(R.drawable.menu02);
								tabItem3.SetImg(R.drawable.menu03);
								tabItem3.setTag(R.drawable.menu03);
							}

						}
						Log.d("enus", "icon_disconn");
					} else if (strMsg.compareTo("icon_apcli") == 0) {
						if (tabItem2 != null) {
							tabItem2.SetImg(R.drawable.menu02_over);
						}
					} else if (strMsg.compareTo("icon_aponly") == 0) {
						if (tabItem2 != null) {
							tabItem2.SetImg(R.drawable.menu02);
						}
					}
				} else if (strMsg.startsWith("mscan_fin")) {
					onResume();
				}
			}
		}
	};

	/**
	 * Creates a MediaStore audio playlist named strPLName and mirrors it as an inactive music row
	 * whose contents is "PL_" plus the new _ID; id 12 gives "PL_12". Returns that name, or "" when
	 * a playlist by that name already exists or cannot be found again after the insert. A null
	 * cursor lands in the NullPointerException catch and also returns "".
	 */
	public String MakePL(String strPLName) {
		String strID = "";

		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { strPLName }, null);

		try {
			c.moveToFirst();

			if (!c.isAfterLast()) {
				c.close();
				if (MzApp != null) {
					MzApp.ShowMsg("Already exists!!", Toast.LENGTH_LONG);
				}
			} else {
				ContentValues values = new ContentValues();
				values.put(MediaStore.Audio.Playlists.NAME, strPLName);
				resolver.insert(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						values);
				c.close();
				// The insert's result is not used; the playlist is queried again by name to read
				// its _ID.
				c = resolver.query(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
						MediaStore.Audio.Playlists.NAME + "=?",
						new String[] { strPLName }, null);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					long ID = c.getLong(0);
					strID = "PL_"
							+ c.getString(c
									.getColumnIndex("_ID"));

					// The item goes straight into Items; the add dialog calls Adapter.Refresh
					// right after this returns.
					CustomPlayListItem Item = new CustomPlayListItem(nType_Music,
							strPLName, 0, strID);
					Items.add(Item);

					ContentValues value4ui = new ContentValues();
					value4ui.put("type", nType_Music);
					value4ui.put("list_name", strPLName);
					value4ui.put("activate", 0);
					value4ui.put("contents", strID);

					mDBManager.onInsert("playlist", value4ui);
				}

				c.close();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}

		return strID;
	}

	/**
	 * Returns true when strListName is already taken. The three fixed list names count as taken for
	 * every type. Other names clash only with list items of the same nType, so one name may
	 * exist once as music and once as photo.
	 */
	private boolean isNameTaken(String strListName, int nType) {
		String strName = "";
		boolean isExist = false;

		if (strListName.compareTo(getResources().getString(R.string.lpl_name1)) == 0
				|| strListName.compareTo(getResources().getString(R.string.lpl_name2)) == 0
				|| strListName.compareTo(getResources().getString(R.string.lpl_name3)) == 0) {
			isExist = true;

			return isExist;
		}

		for (int i = 0; i < Adapter.getCount(); i++) {
			if (Adapter.getItem(i).getType() != nType)
				continue;
			strName = Adapter.getItem(i).getListName();
			if (strName.compareTo(strListName) == 0) {
				isExist = true;
				break;
			}
		}

		// Write folders (type 5) are in the write list.
		for (int i = 0; i < Adapter4write.getCount(); i++) {
			if (Adapter4write.getItem(i).getType() == nType
					&& Adapter4write.getItem(i).getListName().compareTo(strListName) == 0)
				isExist = true;
		}

		return isExist;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String str) {
		// Example: it's becomes it''s, which SQLite reads back as the original text inside '...'.
		return str == null ? null : str.replace("'", "''");
	}

	/**
	 * The platform calls this once per id and reuses the dialog on later showDialog calls, so
	 * every button ends with removeDialog; the next showDialog then builds a fresh dialog with the
	 * current selection and an empty name field.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		String strSelTName = "";
		Dialog dialog = null;
		LayoutInflater factory = LayoutInflater.from(mContext);
		switch (id) {
		case nMenu_Activate:
			try {
				// nSelected is set by onActivate before showDialog; an index outside the adapter
				// leaves the name in the message empty.
				strSelTName = Adapter.getItem(nSelected).getListName();

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			// Mode 0 shows the list_info_wifi layout instead of the message that names the list;
			// both versions do the same on their buttons.
			if (m_nMode == 0) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View v_info_wifi_Layout = inflater.inflate(
						R.layout.list_info_wifi, null);

				AlertDialog activateDialog = new AlertDialog.Builder(this)
						.setView(v_info_wifi_Layout)
						.setNegativeButton(
								getResources().getString(
										R.string.set_confirm_txt4),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The confirm button reads the selection again at click
										// time. Every row's flag is cleared first, and only if
										// that succeeds is it set on the rows matching both name
										// and member table, so at most that name and table pair is
										// active.
										int nType = Adapter.getItem(nSelected)
												.getType();
										String strListName = Adapter.getItem(
												nSelected).getListName();
										String strTableName = Adapter.getItem(
												nSelected).getContent();

										String strQuery = "UPDATE `playlist` SET `activate` = 0";
										if (!mDBManager.execSQL(strQuery)) {
											if (MzApp != null) {
												MzApp.ShowMsg("Error",
														Toast.LENGTH_LONG);
											}
											removeDialog(nMenu_Activate);
										} else {
											strQuery = "UPDATE `playlist` SET `activate` = 1 WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											if (!mDBManager.execSQL(strQuery)) {
												if (MzApp != null) {
													MzApp.ShowMsg("Error",
															Toast.LENGTH_LONG);
												}
											}

											removeDialog(nMenu_Activate);

											strQuery = "SELECT type FROM `playlist` WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											// The SELECT only confirms the row exists. For
											// MediaStore-backed lists, whose contents start with
											// "PL_", the member table is rebuilt before "set" is
											// broadcast on the router action.
											mCursor = mDBManager
													.onSelect(strQuery);

											if (mCursor != null) {
												if (!mCursor.moveToFirst()) {
													mCursor.close();
												} else {
													int nColumnIdx = mCursor
															.getColumnIndex("type");
													if (nColumnIdx < 0) {
														mCursor.close();

													} else {
														// the member table as the playlist is now
														if (strTableName.startsWith("PL_")) GetFilesOnPL(strTableName);
														Intent iset = new Intent(
																"cling.android.Router");
														iset.putExtra("enus",
																"set");
														sendBroadcast(iset);
														mCursor.close();
													}
												}
											}
										}
									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.set_confirm_txt3),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Cancel hands the checked state back through
										// setBackChecked, so the list shows the earlier selection
										// again.
										if (Adapter != null) {
											Adapter.setBackChecked();
										}
										removeDialog(nMenu_Activate);
									}
								}).create();

				activateDialog.setCancelable(false);

				dialog = activateDialog;

				break;
			} else {
				AlertDialog activateDialog = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(R.string.list_msg0_1)
										+ strSelTName
										+ getResources().getString(
												R.string.list_msg0_2)
										+ getResources().getString(
												R.string.list_msg0_3))
						.setNegativeButton(
								getResources().getString(
										R.string.set_confirm_txt4),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// Same steps as the mode 0 dialog above; only the dialog
										// body differs.
										int nType = Adapter.getItem(nSelected)
												.getType();
										String strListName = Adapter.getItem(
												nSelected).getListName();
										String strTableName = Adapter.getItem(
												nSelected).getContent();

										String strQuery = "UPDATE `playlist` SET `activate` = 0";
										if (!mDBManager.execSQL(strQuery)) {
											if (MzApp != null) {
												MzApp.ShowMsg("Error",
														Toast.LENGTH_LONG);
											}
											removeDialog(nMenu_Activate);
										} else {
											strQuery = "UPDATE `playlist` SET `activate` = 1 WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											if (!mDBManager.execSQL(strQuery)) {
												if (MzApp != null) {
													MzApp.ShowMsg("Error",
															Toast.LENGTH_LONG);
												}
											}

											removeDialog(nMenu_Activate);

											strQuery = "SELECT type FROM `playlist` WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											mCursor = mDBManager
													.onSelect(strQuery);

											if (mCursor != null) {
												if (!mCursor.moveToFirst()) {
													mCursor.close();
												} else {
													int nColumnIdx = mCursor
															.getColumnIndex("type");
													if (nColumnIdx < 0) {
														mCursor.close();

													} else {
														// the member table as the playlist is now
														if (strTableName.startsWith("PL_")) GetFilesOnPL(strTableName);
														Intent iset = new Intent(
																"cling.android.Router");
														iset.putExtra("enus",
																"set");
														sendBroadcast(iset);
														mCursor.close();

													}
												}
											}
										}
									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.set_confirm_txt3),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (Adapter != null) {
											Adapter.setBackChecked();
										}
										removeDialog(nMenu_Activate);
									}
								}).create();

				activateDialog.setCancelable(false);

				dialog = activateDialog;

				break;
			}
		// Builds the add dialog from add_splaylist_dialog. The fourth type button is hidden, so
		// write folders are added only through nMenu_wAdd.
		case nMenu_Add:

			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View vAddLayout = inflater.inflate(
					R.layout.add_splaylist_dialog, null);
			rg_pl = (RadioGroup) vAddLayout
					.findViewById(R.id.add_splaylist_rg_pl_type);

			RadioButton button = (RadioButton) vAddLayout
					.findViewById(R.id.r_pl_type3);
			RadioButton r_pl_type4 = (RadioButton) vAddLayout
					.findViewById(R.id.r_pl_type4);

			r_pl_type4.setVisibility(View.GONE);

			AlertDialog AddDialog = new AlertDialog.Builder(this)
					.setView(vAddLayout)
					.setNegativeButton(
							getResources()
									.getString(R.string.set_confirm_txt4),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									ContentValues values = new ContentValues();

									EditText etListName = (EditText) vAddLayout
											.findViewById(R.id.add_splaylist_editText_ListName);

									int nPosition = 0;
									int nType = 0;
									String strTableName = "";
									Intent intent = null;

									// nPosition stays 0 when the checked id is none of the four
									// listed, and that case makes a music list. 1 to 4 make photo,
									// video, file and folder lists, which is why isNameTaken gets
									// nPosition + 1 as the type.
									switch (rg_pl.getCheckedRadioButtonId()) {
									case R.id.r_pl_type1:
										nPosition = 1;
										break;
									case R.id.r_pl_type2:
										nPosition = 2;
										break;
									case R.id.r_pl_type3:
										nPosition = 3;
										break;
									case R.id.r_pl_type4:
										nPosition = 4;
										break;
									}

									if (etListName == null) {
										removeDialog(nMenu_Add);
									} else {
										// Every non-music table name is a prefix plus the current
										// time as yyyyMMddHHmmss, 14 digits in all.
										long lNow = System.currentTimeMillis();

										SimpleDateFormat sdfNow = new SimpleDateFormat(
												"yyyyMMddHHmmss");
										String strNow = sdfNow.format(new Date(lNow));

										// An empty name skips everything, and the dialog closes on
										// the click without any row being added.
										if (!etListName.getText().toString()
												.isEmpty()) {
											if (isNameTaken(etListName.getText()
													.toString(), nPosition + 1)) {
												if (MzApp != null) {
													MzApp.ShowMsg(
															getResources()
																	.getString(
																			R.string.pl_msg3),
															Toast.LENGTH_LONG);
												}
												removeDialog(nMenu_Add);
											} else {

												// Music lists live in MediaStore: MakePL creates
												// both the playlist and its row, so this branch
												// opens Add_Audio_Activity and returns before the
												// shared insert below. table_name is empty when
												// MakePL found the name already taken.
												if (nPosition == 0) {
													nType = nType_Music;

													strTableName = MakePL(etListName
															.getText()
															.toString());
													Adapter.Refresh();
													intent = new Intent(
															List_Activity.this,
															Add_Audio_Activity.class);
													intent.putExtra("type",
															nType);
													intent.putExtra(
															"list_name",
															etListName
																	.getText()
																	.toString());
													intent.putExtra(
															"table_name",
															strTableName);
													startActivity(intent);
													removeDialog(nMenu_Add);

												} else if (nPosition == 1) {
													nType = nType_Photo;
													strTableName = "P_"
															+ strNow;

													intent = new Intent(
															List_Activity.this,
															View_Image_Activity2.class);
												} else if (nPosition == 2) {
													nType = 3;
													strTableName = "V_"
															+ strNow;

													intent = new Intent(
															List_Activity.this,
															Add_Video_Activity.class);
												} else if (nPosition == 3) {
													nType = 4;
													strTableName = "F_"
															+ strNow;

													intent = new Intent(
															List_Activity.this,
															Add_File_Activity.class);
												} else if (nPosition == 4) {
													nType = 5;
													strTableName = "F_"
															+ strNow;

													intent = new Intent(
															List_Activity.this,
															Add_File_Activity2.class);
												} else {
													removeDialog(nMenu_Add);
													return;
												}

												if (nPosition == 0) {
													return;
												}

												String strListName = etListName
														.getText().toString();

												if (strListName.length() <= 0) {
													if (MzApp != null) {
														MzApp.ShowMsg(
																"No Title",
																Toast.LENGTH_LONG);
													}
													removeDialog(nMenu_Add);
												} else {
													values.put("type", nType);
													values.put("list_name",
															strListName);
													values.put("activate", 0);
													values.put("contents",
															strTableName);

													mDBManager.onInsert(
															"playlist", values);
													// Folder lists (type 5) also get a directory on
													// external storage through mk_dir.
													if (nType == 5) {
														mk_dir(strListName);
													}
													intent.putExtra("type",
															nType);
													intent.putExtra(
															"list_name",
															strListName);
													intent.putExtra(
															"table_name",
															strTableName);

													// The add screens get "/storage" as their starting
													// path when that directory can be listed, else
													// "/mnt".
													File f = new File(
															"/storage");
													File[] files = f
															.listFiles();
													if (null != files) {
														intent.putExtra(
																"e_path",
																"/storage");
													} else {
														intent.putExtra(
																"e_path",
																"/mnt");
													}
													startActivity(intent);
													removeDialog(nMenu_Add);

												}

											}
										}
									}
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.set_confirm_txt3),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(nMenu_Add);
								}
							}).create();

			AddDialog.setCancelable(false);
			// Once the dialog shows, it asks for the soft keyboard on the name field so typing can
			// start at once.
			AddDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager kb = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					kb.showSoftInput(
							vAddLayout
									.findViewById(R.id.add_splaylist_editText_ListName),
							InputMethodManager.SHOW_IMPLICIT);
				}
			});

			dialog = AddDialog;
			break;
		// Same as nMenu_Activate for the write-folder list, using nSelected4write. These lists
		// have no MediaStore members to rebuild, so confirming only updates the table and
		// broadcasts "set".
		case nMenu_wActivate:

			String strwSelTName = "";
			try {
				strwSelTName = Adapter4write.getItem(nSelected4write)
						.getListName();

			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			}

			if (m_nMode == 0) {
				LayoutInflater inflater1 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				View v_info_wifi_Layout = inflater1.inflate(
						R.layout.list_info_wifi, null);

				AlertDialog activateDialog = new AlertDialog.Builder(this)
						.setView(v_info_wifi_Layout)
						.setNegativeButton(
								getResources().getString(
										R.string.set_confirm_txt4),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										int nType = Adapter4write.getItem(
												nSelected4write).getType();
										String strListName = Adapter4write
												.getItem(nSelected4write)
												.getListName();
										String strTableName = Adapter4write
												.getItem(nSelected4write)
												.getContent();

										String strQuery = "UPDATE `playlist` SET `activate` = 0";
										if (!mDBManager.execSQL(strQuery)) {
											if (MzApp != null) {
												MzApp.ShowMsg("Error",
														Toast.LENGTH_LONG);
											}
											removeDialog(nMenu_wActivate);
										} else {
											strQuery = "UPDATE `playlist` SET `activate` = 1 WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											if (!mDBManager.execSQL(strQuery)) {
												if (MzApp != null) {
													MzApp.ShowMsg("Error",
															Toast.LENGTH_LONG);
												}
											}

											removeDialog(nMenu_wActivate);

											strQuery = "SELECT type FROM `playlist` WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											mCursor = mDBManager
													.onSelect(strQuery);

											if (mCursor != null) {
												if (!mCursor.moveToFirst()) {
													mCursor.close();
												} else {
													int nColumnIdx = mCursor
															.getColumnIndex("type");
													if (nColumnIdx < 0) {
														mCursor.close();

													} else {
														Intent iset = new Intent(
																"cling.android.Router");
														iset.putExtra("enus",
																"set");
														sendBroadcast(iset);
														mCursor.close();
													}
												}
											}
										}
									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.set_confirm_txt3),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (Adapter4write != null) {
											Adapter4write.setBackChecked();
										}
										removeDialog(nMenu_wActivate);
									}
								}).create();

				activateDialog.setCancelable(false);

				dialog = activateDialog;

				break;
			} else {

				AlertDialog activateDialog = new AlertDialog.Builder(this)
						.setMessage(
								getResources().getString(R.string.list_msg1_1)
										+ strwSelTName
										+ getResources().getString(
												R.string.list_msg1_2)
										+ getResources().getString(
												R.string.list_msg1_3))
						.setNegativeButton(
								getResources().getString(
										R.string.set_confirm_txt4),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										int nType = Adapter4write.getItem(
												nSelected4write).getType();
										String strListName = Adapter4write
												.getItem(nSelected4write)
												.getListName();
										String strTableName = Adapter4write
												.getItem(nSelected4write)
												.getContent();

										String strQuery = "UPDATE `playlist` SET `activate` = 0";
										if (!mDBManager.execSQL(strQuery)) {
											if (MzApp != null) {
												MzApp.ShowMsg("Error",
														Toast.LENGTH_LONG);
											}
											removeDialog(nMenu_wActivate);
										} else {
											strQuery = "UPDATE `playlist` SET `activate` = 1 WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											if (!mDBManager.execSQL(strQuery)) {
												if (MzApp != null) {
													MzApp.ShowMsg("Error",
															Toast.LENGTH_LONG);
												}
											}

											removeDialog(nMenu_wActivate);

											strQuery = "SELECT type FROM `playlist` WHERE `list_name` = '"
													+ escapeSql(strListName)
													+ "' AND `contents` = '"
													+ escapeSql(strTableName) + "'";

											mCursor = mDBManager
													.onSelect(strQuery);

											if (mCursor != null) {
												if (!mCursor.moveToFirst()) {
													mCursor.close();
												} else {
													int nColumnIdx = mCursor
															.getColumnIndex("type");
													if (nColumnIdx < 0) {
														mCursor.close();

													} else {
														Intent iset = new Intent(
																"cling.android.Router");
														iset.putExtra("enus",
																"set");
														sendBroadcast(iset);
														mCursor.close();
													}
												}
											}
										}

									}
								})
						.setPositiveButton(
								getResources().getString(
										R.string.set_confirm_txt3),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										if (Adapter4write != null) {
											Adapter4write.setBackChecked();
										}
										removeDialog(nMenu_wActivate);
									}
								}).create();

				activateDialog.setCancelable(false);

				dialog = activateDialog;
				break;
			}
		// Adds a write folder as type 5 with an "F_" time-stamped table name, a row in the table
		// and a directory from mk_dir. onResume then reloads the lists so the new folder shows at
		// once.
		case nMenu_wAdd:
			LayoutInflater factory2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			final View vAddwLayout = factory2.inflate(
					R.layout.add_write_splaylist_dialog, null);
			AlertDialog wAddDialog = new AlertDialog.Builder(this)
					.setView(vAddwLayout)
					.setNegativeButton(
							getResources()
									.getString(R.string.set_confirm_txt4),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									ContentValues values = new ContentValues();

									EditText etListName = (EditText) vAddwLayout
											.findViewById(R.id.wadd_splaylist_editText_ListName);

									String strTableName = "";
									int nType = 0;

									long lNow = System.currentTimeMillis();

									SimpleDateFormat sdfNow = new SimpleDateFormat(
											"yyyyMMddHHmmss");
									String strNow = sdfNow.format(new Date(lNow));

									if (!etListName.getText().toString()
											.isEmpty()) {
										if (isNameTaken(etListName.getText()
												.toString(), 5)) {
											if (MzApp != null) {
												MzApp.ShowMsg(
														getResources()
																.getString(
																		R.string.pl_msg3),
														Toast.LENGTH_LONG);
											}
											removeDialog(nMenu_wAdd);
										} else {
											nType = 5;
											strTableName = "F_" + strNow;
											Intent intent2 = new Intent(
													List_Activity.this,
													Add_File_Activity2.class);

											String strListName = etListName
													.getText().toString();

											if (strListName.length() <= 0) {
												if (MzApp != null) {
													MzApp.ShowMsg("No Title",
															Toast.LENGTH_LONG);
												}
												removeDialog(nMenu_wAdd);
											} else {
												values.put("type", nType);
												values.put("list_name",
														strListName);
												values.put("activate", 0);
												values.put("contents",
														strTableName);

												mDBManager.onInsert(
														"playlist", values);
												mk_dir(strListName);
												onResume();
												removeDialog(nMenu_wAdd);

											}

										}
									}
								}
							})
					.setPositiveButton(
							getResources().getString(R.string.set_confirm_txt3),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									removeDialog(nMenu_wAdd);
								}
							}).create();

			wAddDialog.setCancelable(false);
			wAddDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					InputMethodManager kb = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					kb.showSoftInput(
							vAddwLayout
									.findViewById(R.id.wadd_splaylist_editText_ListName),
							InputMethodManager.SHOW_IMPLICIT);
				}
			});

			dialog = wAddDialog;
			break;
		}

		return dialog;
	}

	/**
	 * After 300 ms, sets tab 1 to the animated drawable and tags it so onResume and the receiver
	 * can recognise this state, then restarts the animation. stop comes first because start has no
	 * effect on an animation that is already running.
	 */
	public void ShowPreConnICon() {
		if (tabItem1 != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					tabItem1.SetImg(R.drawable.ani_wifi_mini);
					tabItem1.setTag(R.drawable.ani_wifi_mini);

					AnimationDrawable frame = (AnimationDrawable) tabItem1
							.GetImg();
					frame.stop();
					frame.start();
				}
			}, 300);
		}
	}

	/**
	 * Same delayed animation for tab 3, but without a tag: callers set the tag themselves, at
	 * once, before the image changes.
	 */
	public void AniMenus03() {
		if (tabItem3 != null) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					tabItem3.SetImg(R.drawable.ani_menu03);

					AnimationDrawable frame = (AnimationDrawable) tabItem3
							.GetImg();
					frame.stop();
					frame.start();
				}
			}, 300);
		}
	}

	private void flipCard() {
		View rootLayout = findViewById(R.id.list_container);
		View cardFace = findViewById(R.id.list_container);

		View cardBack = findViewById(R.id.list_container);

		FlipAnimation2 flipAnimation = new FlipAnimation2(cardFace, cardBack);

		if (cardFace.getVisibility() == View.GONE) {
			flipAnimation.reverse();
		}
		rootLayout.startAnimation(flipAnimation);
	}

	/**
	 * Rebuilds everything this activity depends on: view fields, tab and button listeners, both
	 * item lists, the database and mFunction. A previous database is closed first, so a second
	 * call does not leave the old one open. Returns false when a list view, empty view or add
	 * button is missing, and in that case no listeners, lists or database are created.
	 */
	private boolean onInit(Context context) {
		boolean lRet = true;

		if (MzApp == null) {
			MzApp = (MzServerApp) getApplicationContext();
		}

		mlvList = null;
		mlvList4write = null;
		mtvText = null;
		mtvText4write = null;
		mbutAdd = null;
		mbutAdd4write = null;

		mbutWriteMode = null;
		mbutPLMode = null;
		mbutASound = null;
		if (Items != null) {
			Items.clear();
		}
		Items = null;

		if (mDBManager != null)
			mDBManager.close();
		mDBManager = null;

		if (mFunction != null) {
			mFunction = null;
		}
		mFunction = null;

		mContext = context;

		mVib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);

		mlvList = (ListView) findViewById(R.id.list_listView_Playlist);
		mlvList4write = (ListView) findViewById(R.id.wlist_listView_Playlist);
		mtvText = (TextView) findViewById(R.id.list_textView_EmptyView);
		mtvText4write = (TextView) findViewById(R.id.wlist_textView_EmptyView);
		mbutAdd = (ImageButton) findViewById(R.id.list_imageButton_Add);
		mbutAdd4write = (ImageButton) findViewById(R.id.wlist_imageButton_Add);
		mbutWriteMode = (ImageButton) findViewById(R.id.list_imageButton_writemode);
		mbutPLMode = (ImageButton) findViewById(R.id.wlist_imageButton_plmode);
		mbutASound = (ImageButton) findViewById(R.id.wlist_imageButton_alarmsound);

		if (GetASoundMode() == true) {
			mbutASound
					.setBackgroundResource(R.drawable.bu_sound_off);
		}

		// lRet stays true either way; hiding the button only removes the way to the write list
		// from this face.
		if (GetTestWriteMode() == false) {
			mbutWriteMode.setVisibility(View.GONE);
			lRet = true;
		}

		if (mlvList == null || mlvList4write == null || mtvText == null
				|| mtvText4write == null || mbutAdd == null
				|| mbutAdd4write == null) {
			lRet = false;
			return lRet;
		}

		// Tabs are looked up only once per instance, because they keep their fields across
		// repeated onInit calls, while their listeners are set again each time.
		if (tabItem1 == null)
			tabItem1 = (TabItem) findViewById(R.id.tab1);
		tabItem1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				// Most devices go to ApList_Activity after clearing the app's event-receive flag.
				// When isKT is true, a dialog appears instead, and its OK opens the system Wi-Fi
				// picker and starts the animated tab 1 icon that onResume later follows up.
				if (!isKT() == true) {
					if (MzApp != null) {
						MzApp.SetEventRecvFlag(false);
					}
					Intent intentMW = new Intent(List_Activity.this,
							ApList_Activity.class);
					startActivity(intentMW);
				} else {
					AlertDialog.Builder adialog = new AlertDialog.Builder(
							List_Activity.this);
					adialog.setIcon(R.drawable.ic_launcher);
					adialog.setTitle(getResources().getString(
							R.string.error_activity_title));
					adialog.setMessage(getResources().getString(
							R.string.help_kt));
					adialog.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									startActivity(new Intent(
											WifiManager.ACTION_PICK_WIFI_NETWORK));
									ShowPreConnICon();
								}
							});

					adialog.setPositiveButton("Cancel",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					adialog.create();
					adialog.setCancelable(false);

					adialog.show();

				}
			}
		});
		if (tabItem2 == null)
			tabItem2 = (TabItem) findViewById(R.id.tab2);
		tabItem2.SetImg(R.drawable.menu02);
		tabItem2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				Intent intent = new Intent(List_Activity.this,
						Set_Internet_Activity.class);
				startActivity(intent);
			}
		});
		if (tabItem3 == null)
			tabItem3 = (TabItem) findViewById(R.id.tab3);
		tabItem3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);
				Intent intent = new Intent(List_Activity.this, Set_Activity.class);
				startActivity(intent);
			}
		});

		if (tabItem4 == null)
			tabItem4 = (TabItem) findViewById(R.id.tab4);
		tabItem4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mVib.vibrate(50);

				Intent intent = new Intent(List_Activity.this, Help_Activity.class);
				startActivity(intent);
			}
		});

		mbutAdd.setOnClickListener(mAddClickListener);
		mbutAdd4write.setOnClickListener(mAdd4writeClickListener);
		mbutWriteMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mVib.vibrate(50);

				// The mode is saved and the lists are reloaded before the flip, so the write face
				// shows the current folders as it turns in.
				UpdateListMode(true);
				onResume();

				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.RIGHT_LEFT,
						new AnimationFactory.AnimationFinishedListener() {
							@Override
							public void onAnimationFinished() {

							}
						});

			}
		});

		mbutASound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mVib.vibrate(50);

				// Flips the stored alarm sound setting and keeps the button background in step
				// with it.
				boolean isSoundOff = GetASoundMode();

				if (isSoundOff == false) {
					UpdateASoundMode(true);
					mbutASound
							.setBackgroundResource(R.drawable.bu_sound_off);

				} else {
					UpdateASoundMode(false);
					mbutASound
							.setBackgroundResource(R.drawable.bu_sound);
				}

			}
		});

		mbutPLMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mVib.vibrate(50);

				UpdateListMode(false);
				onResume();
				AnimationFactory.flipTransition(viewAnimator,
						AnimationFactory.FlipDirection.LEFT_RIGHT,
						new AnimationFactory.AnimationFinishedListener() {
							@Override
							public void onAnimationFinished() {

							}
						});

			}
		});

		Items = new ArrayList<CustomPlayListItem>();
		Items4write = new ArrayList<CustomWritePlayListItem>();

		// Columns: idx, type (1 to 5), list_name, activate (1 for the active row) and contents,
		// which names the member table or, for the fixed lists, repeats the list name.
		strTableName = "playlist";
		String strQuery = "CREATE TABLE IF NOT EXISTS `"
				+ strTableName
				+ "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `list_name` TEXT, `activate` INTEGER, `contents` TEXT)";
		mDBManager = new DatabaseManager(context, "mediadongle.sqlite", 1,
				strQuery);
		mDBManager.open();
		// IF NOT EXISTS makes running the same CREATE statement again here harmless when the table
		// is already there.
		mDBManager.execSQL(strQuery);

		mFunction = new Function(context);

		// chk_fver reads tabItem3, which is found above.
		chk_fver();

		return lRet;
	}

	/**
	 * Replaces the local member table of a MediaStore playlist: it drops the table, recreates it
	 * and copies each member in play order, numbered 0, 1, 2 and so on. The name must be "PL_"
	 * plus the numeric playlist id, because substring(3) is parsed as that id; "PL_12" reads
	 * playlist 12. Returns false when the query fails, the playlist is empty or a column is
	 * missing, which leaves the table empty or partly filled.
	 */
	private boolean GetFilesOnPL(String strTblName) {
		ContentResolver resolver = getContentResolver();
		String strQuery;

		strQuery = "DROP TABLE IF EXISTS '" + strTblName + "'";
		if (!mDBManager.execSQL(strQuery)) {
			if (MzApp != null) {
				MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
			}
		}
		strQuery = "CREATE TABLE IF NOT EXISTS `" + strTblName
				+ "` (`idx` INTEGER PRIMARY KEY AUTOINCREMENT, `number` INTEGER, "
				+ "`display_name` TEXT, `info1` TEXT, `info2` TEXT, `info3` TEXT, "
				+ "`info4` TEXT, `info5` TEXT, `path` TEXT, `size` INTEGER)";
		mDBManager.execSQL(strQuery);
		Cursor cursor = resolver.query(
				MediaStore.Audio.Playlists.Members.getContentUri("external",
						Long.valueOf(strTblName.substring(3))), null, null,
				null, MediaStore.Audio.Playlists.Members.PLAY_ORDER);

		if (cursor == null) {
			return false;
		} else if (cursor.moveToFirst()) {
			int nNumber = 0;
			while (!cursor.isAfterLast()) {
				int nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.DISPLAY_NAME);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strDisplayName = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo1 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo2 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo3 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.MIME_TYPE);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo4 = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strInfo5 = cursor.getString(nColumnIdx);
				// A missing or empty title falls back to the display name.
				if (strInfo5 == null) {
					strInfo5 = strDisplayName;
				} else if (strInfo5.length() <= 0) {
					strInfo5 = strDisplayName;
				}

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				String strPath = cursor.getString(nColumnIdx);

				nColumnIdx = cursor
						.getColumnIndex(MediaStore.Audio.Playlists.Members.SIZE);
				if (nColumnIdx < 0) {
					cursor.close();
					return false;
				}
				long nSize = cursor.getLong(nColumnIdx);

				ContentValues values = new ContentValues();
				values.put("number", nNumber);
				values.put("display_name", strDisplayName);
				values.put("info1", strInfo1);
				values.put("info2", strInfo2);
				values.put("info3", strInfo3);
				values.put("info4", strInfo4);
				values.put("info5", strInfo5);
				values.put("path", strPath);
				values.put("size", nSize);

				// A failed insert is reported, and the copy goes on with the next member.
				if (mDBManager.onInsert(strTblName, values) == -1) {
					if (MzApp != null) {
						MzApp.ShowMsg("Ins Fail", Toast.LENGTH_LONG);
					}
				}

				cursor.moveToNext();
				nNumber++;
			}

			cursor.close();
			mDBManager.onSync(strTblName);
		} else {
			cursor.close();
			return false;
		}

		return true;
	}

	/**
	 * Runs only while bRefresh is true, and clears it at once, so the import happens once per
	 * instance even when the query fails. Each playlist not yet stored as a music row under that
	 * name gets one whose contents is "PL_" plus its _ID.
	 */
	private boolean GetPL() {
		if (bRefresh == true) {
			bRefresh = false;

			ContentResolver resolver = getContentResolver();
			Cursor cursor = resolver.query(
					MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Audio.Playlists.NAME);

			if (cursor == null) {
				return false;
			} else if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int nColumnIdx = cursor
							.getColumnIndex(MediaStore.Audio.Playlists.NAME);
					if (nColumnIdx < 0) {
						cursor.close();
						return false;
					}
					String strDisplayName = cursor.getString(nColumnIdx);

					nColumnIdx = cursor
							.getColumnIndex(MediaStore.Audio.Playlists._ID);
					if (nColumnIdx < 0) {
						cursor.close();
						return false;
					}
					String str_ID = "PL_"
							+ cursor.getString(nColumnIdx);

					if (ChkDB(strDisplayName) == false) {
						CustomPlayListItem Item = new CustomPlayListItem(
								nType_Music, strDisplayName, 0, str_ID);
						Items.add(Item);

						ContentValues values = new ContentValues();
						values.put("type", nType_Music);
						values.put("list_name", strDisplayName);
						values.put("activate", 0);
						values.put("contents", str_ID);

						if (mDBManager.onInsert("playlist", values) == -1) {
							if (MzApp != null) {
								MzApp.ShowMsg("Ins Fail", Toast.LENGTH_LONG);
							}
						}

					}

					// Runs for every playlist, new or already stored, so the member tables follow
					// changes made in MediaStore.
					GetFilesOnPL(str_ID);

					cursor.moveToNext();
				}
				cursor.close();
			} else {
				cursor.close();
				return false;
			}

		}

		return true;
	}

	private boolean onDel() {
		String strQuery = "DELETE FROM `playlist` WHERE `type` = "
				+ nType_Music;
		return mDBManager.execSQL(strQuery);
	}

	private boolean ChkPL(String strPLName) {
		ContentResolver resolver = getContentResolver();
		Cursor c = resolver.query(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null,
				MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { strPLName }, null);

		c.moveToFirst();

		if (!c.isAfterLast()) {

			c.close();

			return true;
		} else {

			Cursor cq = null;
			String strQuery = "";
			String strContents = "";
			strQuery = "SELECT * FROM `playlist` WHERE  `type` = "
					+ nType_Music + " and `list_name` = '" + escapeSql(strPLName) + "'";
			cq = mDBManager.onSelect(strQuery);
			if (cq != null) {
				if (!cq.moveToFirst()) {

				} else {
					if (!cq.isAfterLast()) {
						int nColumnIndex = cq.getColumnIndex("contents");
						if (nColumnIndex >= 0) {
							strContents = cq.getString(nColumnIndex);
						}
						cq.close();
					}

					strQuery = "DROP TABLE IF EXISTS '" + strContents + "'";
					if (!mDBManager.execSQL(strQuery)) {
						if (MzApp != null) {
							MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
						}
					}

					strQuery = "DELETE FROM `playlist` WHERE  `type` = "
							+ nType_Music + " and `list_name` = '" + escapeSql(strPLName)
							+ "'";

					if (!mDBManager.execSQL(strQuery)) {
						if (MzApp != null) {
							MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
						}
					}
				}
			}

			c.close();

			return false;
		}
	}

	/**
	 * Returns true when a music row with exactly this name exists; GetPL uses it so the same
	 * playlist is not added twice.
	 */
	private boolean ChkDB(String strPLName) {
		boolean lfRet = false;
		Cursor cq = null;
		String strQuery = "";
		strQuery = "SELECT * FROM `playlist` WHERE `type` = " + nType_Music
				+ " and `list_name` = '" + escapeSql(strPLName) + "'";

		cq = mDBManager.onSelect(strQuery);
		if (cq != null) {
			if (cq.moveToFirst() == false) {
				lfRet = false;
				cq.close();
			} else if (cq.isAfterLast() == false) {
				lfRet = true;
				cq.close();
			} else {
				int nColumnIndex = cq.getColumnIndex("contents");
				if (nColumnIndex >= 0) {
					lfRet = true;
					cq.close();
				} else {
					lfRet = false;
					cq.close();
				}
			}
		}
		return lfRet;
	}

	/**
	 * Returns true when at least one row of any type carries this name; mkLatestPL uses it to add
	 * each fixed list only once.
	 */
	private boolean ChkLPL(String strPLName) {
		boolean lfRet = false;
		Cursor cq = null;
		String strQuery = "";
		strQuery = "SELECT count(*) FROM `playlist` WHERE `list_name` = '"
				+ strPLName + "'";

		cq = mDBManager.onSelect(strQuery);
		if (cq != null) {
			if (cq.moveToFirst() == false) {
				lfRet = false;
			} else {
				int nColumnIndex = cq.getColumnIndex("count(*)");
				if (nColumnIndex >= 0) {
					int nRes = cq.getInt(nColumnIndex);
					if (nRes > 0) {
						lfRet = true;
						cq.close();
					} else {
						lfRet = false;
						cq.close();
					}
				} else {
					lfRet = false;
					cq.close();
				}
			}
		}

		return lfRet;
	}

	/**
	 * Removes rows named after the _1 and _2 variants of the fixed list names. It then makes sure
	 * the three fixed lists exist, inactive and with their own name as contents: name 1 as music,
	 * name 2 as photo and name 3 as type 3.
	 */
	private void mkLatestPL() {
		String strLPLName1 = getResources().getString(R.string.lpl_name1);
		String strLPLName2 = getResources().getString(R.string.lpl_name2);
		String strLPLName3 = getResources().getString(R.string.lpl_name3);

		String strLPLName1_1 = getResources().getString(R.string.lpl_name1_1);
		String strLPLName2_1 = getResources().getString(R.string.lpl_name2_1);
		String strLPLName3_1 = getResources().getString(R.string.lpl_name3_1);

		String strLPLName1_2 = getResources().getString(R.string.lpl_name1_2);
		String strLPLName2_2 = getResources().getString(R.string.lpl_name2_2);
		String strLPLName3_2 = getResources().getString(R.string.lpl_name3_2);

		mDBManager.delete("playlist", "list_name", strLPLName1_1);
		mDBManager.delete("playlist", "list_name", strLPLName2_1);
		mDBManager.delete("playlist", "list_name", strLPLName3_1);

		mDBManager.delete("playlist", "list_name", strLPLName1_2);
		mDBManager.delete("playlist", "list_name", strLPLName2_2);
		mDBManager.delete("playlist", "list_name", strLPLName3_2);

		if (ChkLPL(strLPLName1) == false) {

			ContentValues values = new ContentValues();
			values.put("type", nType_Music);
			values.put("list_name", strLPLName1);
			values.put("activate", 0);
			values.put("contents", strLPLName1);

			mDBManager.onInsert("playlist", values);
		}

		if (ChkLPL(strLPLName2) == false) {

			ContentValues values = new ContentValues();
			values.put("type", nType_Photo);
			values.put("list_name", strLPLName2);
			values.put("activate", 0);
			values.put("contents", strLPLName2);

			mDBManager.onInsert("playlist", values);
		}

		if (ChkLPL(strLPLName3) == false) {

			ContentValues values = new ContentValues();
			values.put("type", 3);
			values.put("list_name", strLPLName3);
			values.put("activate", 0);
			values.put("contents", strLPLName3);

			mDBManager.onInsert("playlist", values);
		}

	}

	private boolean onLPLRead() {

		String strLPLName1 = getResources().getString(R.string.lpl_name1);
		String strLPLName2 = getResources().getString(R.string.lpl_name2);
		String strLPLName3 = getResources().getString(R.string.lpl_name3);

		String strQuery = "";
		mCursor = null;
		nSelected = -1;
		int nCount = 0;

		mkLatestPL();

		strQuery = "SELECT * FROM `playlist` where list_name = '" + strLPLName1
				+ "' or list_name = '" + strLPLName2 + "' or list_name = '"
				+ strLPLName3 + "' order by type ASC," + "list_name ASC";

		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null) {
			return false;
		} else if (mCursor.moveToFirst()) {
			while (!mCursor.isAfterLast()) {
				int nColumnIndex = mCursor.getColumnIndex("idx");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nIdx = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("type");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nType = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("list_name");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strListName = mCursor.getString(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("activate");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nActivate = mCursor.getInt(nColumnIndex);
				if (nActivate == 1) {
					nSelected = nCount;
				}

				nColumnIndex = mCursor.getColumnIndex("contents");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strContents = mCursor.getString(nColumnIndex);

				CustomPlayListItem Item = new CustomPlayListItem(nType,
						strListName, nActivate, strContents);
				Items.add(Item);

				nCount++;

				mCursor.moveToNext();
			}

			mCursor.close();
			Adapter.Refresh();
			// toggleChecked is only called with an index inside the adapter.
			if (nSelected >= 0) {
				if ((Adapter.getCount() > 0)
						&& ((Adapter.getCount() - 1) >= nSelected)) {

					Adapter.toggleChecked(nSelected);
				}
			}

		} else {

			Adapter.Refresh();
			if (nSelected >= 0) {
				if ((Adapter.getCount() > 0)
						&& ((Adapter.getCount() - 1) >= nSelected)) {

					Adapter.toggleChecked(nSelected);
				}
			}
			mCursor.close();
			return false;
		}

		return true;
	}

	/**
	 * Adds the fixed list for nLType to Items: 2 picks the second name, 3 the third, anything else
	 * the first. onRead calls it for types 1 to 3 so each fixed list sits ahead of the other lists
	 * of its type, and mkLatestPL runs first so the row exists.
	 */
	private boolean onLPLRead(int nLType) {

		String strLPLName1 = getResources().getString(R.string.lpl_name1);
		String strLPLName2 = getResources().getString(R.string.lpl_name2);
		String strLPLName3 = getResources().getString(R.string.lpl_name3);

		String strLPLName0 = strLPLName1;

		if (nLType == 2) {
			strLPLName0 = strLPLName2;
		} else if (nLType == 3) {
			strLPLName0 = strLPLName3;
		}

		String strQuery = "";
		mCursor = null;
		int nCount = 0;

		mkLatestPL();

		strQuery = "SELECT * FROM `playlist` where list_name = '" + strLPLName0
				+ "' order by type ASC," + "list_name ASC";

		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null) {
			return false;
		} else if (mCursor.moveToFirst()) {
			while (!mCursor.isAfterLast()) {
				int nColumnIndex = mCursor.getColumnIndex("idx");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nIdx = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("type");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nType = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("list_name");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strListName = mCursor.getString(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("activate");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nActivate = mCursor.getInt(nColumnIndex);
				if (nActivate == 1) {
					// Takes the adapter's count rather than nCount, which starts at 0 on every
					// call.
					nSelected = Adapter.getCount();
				}

				nColumnIndex = mCursor.getColumnIndex("contents");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strContents = mCursor.getString(nColumnIndex);

				CustomPlayListItem Item = new CustomPlayListItem(nType,
						strListName, nActivate, strContents);
				Items.add(Item);

				nCount++;

				mCursor.moveToNext();
			}

			mCursor.close();
			Adapter.Refresh();
			if (nSelected >= 0) {
				if ((Adapter.getCount() > 0)
						&& ((Adapter.getCount() - 1) >= nSelected)) {

					Adapter.toggleChecked(nSelected);
				}
			}

		} else {

			Adapter.Refresh();
			if (nSelected >= 0) {
				if ((Adapter.getCount() > 0)
						&& ((Adapter.getCount() - 1) >= nSelected)) {

					Adapter.toggleChecked(nSelected);
				}
			}
			mCursor.close();

			return false;
		}

		return true;
	}

	/**
	 * Appends every list of type nLType except the fixed ones, sorted by name, after that type's
	 * fixed list. onRead() calls it for types 1 to 4 in turn, so Items ends up grouped by type,
	 * and an active row sets nSelected to its position.
	 */
	private boolean onRead(int nLType) {
		String strLPLName1 = getResources().getString(R.string.lpl_name1);
		String strLPLName2 = getResources().getString(R.string.lpl_name2);
		String strLPLName3 = getResources().getString(R.string.lpl_name3);
		String strQuery = "";
		mCursor = null;
		int nCount = 0;

		if (nLType < 4) {
			onLPLRead(nLType);
		}

		strQuery = "SELECT * FROM `playlist` where type = " + nLType
				+ " and list_name <> '" + strLPLName1
				+ "' and list_name <> '" + strLPLName2
				+ "' and list_name <> '" + strLPLName3 + "' order by type ASC,"
				+ "list_name ASC";

		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null) {
			return false;
		} else if (mCursor.moveToFirst()) {
			while (!mCursor.isAfterLast()) {
				int nColumnIndex = mCursor.getColumnIndex("idx");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nIdx = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("type");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nType = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("list_name");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strListName = mCursor.getString(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("activate");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nActivate = mCursor.getInt(nColumnIndex);
				if (nActivate == 1) {
					nSelected = Adapter.getCount();
				}

				nColumnIndex = mCursor.getColumnIndex("contents");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strContents = mCursor.getString(nColumnIndex);

				CustomPlayListItem Item = new CustomPlayListItem(nType,
						strListName, nActivate, strContents);
				Items.add(Item);

				nCount++;

				mCursor.moveToNext();
			}

			mCursor.close();

		} else {

			// With no rows of this type, the adapter is refreshed and the selection ticked here;
			// on the normal path onRead() does that once at the end.
			Adapter.Refresh();
			if (nSelected >= 0) {
				if ((Adapter.getCount() > 0)
						&& ((Adapter.getCount() - 1) >= nSelected)) {

					Adapter.toggleChecked(nSelected);
				}
			}

			mCursor.close();
			return false;
		}
		return true;
	}

	/**
	 * Same as onRead(int) for the write list: CustomWritePlayListItem entries go into Items4write,
	 * the active one is noted in nSelected4write, and no fixed list comes first.
	 */
	private boolean onRead4write(int nLType) {

		String strLPLName1 = getResources().getString(R.string.lpl_name1);
		String strLPLName2 = getResources().getString(R.string.lpl_name2);
		String strLPLName3 = getResources().getString(R.string.lpl_name3);
		String strQuery = "";
		mCursor = null;
		int nCount = 0;

		strQuery = "SELECT * FROM `playlist` where type = " + nLType
				+ " and list_name <> '" + strLPLName1
				+ "' and list_name <> '" + strLPLName2
				+ "' and list_name <> '" + strLPLName3 + "' order by type ASC,"
				+ "list_name ASC";

		mCursor = mDBManager.onSelect(strQuery);
		if (mCursor == null) {
			return false;
		} else if (mCursor.moveToFirst()) {
			while (!mCursor.isAfterLast()) {
				int nColumnIndex = mCursor.getColumnIndex("idx");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nIdx = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("type");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nType = mCursor.getInt(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("list_name");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strListName = mCursor.getString(nColumnIndex);

				nColumnIndex = mCursor.getColumnIndex("activate");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				int nActivate = mCursor.getInt(nColumnIndex);
				if (nActivate == 1) {
					nSelected4write = Adapter4write.getCount();
				}

				nColumnIndex = mCursor.getColumnIndex("contents");
				if (nColumnIndex < 0) {
					mCursor.close();
					return false;
				}
				String strContents = mCursor.getString(nColumnIndex);

				CustomWritePlayListItem Item = new CustomWritePlayListItem(
						nType, strListName, nActivate, strContents);
				Items4write.add(Item);

				nCount++;

				mCursor.moveToNext();
			}

			mCursor.close();

		} else {

			Adapter4write.Refresh();
			if (nSelected4write >= 0) {
				if ((Adapter4write.getCount() > 0)
						&& ((Adapter4write.getCount() - 1) >= nSelected4write)) {

					Adapter4write.toggleChecked(nSelected4write);
				}
			}

			mCursor.close();
			return false;
		}
		return true;
	}

	/**
	 * Fills the main list: resets the selection, reads types 1 to 4, rewrites the footer total and
	 * ticks the active row. Example: the three fixed lists plus two music lists give a footer of
	 * pl_total, 5, pl_playlists.
	 */
	private boolean onRead() {
		mCursor = null;
		nSelected = -1;
		for (int i = nType_Music; i <= 4; i++) {
			onRead(i);
		}

		if (lvf_txt != null) {
			Adapter.notifyDataSetChanged();
			if (mlvList.getFooterViewsCount() > 0) {
				mlvList.removeFooterView(lvfooter);

				String strCnt = String.format("%s %d %s",
						getResources().getString(R.string.pl_total),
						Adapter.getCount(),
						getResources().getString(R.string.pl_playlists));
				lvf_txt.setText(strCnt);

				mlvList.addFooterView(lvfooter, null, false);
			}
		}

		Adapter.Refresh();

		// The active row is ticked only when its position lies inside the adapter, so an index
		// left over from a longer list is ignored.
		if (nSelected >= 0) {
			if ((Adapter.getCount() > 0)
					&& ((Adapter.getCount() - 1) >= nSelected)) {
				Adapter.toggleChecked(nSelected);
			}
		}
		return true;
	}

	/**
	 * Does the same for the write list, reading only type 5 and counting folders in its footer.
	 */
	private boolean onRead4write() {
		mCursor = null;
		nSelected4write = -1;
		for (int i = 5; i <= 5; i++) {
			onRead4write(i);
		}

		if (lvf_txt != null) {
			Adapter4write.notifyDataSetChanged();
			if (mlvList4write.getFooterViewsCount() > 0) {
				mlvList4write.removeFooterView(lvfooter4write);

				String strCnt = String
						.format("%s %d %s",
								getResources().getString(R.string.pl_total),
								Adapter4write.getCount(),
								getResources().getString(R.string.pl_folders));
				lvf_txt4write.setText(strCnt);

				mlvList4write.addFooterView(lvfooter4write, null, false);
			}
		}

		Adapter4write.Refresh();

		if (nSelected4write >= 0) {
			if ((Adapter4write.getCount() > 0)
					&& ((Adapter4write.getCount() - 1) >= nSelected4write)) {
				Adapter4write.toggleChecked(nSelected4write);
			}
		}
		return true;
	}

	/**
	 * Gives the add button the height returned by mFunction.getFixHeight for the add_play
	 * drawable's natural size and the display width. It places the button at the top, centred, 25
	 * pixels down, where -1 is RelativeLayout.TRUE for addRule. Does nothing until onInit has
	 * created mFunction.
	 */
	public void setLayout() {
		if (mFunction != null) {
			RelativeLayout.LayoutParams param;
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			Drawable drawable = mContext.getResources().getDrawable(
					R.drawable.add_play);
			@SuppressWarnings("deprecation")
			int nHeight = mFunction.getFixHeight(
					drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					display.getWidth());
			param = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					nHeight);
			param.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
			param.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			param.setMargins(0, 25, 0, 0);
			mbutAdd.setLayoutParams(param);
		}
	}

	/**
	 * Each checked position must equal the adapter's single checked position and is kept in
	 * nSelected; a mismatch clears nSelected, shows "Error" and returns false. With a checked row
	 * the activate dialog opens and true is returned. With none checked, the old item's flag and
	 * every row's flag are cleared. Example: checked [3] with checked position 3 opens the dialog
	 * for row 3.
	 */
	public boolean onActivate() {
		String strMsg = "";
		boolean blRet = false;
		ArrayList<Integer> arrayList = Adapter.getChecked();
		int nSize = (arrayList == null) ? 0 : arrayList.size();
		int nChecked = -1;
		for (int i = 0; i < nSize; i++) {
			nChecked = Adapter.getChecked().get(i);
			strMsg = Adapter.getItem(nChecked).getListName() + " Activate?";
			if (nChecked != Adapter.getCheckedPosition()) {
				nSelected = -1;
				if (MzApp != null) {
					MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
				}
				return blRet;
			} else {
				nSelected = nChecked;
			}
		}

		if (nSize >= 1) {
			showDialog(nMenu_Activate);
			blRet = true;
		} else {
			if (nSelected >= 0) {
				if (nSelected < Adapter.getCount()) {
					CustomPlayListItem Item = Adapter.getItem(nSelected);

					if (Item.getActivate() == 1) {
						Item.setActivate(0);
					}
				}
			}

			String strQuery = "UPDATE `playlist` SET `activate` = 0";
			if (!mDBManager.execSQL(strQuery)) {
				if (MzApp != null) {
					MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
				}
			}
		}

		return blRet;
	}

	/**
	 * The same rules for the write list, using nSelected4write and the nMenu_wActivate dialog.
	 */
	public boolean onActivate4write() {
		String strMsg = "";
		boolean blRet = false;
		ArrayList<Integer> arrayList = Adapter4write.getChecked();
		int nChecked = -1;
		int nSize = (arrayList == null) ? 0 : arrayList.size();
		for (int i = 0; i < nSize; i++) {
			nChecked = Adapter4write.getChecked().get(i);
			strMsg = Adapter4write.getItem(nChecked).getListName()
					+ " Activate?";
			if (nChecked != Adapter4write.getCheckedPosition()) {
				nSelected4write = -1;
				if (MzApp != null) {
					MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
				}
				return blRet;
			} else {
				nSelected4write = nChecked;
			}
		}

		if (nSize >= 1) {
			showDialog(nMenu_wActivate);
			blRet = true;
		} else {
			if (nSelected4write >= 0) {
				if (nSelected4write < Adapter4write.getCount()) {
					CustomWritePlayListItem Item = Adapter4write
							.getItem(nSelected4write);

					if (Item.getActivate() == 1) {
						Item.setActivate(0);
					}
				}
			}

			String strQuery = "UPDATE `playlist` SET `activate` = 0";
			if (!mDBManager.execSQL(strQuery)) {
				if (MzApp != null) {
					MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
				}
			}
		}

		return blRet;
	}

	/**
	 * Works like onActivate, but it keeps going after a mismatch and returns nothing.
	 */
	public ImageButton.OnClickListener mActivateClickListener = new ImageButton.OnClickListener() {
		public void onClick(View v) {
			ArrayList<Integer> arrayList = Adapter.getChecked();
			int nSize = (arrayList == null) ? 0 : arrayList.size();
			int nChecked = -1;

			for (int i = 0; i < nSize; i++) {
				nChecked = Adapter.getChecked().get(i);

				String str = Adapter.getItem(nChecked).getListName()
						+ " Activate?";

				if (nChecked != Adapter.getCheckedPosition()) {
					nSelected = -1;

					if (MzApp != null) {
						MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
					}
				} else {
					nSelected = nChecked;
				}
			}

			if (nSize >= 1) {
				showDialog(nMenu_Activate);
			} else {
				if (nSelected >= 0) {
					if (nSelected < Adapter.getCount()) {
						CustomPlayListItem Item = Adapter.getItem(nSelected);
						if (Item.getActivate() == 1) {
							Item.setActivate(0);
						}
					}
				}

				String strQuery = "UPDATE `playlist` SET `activate` = 0";
				if (!mDBManager.execSQL(strQuery)) {
					if (MzApp != null) {
						MzApp.ShowMsg("Error", Toast.LENGTH_LONG);
					}
				}

			}

		}
	};

	public ImageButton.OnClickListener mAddClickListener = new ImageButton.OnClickListener() {
		public void onClick(View v) {
			
			showDialog(nMenu_Add);
		}
	};

	public ImageButton.OnClickListener mAdd4writeClickListener = new ImageButton.OnClickListener() {
		public void onClick(View v) {
			showDialog(nMenu_wAdd);
		}
	};

	/**
	 * Vibrates for 500 ms and broadcasts ACTION_MEDIA_MOUNTED with an external card path.
	 */
	public ImageButton.OnClickListener mReScanClickListener = new ImageButton.OnClickListener() {
		public void onClick(View v) {
			mVib.vibrate(500);
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://mnt/extSdCard")));
		}
	};

	/**
	 * Walks the view tree depth-first, dropping backgrounds and ImageView drawables so they can be
	 * freed; children are visited before their ViewGroup is emptied.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackgroundDrawable(null);

		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			int count = group.getChildCount();
			for (int i = 0; i < count; i++) {
				recursiveRecycle(group.getChildAt(i));
			}

			// AdapterView is never emptied, because its removeAllViews throws
			// UnsupportedOperationException.
			if (!(root instanceof AdapterView)) {
				group.removeAllViews();
			}
		}

		if (root instanceof ImageView) {
			((ImageView) root).setImageDrawable(null);
		}
	}

	/**
	 * Deletes every file under the cache directory, recursing into subfolders but keeping the
	 * folders themselves. A null dir means getCacheDir(). If listFiles returns null, the loop
	 * throws and the catch ends the call quietly.
	 */
	private void clearApplicationCache(java.io.File dir) {
		if (dir == null) {
			dir = getCacheDir();
		}
		if (dir == null) {
			return;
		}
		java.io.File[] children = dir.listFiles();
		try {
			for (int i = 0; i < children.length; i++) {
				if (children[i].isDirectory()) {
					clearApplicationCache(children[i]);
				} else {
					children[i].delete();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Kept so onDestroy can dismiss a dialog that is still showing; each back press builds a new
	 * one.
	 */
	private AlertDialog quitADialog = null;

	/**
	 * Back never closes the screen by itself; it shows an exit dialog instead. Yes returns to
	 * Home_Activity with CLEAR_TOP and "allfin" set to "yes", then finishes this activity, while
	 * No only dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {
		String alertTitle = getResources().getString(R.string.app_name);

		String buttonMessage = getResources()
				.getString(R.string.alert_msg_exit);

		String buttonYes = getResources().getString(R.string.button_yes);

		String buttonNo = getResources().getString(R.string.button_no);
		String buttonHide = getResources().getString(R.string.button_hide);

		AlertDialog.Builder builderAbout = new AlertDialog.Builder(this);
		builderAbout.setTitle(alertTitle);
		builderAbout.setMessage(buttonMessage);

		builderAbout.setNegativeButton(buttonYes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent iback = new Intent(List_Activity.this, Home_Activity.class);
						iback.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						iback.putExtra("allfin", "yes");
						startActivity(iback);
						dialog.dismiss();
						finish();
					}
				});

		builderAbout.setPositiveButton(buttonNo, null);

		quitADialog = builderAbout.create();
		quitADialog.show();

		return;
	}
}
