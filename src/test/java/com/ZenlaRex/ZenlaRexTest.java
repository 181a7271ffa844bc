/*
 * Checks the splash activity ZenlaRex. On a first start it registers with the service, stores
 * userRegistered and the new userID in shared preferences, then starts HomeView. With the service
 * down it is expected to show a server-problem toast and store no user id.
 */
package com.ZenlaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZenlaRexTest extends AppTestBase {

	private SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(DB.PREF_FILE_NAME, Context.MODE_PRIVATE);
	}

	private ZenlaRex startSplash() throws Exception {
		ZenlaRex splash = Robolectric.buildActivity(ZenlaRex.class).setup().get();
		// A real sleep rather than looper time; the splash is expected to have finished
		// registering and started HomeView by the time the looper idles.
		Thread.sleep(2500);
		idleFor(100);
		return splash;
	}

	@Test
	public void firstStartRegistersStoresTheUserIdAndOpensTheMapAfterTwoSeconds() throws Exception {
		ZenlaRex splash = startSplash();

		// The splash layout is the content view's first child, and its first child is the title
		// text.
		ViewGroup splashLayout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("ZenlaRex", ((TextView) splashLayout.getChildAt(0)).getText().toString());
		assertTrue(prefs().getBoolean("userRegistered", false));
		// The fresh service gives the first registered user id 1.
		assertEquals(1, prefs().getInt("userID", 0));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(HomeView.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void serviceDownShowsTheServerProblemToast() throws Exception {
		serviceDown();
		startSplash();

		assertEquals("Currently experiencing problems with the server.  Please try again later",
				ShadowToast.getTextOfLatestToast());
		// The preference stays at its default 0, so no id was stored.
		assertEquals(0, prefs().getInt("userID", 0));
	}
}
