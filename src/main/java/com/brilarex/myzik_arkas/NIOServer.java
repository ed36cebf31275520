/*
 * Accepts the dongle's TCP connection on a port the system picks, and runs one selector loop that
 * reads the byte stream and splits it into lines. Each line becomes app state, a database table, a
 * file, a started activity or a broadcast on the cling.android.Router action with the event in the
 * extra enus. A line NF,FILE_WRITE switches the reader into a raw mode: it takes a counted number
 * of bytes as file content, then goes back to parsing lines. Outgoing commands come from other
 * threads through the synchronized Send, which writes straight to the current client channel. When
 * the link is lost, Disconnect resets the parser, the file and the mode, and also the app's tab
 * icons.
 */
package com.brilarex.myzik_arkas;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The phone's TCP server for the dongle, which connects after UDPBroadcast's CONN_NOTIFY. One dongle
 * at a time. Lines are UTF-8 with fields split by ",": the dongle reports INFO, APLIST, NF and ERR;
 * the phone sends one line per command, dropped while no dongle is connected.
 */
public class NIOServer implements Runnable {

	private Context mContext;
	private MzServerApp MzApp;
	/**
	 * Gates the file writes and deletes that NF lines ask for.
	 */
	private boolean mWriteMode;

	private ServerSocketChannel mServer;
	/**
	 * It is volatile because Send runs on the callers' threads while the selector thread sets and
	 * clears it.
	 */
	private volatile SocketChannel mClient = null;

	// The last INFO line split: INFO,fver,apmac,mode,apmode,apssid,apccnt,apcssid,tmode1,tmode2,tmode3,dinfo
	private volatile String[] mInfo = "INFO,,,0,,,,,,,,".split(",", -1);
	/**
	 * This is field 3 of the last INFO. It is 0 before the first INFO and again after Disconnect.
	 */
	private volatile int mMode = 0;
	/**
	 * The tether field last announced, so that cmd_tether goes out only when that field changes.
	 */
	private String mPrevTMode = "";

	/**
	 * Holds the bytes of a line that is split across reads until its newline arrives.
	 */
	private ByteArrayOutputStream mLine = new ByteArrayOutputStream();
	// Bytes still to come after NF,FILE_WRITE; mFile is null while they are skipped
	private long mFileLeft = 0;
	private OutputStream mFile = null;
	/**
	 * The NF line to broadcast once the file is complete.
	 */
	private String mFileNotice = "";

	public NIOServer(Context ctx, boolean bTestWriteMode) throws IOException {
		mContext = ctx;
		MzApp = (MzServerApp) ctx.getApplicationContext();
		mWriteMode = bTestWriteMode;
		// Bound here, so getPort() is right before the thread runs
		mServer = ServerSocketChannel.open();
		// Port 0 lets the system choose a free port.
		mServer.socket().bind(new InetSocketAddress(0));
	}

