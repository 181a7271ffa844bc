package com.ZenlaRex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ZenlaRex.stubs.ParkingService;

import org.junit.After;
import org.junit.Before;

import java.time.Duration;

/** Each test gets a fresh parking service stand-in, DB pointed at it and DB's state as at start. */
public abstract class AppTestBase {
	protected ParkingService service;

	@Before
	public void startService() throws Exception {
		service = ParkingService.start(0);
		DB.SERVICE_URI = "http://localhost:" + service.port() + "/FPRestService.svc";
		DB.aParkings.clear();
		DB.userID = 0;
		DB.userRegistered = false;
		DB.tabSelectedIndex = 0;
		DB.errorLostConnection = false;
		DB.chkFP_checked = DB.chkPD_checked = DB.chkOP_checked = true;
		DB.chkPP_checked = DB.chkEV_checked = DB.chkCC_checked = true;
	}

	@After
	public void stopService() {
		service.stop();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Points DB at a port where nothing answers. */
	protected void serviceDown() {
		service.stop();
	}
}
