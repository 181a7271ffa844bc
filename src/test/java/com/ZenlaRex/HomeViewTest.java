package com.ZenlaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest extends AppTestBase {

	private HomeView open() {
		HomeView home = Robolectric.buildActivity(HomeView.class).setup().get();
		idleFor(300);
		return home;
	}

	private void addToService(int type, double latitude, double longitude) {
		assertEquals("", DB.CallWebService("AddParking?userID=9&parkingTypeID=" + type + "&latitude=" + latitude
				+ "&longitude=" + longitude + "&sc=x"));
	}

	@Test
	public void firstOpenShowsInfoTabAndDrawsTheParkingsAroundTheCentre() {
		addToService(1, 53.5001, -2.2501);
		addToService(2, 53.5002, -2.2502);
		HomeView home = open();

		assertEquals(53500000, home.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-2250000, home.mapView.getMapCenter().getLongitudeE6());
		assertEquals(7, home.mapView.getZoomLevel());
		assertEquals(2, DB.tabSelectedIndex);
		assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_Info);
		assertEquals(1, DB.aParkings.size());
		assertEquals(2, DB.aParkings.get(0).getGroupSize());
		assertEquals(2, home.mapView.getOverlays().size());
	}
}
