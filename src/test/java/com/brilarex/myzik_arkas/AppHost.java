package com.brilarex.myzik_arkas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out: builds each service and hands its onBind binder to
 * bindService for its intent (NIO, UDP and UPnP before MService), gives the app a media store
 * (MediaProvider), and runs the dongle stand-in
 * (stubs/dongle) in this JVM's network namespace. launch() is the app's start: it opens the
 * launcher activity and each screen the app goes on to, as Android would.
 */
public class AppHost {
	final MzServerApp app = (MzServerApp) RuntimeEnvironment.getApplication();
	final List<String> dongleLog = Collections.synchronizedList(new ArrayList<String>());
	private final List<ServiceController<?>> services = new ArrayList<>();
	final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	final UDPBroadcast udp;
	private Process dongle;

	AppHost() {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		serve(MzNIOService.class, INIOService.class);
		serve(UDPBroadcast.class, IUDPService.class);
		udp = (UDPBroadcast) services.get(1).get();
		serve(MzUPNPService.class, IUPNPService.class);
		app.mIBService = IBService.Stub.asInterface(serve(MService.class, IBService.class));
	}

	private IBinder serve(Class<? extends Service> c, Class<?> aidl) {
		Intent intent = new Intent(aidl.getName()).setPackage(app.getPackageName());
		ServiceController<? extends Service> sc = Robolectric.buildService(c, intent).create();
		services.add(sc);
		IBinder binder = sc.get().onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, c), binder);
		idle();
		return binder;
	}

	/**
	 * Launches the launcher activity, whose hub binds MService itself, then runs the main looper
	 * and its clock for about the given seconds, opening each screen the app starts and
	 * destroying each one that finishes. Prints each screen it reaches.
	 */
	void launch(int nSeconds) throws Exception {
		app.mIBService = null;
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		for (int i = 0; i < nSeconds * 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (ActivityController<? extends Activity> c : screens)
				if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
			for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; )
				if (open(next) == null) return;
		}
	}

	/** Opens a screen; one that can't be shown is printed and gives null. */
	Activity open(Intent intent) throws Exception {
		String strName = intent.getComponent().getClassName();
		System.out.println("screen " + strName.substring(strName.lastIndexOf('.') + 1));
		ActivityController<? extends Activity> c = Robolectric.buildActivity(Class.forName(strName).asSubclass(Activity.class), intent);
		try {
			c.setup();
		} catch (RuntimeException e) {
			System.out.println("screen can't be shown: " + e);
			return null;
		}
		screens.add(c);
		return c.get();
	}

	/** Starts the stand-in and waits until it listens; its lines go to dongleLog and stdout. */
	void startDongle() throws Exception {
		dongle = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/dongle/DongleStandIn.java")
				.redirectErrorStream(true).start();
		Thread t = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(dongle.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = r.readLine()) != null; ) {
					System.out.println("dongle " + line);
					dongleLog.add(line);
				}
			} catch (IOException e) {
				// the stand-in has ended
			}
		});
		t.setDaemon(true);
		t.start();
		await(10, () -> dongleLog.contains("listening on UDP 20000"));
	}

	/** Has the stand-in send these lines to the phone. */
	void type(String lines) throws Exception {
		dongle.getOutputStream().write((lines + "\n").getBytes(StandardCharsets.UTF_8));
		dongle.getOutputStream().flush();
	}

	void stopDongle() throws InterruptedException {
		dongle.destroy();
		dongle.waitFor(5, TimeUnit.SECONDS);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds, failing after the given seconds. */
	static void await(int nSeconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + nSeconds * 1000L;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			Thread.sleep(20);
			idle();
		}
	}

	void close() throws InterruptedException {
		for (ActivityController<? extends Activity> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy();
		for (int i = services.size() - 1; i >= 0; i--) services.get(i).destroy();
		if (dongle != null) stopDongle();
	}
}
