package com.brilarex.myzik_arkas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start. Also the README's start command: with -Dstart.seconds=N the app runs N seconds
 * and prints each screen it reaches and the dongle stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final AppHost host = new AppHost();

	@After
	public void tearDown() throws Exception {
		host.close();
	}

	@Test
	public void launcherStartBindsTheServiceReachesSplashAndTheDongleConnects() throws Exception {
		host.startDongle();
		host.launch(Integer.getInteger("start.seconds", 2));
		assertTrue(host.screens.get(0).get() instanceof Home_Activity);
		assertTrue(host.screens.get(1).get() instanceof SplashActivity);
		assertNotNull(host.app.mIBService);
		// the hub announces the phone on the service's tick until the dongle connects
		AppHost.await(5, () -> host.app.mMode == 1);
	}

	@Test
	public void allfinQuits() throws Exception {
		host.launch(0);
		assertNotNull(host.app.mIBService);
		host.screens.get(0).newIntent(new Intent(host.app, Home_Activity.class).putExtra("allfin", "yes"));
		assertTrue(host.screens.get(0).get().isFinishing());
		assertNull(host.app.mIBService);
		assertEquals(MService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
	}
}