	public void run() {
		Selector selector = null;
		try {
			selector = Selector.open();
			mServer.configureBlocking(false);
			mServer.register(selector, SelectionKey.OP_ACCEPT);
			ByteBuffer buf = ByteBuffer.allocate(8192);
			// The interrupt flag is checked once per pass of the loop.
			while (!Thread.currentThread().isInterrupted()) {
				selector.select();
				for (SelectionKey key : selector.selectedKeys()) {
					if (key.isAcceptable()) {
						SocketChannel ch = mServer.accept();
						if (ch == null) continue;
						// While a dongle is linked, any further connection is closed at once.
						if (mClient != null) { ch.close(); continue; }
						ch.configureBlocking(false);
						ch.register(selector, SelectionKey.OP_READ);
						mClient = ch;
						Log.d("NIO", "dongle connected");
					} else if (key.isReadable()) {
						buf.clear();
						int n = -1;
						try {
							// At end of stream read returns -1 and the flipped buffer is empty, so
							// OnRead does nothing and the link is dropped below.
							n = mClient.read(buf);
							buf.flip();
							OnRead(buf);
						} catch (IOException e) {
							// a file that can't be written drops the link too
							e.printStackTrace();
							n = -1;
						}
						if (n < 0) {
							key.cancel();
							Disconnect();
						}
					}
				}
				// Selected keys have to be cleared here, or they are handled again on the next
				// pass.
				selector.selectedKeys().clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// MzNIOService.stopNIO interrupts this thread
			try {
				if (selector != null) selector.close();
				mServer.close();
				if (mClient != null) mClient.close();
			} catch (IOException e) { e.printStackTrace(); }
		}
	}

	private void OnRead(ByteBuffer buf) throws IOException {
		while (buf.hasRemaining()) {
			if (mFileLeft > 0) {
				// Takes no more bytes than the file still needs, and the rest of the buffer goes
				// back to line parsing. For example, 8192 bytes read with 3000 left send 3000 to
				// the file and parse 5192 as lines.
				int n = (int) Math.min(mFileLeft, buf.remaining());
				// With mFile null the bytes are still consumed and counted, but not stored.
				if (mFile != null) mFile.write(buf.array(), buf.position(), n);
				buf.position(buf.position() + n);
				mFileLeft -= n;
				if (mFileLeft == 0) EndFile();
			} else {
				byte b = buf.get();
				if (b == '\n') {
					// Decoding the whole line at once keeps a multi-byte UTF-8 character intact
					// even when a read splits it.
					String strLine = new String(mLine.toByteArray(), "UTF-8");
					mLine.reset();
					// A bad number drops only that line; the link stays up.
					try { OnLine(strLine); } catch (NumberFormatException e) { e.printStackTrace(); }
				} else mLine.write(b);
			}
		}
	}

	private void OnLine(String strLine) throws IOException {
		Log.d("NIO", "< " + strLine);
		// Limit -1 keeps trailing empty fields, so the field counts hold. For example,
		// "INFO,,,0,,,,,,,," gives 12 fields.
		String[] f = strLine.split(",", -1);
		// Requiring 12 fields keeps indexes 1 to 11 valid for the getters below.
		if (f[0].equals("INFO") && f.length >= 12) {
			// The mode is parsed before mInfo is replaced, so a bad number leaves both values as
			// they were.
			mMode = Integer.parseInt(f[3]);
			mInfo = f;
			ParseInfo();
		} else if (f[0].equals("APLIST")) {
			SaveApList(f);
		} else if (f[0].equals("NF") && f.length >= 2) {
			// For example, NF,FILE_DEL,list,name becomes the notice NFFILE_DEL,list,name.
			String strNotice = "NF" + strLine.substring(3);
			if (f[1].equals("FILE_WRITE") && f.length >= 5) {
				File file = NoScanFile(f[2], f[3]);
				// The count is set even when the file is refused, so its content is still consumed
				// from the stream.
				mFileLeft = Long.parseLong(f[4]);
				mFileNotice = strNotice;
				// out of write mode, or for a path out of its folder, the bytes are skipped and
				// nothing is noticed
				if (mWriteMode && file != null) {
					file.getParentFile().mkdirs();
					mFile = new FileOutputStream(file);
				}
				// A zero-length file is closed and announced at once, since no raw bytes will come
				// to trigger EndFile.
				if (mFileLeft == 0) EndFile();
			} else if (f[1].equals("FILE_DEL") && f.length >= 4) {
				File file = NoScanFile(f[2], f[3]);
				if (mWriteMode && file != null) {
					// The notice goes out whenever the delete is allowed, whether or not a file
					// existed.
					file.delete();
					SendEvent(strNotice);
				}
			} else SendEvent(strNotice);
		} else if (f[0].equals("ERR") && f.length >= 2) {
			Intent i = new Intent();
			if (f[1].equals("APCLI") && f.length >= 3) {
				i.setClassName(mContext, "com.brilarex.myzik_arkas.Err_Apcli_Activity");
				i.putExtra("err_apcli", Integer.parseInt(f[2]));
			} else if (f[1].equals("POW")) {
				i.setClassName(mContext, "com.brilarex.myzik_arkas.Err_Pow_Activity");
			} else return;
			// NEW_TASK lets the activity start from a context that is not an activity.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(i);
		}
	}

	// <external>/<root_directory>/<list>/NoScan/<name>, or null where the list or the name leads
	// out of <root_directory> or out of that NoScan folder
	private File NoScanFile(String strList, String strName) throws IOException {
		File root = new File(Environment.getExternalStorageDirectory(), mContext.getResources().getString(R.string.root_directory));
		File dir = new File(root + File.separator + strList + File.separator + "NoScan");
		File file = new File(dir, strName);
		// Comparing canonical paths catches ".." and links. For example, a name of ../x resolves
		// to the list folder rather than inside NoScan, so null comes back.
		if (!dir.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)
				|| !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) return null;
		return file;
	}

