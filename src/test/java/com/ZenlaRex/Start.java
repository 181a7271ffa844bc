/*
 * Runs the app once from splash to map against a parking service on the default port. It starts
 * its own service only if nothing answers there, then saves screenshots of both screens as PNG
 * files under target/screens. Robolectric does not launch started activities, so the intent the
 * splash starts is captured and used to build HomeView.
 */
package com.ZenlaRex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ZenlaRex.stubs.ParkingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part (Android's, here Robolectric's) and no more. Run with
 * mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		DB.SERVICE_URI = "http://localhost:" + ParkingService.DEFAULT_PORT + "/FPRestService.svc";
		// Starting the service only when nothing answers lets an already running service be used.
		if (!DB.IsWebServiceWorking()) {
			ParkingService.start(ParkingService.DEFAULT_PORT);
		}
		System.out.println("Parking service at " + DB.SERVICE_URI);

		ZenlaRex splash = Robolectric.buildActivity(ZenlaRex.class).setup().get();
		screen(splash, "splash");
		// This is a real-time wait, not looper time; the splash is expected to have started
		// HomeView once the looper is idled after it.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent homeIntent = shadowOf(splash).getNextStartedActivity();
		System.out.println("User ID: " + splash.getSharedPreferences(DB.PREF_FILE_NAME, 0).getInt("userID", 0));

		// Building HomeView from the captured intent keeps whatever extras the splash put on it.
		HomeView home = Robolectric.buildActivity(HomeView.class, homeIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		System.out.println("Markers on the map: " + home.mapView.getOverlays().size());
		screen(home, "home");
	}

	private static void screen(Activity activity, String name) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw produce
		// real pixels.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + file);
	}
}
