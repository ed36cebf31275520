package com.brilarex.myzik_arkas;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host's part that Robolectric leaves out: builds each service and hands its onBind binder to
 * bindService for its intent (NIO, UDP and UPnP before MService), and runs the dongle stand-in
 * (stubs/dongle) in this JVM's network namespace.
 */
public class AppHost {
	final MzServerApp app = (MzServerApp) RuntimeEnvironment.getApplication();
	final List<String> dongleLog = Collections.synchronizedList(new ArrayList<String>());
	private final List<ServiceController<?>> services = new ArrayList<>();
	final UDPBroadcast udp;
	private Process dongle;

	AppHost() throws RemoteException {
		IBinder nio = serve(MzNIOService.class, INIOService.class);
		IBinder udpBinder = serve(UDPBroadcast.class, IUDPService.class);
		udp = (UDPBroadcast) services.get(1).get();
		IBinder upnp = serve(MzUPNPService.class, IUPNPService.class);
		// until MService compiles; then: app.mIBService = IBService.Stub.asInterface(serve(MService.class, IBService.class));
		app.mIBService = new Router(nio, udpBinder, upnp);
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

	// until MService compiles: routes as MService's binder does
	static class Router extends IBService.Stub {
		private final INIOService nio;
		private final IUDPService udp;
		private final IUPNPService upnp;

		Router(IBinder n, IBinder u, IBinder p) throws RemoteException {
			nio = INIOService.Stub.asInterface(n);
			udp = IUDPService.Stub.asInterface(u);
			upnp = IUPNPService.Stub.asInterface(p);
			udp.SetCmd(12, nio.GetValue(4));
		}

		public void registerCallback(IBServiceCallback cb) {}

		public void unregisterCallback(IBServiceCallback cb) {}

		public void SetCmd(int nCmd, String strValue) throws RemoteException {
			if (nCmd < 11) nio.SetCmd(nCmd, strValue);
			else udp.SetCmd(nCmd, strValue);
		}

		public String GetValue(int nType) throws RemoteException {
			return nType <= 11 ? nio.GetValue(nType) : nType < 20 ? udp.GetValue(nType) : upnp.GetValue(nType);
		}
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
		for (int i = services.size() - 1; i >= 0; i--) services.get(i).destroy();
		if (dongle != null) stopDongle();
	}
}