	private void EndFile() throws IOException {
		// Only files that were actually written are announced; skipped content ends silently.
		if (mFile != null) {
			mFile.close();
			mFile = null;
			SendEvent(mFileNotice);
		}
	}

	// The answer to REQ_APLIST, for ApList_Activity.DoReadApInfo
	private void SaveApList(String[] f) {
		String strQuery = "CREATE TABLE IF NOT EXISTS `aplist` (`apssid` TEXT, `appasswd` TEXT, `idx` INTEGER)";
		DatabaseManager db = new DatabaseManager(mContext, "mediadongle.sqlite", 1, strQuery);
		db.open();
		db.execSQL(strQuery);
		// Each list replaces the whole table, and idx keeps the dongle's order starting at 1,
		// which ShowInfo in tab 2 sorts by.
		db.execSQL("DELETE FROM `aplist`");
		for (int i = 1; i < f.length; i++) {
			ContentValues values = new ContentValues();
			values.put("apssid", f[i]);
			values.put("appasswd", "");
			values.put("idx", i);
			db.onInsert("aplist", values);
		}
		db.close();
		SendEvent("aplist");
	}

	private void Disconnect() {
		try { mClient.close(); } catch (IOException e) { e.printStackTrace(); }
		mClient = null;
		mLine.reset();
		// A file cut off partway is closed here without its notice.
		mFileLeft = 0;
		try { if (mFile != null) mFile.close(); } catch (IOException e) { e.printStackTrace(); }
		mFile = null;
		mMode = 0;
		MzApp.mMode = 0;
		// the hub announces the phone again, 20 times
		MzApp.mCntUDPSend = 0;
		// the tab codes List_Activity reads back in onCreate, as its icon_disconn leaves the tabs
		if (MzApp.GetMenu1Icon() != -1) MzApp.SetMenu1Icon(0);
		MzApp.SetMenu2Icon(0);
		MzApp.SetMenu3Icon(0);
		SendEvent("tcp_dc");
		SendEvent("icon_disconn");
	}

	private void SendEvent(String strEvent) {
		Intent i = new Intent("cling.android.Router");
		i.putExtra("enus", strEvent);
		mContext.sendBroadcast(i);
	}

	/**
	 * It is synchronized so that lines from different threads never interleave. The client is read
	 * once, so a Disconnect running at the same time cannot null the channel in the middle of a
	 * write.
	 */
	private synchronized void Send(String strLine, byte[] data) {
		SocketChannel ch = mClient;
		if (ch == null) return;
		try {
			ByteBuffer b = ByteBuffer.wrap((strLine + "\n").getBytes("UTF-8"));
			while (b.hasRemaining()) if (ch.write(b) == 0) Thread.yield();
			// Raw data follows its line with no separator, so the receiver has to take its length
			// from the line, as in UPGRADE,<length>.
			b = ByteBuffer.wrap(data);
			while (b.hasRemaining()) if (ch.write(b) == 0) Thread.yield();
		} catch (IOException e) {
			// the selector sees the lost link
			e.printStackTrace();
		}
	}

	private void Send(String strLine) {
		Send(strLine, new byte[0]);
	}

	// Applies the last INFO to the app
	public void ParseInfo() {
		MzApp.mMode = mMode;
		// the tab codes List_Activity reads back in onCreate, as its icon_* handlers set the tabs
		if (mMode == 1 || mMode == 2) MzApp.SetMenu1Icon(1);
		MzApp.SetMenu2Icon(GetApMode().equals("APCLI") ? 1 : 0);
		SendEvent("getInfo");
		if (mMode == 1) SendEvent("icon_act");
		else if (mMode == 2) SendEvent("icon_deact");
		SendEvent(GetApMode().equals("APCLI") ? "icon_apcli" : "icon_aponly");
		// An empty tether field at the start matches the empty mPrevTMode, so nothing is announced
		// until the field gets a value.
		if (!GetTModeInfo1().equals(mPrevTMode)) {
			mPrevTMode = GetTModeInfo1();
			SendEvent("cmd_tether");
		}
	}

	// The active list: ACTIVE,<MzgetActiveInfo(0)>,<n>, then n ITEM lines
	public void setActive() {
		DatabaseControl dc = new DatabaseControl(mContext, "mediadongle.sqlite", "playlist");
		String strInfo = dc.MzgetActiveInfo(0);
		String[] strData = dc.MzgetData();
		// The data is read as two leading entries followed by 8 entries per item. For example, 26
		// entries give (26 - 2) / 8 = 3 items.
		int nCount = strData == null ? 0 : (strData.length - 2) / 8;
		StringBuilder sb = new StringBuilder("ACTIVE," + strInfo + "," + nCount);
		for (int i = 0; i < nCount; i++) {
			sb.append("\nITEM");
			for (int j = 0; j < 8; j++) sb.append(',').append(strData[2 + i * 8 + j]);
		}
		dc.onClose();
		Send(sb.toString());
	}

	public void setMode(int nMode) { Send("MODE," + nMode); }

	public void setUpgrade(String strPath) {
		try {
			RandomAccessFile f = new RandomAccessFile(strPath, "r");
			byte[] data = new byte[(int) f.length()];
			f.readFully(data);
			f.close();
			// The file's full length goes in the line, and its bytes follow right after it.
			Send("UPGRADE," + data.length, data);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setFReset(String strPw) { Send("FRESET," + strPw); }

	public void setNewAPInfo(String strSSID, String strOldPW, String strNewPW) {
		Send("APINFO," + strSSID + "," + strOldPW + "," + strNewPW);
	}

	public void setAddApList(String strValue) { Send("APLIST," + strValue); }

	public void setTETHER(String strValue) { Send("TETHER," + strValue); }

	public void Req_Info() { Send("REQ_INFO"); }

	public void Req_ApList() { Send("REQ_APLIST"); }

	/**
	 * Each INFO replaces mInfo as a whole, and the initial value already has 12 fields, so these
	 * indexes stay in range.
	 */
	public String GetFVer() { return mInfo[1]; }

	public String GetApMac() { return mInfo[2]; }

	public int getMode() { return mMode; }

	public String GetApMode() { return mInfo[4]; }

	public String GetApSSID() { return mInfo[5]; }

	public String GetApCCnt() { return mInfo[6]; }

	public String GetApCSSID() { return mInfo[7]; }

	public String GetTModeInfo1() { return mInfo[8]; }

	public String GetTModeInfo2() { return mInfo[9]; }

	public String GetTModeInfo3() { return mInfo[10]; }

	public String getDInfo() { return mInfo[11]; }

	public int getPort() { return mServer.socket().getLocalPort(); }
}
