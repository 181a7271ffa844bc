/*
 * Drives HomeView through Robolectric against the local parking service, using the map and
 * geocoder shadows in place of real ones. The helpers open the activity, move the map, turn
 * microdegree points into pixels, send touches, GPS fixes and clicks, and find the dialog that is
 * showing. Most helpers idle the main looper after acting so that delayed UI work has run before
 * the assertions. Parkings are added straight through DB.CallWebService before the screen opens,
 * and what Save stored is read back from the service as JSON.
 */
package com.ZenlaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeViewTest extends AppTestBase {

	/**
	 * Kept so a test can pause, stop and resume the same activity instance.
	 */
	private ActivityController<HomeView> controller;

	private HomeView open() {
		// setup() takes the activity through create, start and resume; the 300 ms idle lets the
		// first load and dialogs run.
		controller = Robolectric.buildActivity(HomeView.class).setup();
		idleFor(300);
		return controller.get();
	}

	/**
	 * Adds a parking under userID 9 without the UI; an empty reply means success.
	 */
	private void addToService(int type, double latitude, double longitude) {
		assertEquals("", DB.CallWebService("AddParking?userID=9&parkingTypeID=" + type + "&latitude=" + latitude
				+ "&longitude=" + longitude + "&sc=x"));
	}

	/**
	 * Reads back every stored parking, so a test can check what Save sent.
	 */
	private JSONArray serviceParkings() throws Exception {
		return new JSONArray(DB.CallWebService("GetParkings"));
	}

	/**
	 * Takes microdegrees, e.g. 53480800 for 53.4808; the idle lets the view react to the new
	 * centre and zoom.
	 */
	private static void moveMap(HomeView home, int latitudeE6, int longitudeE6, int zoom) {
		home.mapView.getController().setCenter(new GeoPoint(latitudeE6, longitudeE6));
		home.mapView.getController().setZoom(zoom);
		idleFor(300);
	}

	private static Point pixels(HomeView home, int latitudeE6, int longitudeE6) {
		return home.mapView.getProjection().toPixels(new GeoPoint(latitudeE6, longitudeE6), null);
	}

	/**
	 * Both down and event times are 0 and metaState is 0; the event goes to the map view, not the
	 * activity.
	 */
	private static void touch(HomeView home, int action, int x, int y) {
		home.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		idleFor(10);
	}

	/**
	 * A down and an up at the same pixel make one tap.
	 */
	private static void tap(HomeView home, Point p) {
		touch(home, MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(home, MotionEvent.ACTION_UP, p.x, p.y);
	}

	/**
	 * simulateLocation hands the fix to listeners registered with the LocationManager; the time is
	 * set to now so the fix is current.
	 */
	private static void gpsFix(HomeView home, double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) home.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		idleFor(10);
	}

	private static int visibility(HomeView home, int id) {
		return home.findViewById(id).getVisibility();
	}

	private static void click(HomeView home, int id) {
		home.findViewById(id).performClick();
		idleFor(300);
	}

	/**
	 * ShadowDialog also lists dialogs that have since been dismissed, so only one still showing
	 * counts.
	 */
	private static Dialog shown(Class<?> type) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				return dialog;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " is showing");
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Sharing goes through a chooser; the text sits in the wrapped send intent.
	 */
	private static String sharedText(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void firstOpenShowsInfoAndLoadsGroupedParkingsThenSinglesFromZoom19() {
		addToService(1, 53.5001, -2.2501);
		addToService(2, 53.5002, -2.2502);
		HomeView home = open();

		assertEquals(53500000, home.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-2250000, home.mapView.getMapCenter().getLongitudeE6());
		assertEquals(7, home.mapView.getZoomLevel());
		assertEquals(2, DB.tabSelectedIndex);
		shown(Dialog_Info.class);
		assertEquals(1, DB.aParkings.size());
		assertEquals(2, DB.aParkings.get(0).getGroupSize());
		assertEquals(2, home.mapView.getOverlays().size()); // the group and the GPS marker

		home.mapView.getController().setZoom(19);
		idleFor(300);
		assertEquals(2, DB.aParkings.size());
		assertEquals(3, home.mapView.getOverlays().size());
	}

	@Test
	public void laterOpenRestoresTheTabSavedOnStop() {
		HomeView home = open();
		click(home, R.id.cmdTab_Help);
		controller.pause().stop();

		open();
		assertEquals(3, DB.tabSelectedIndex);
		shown(Dialog_Help.class);
	}

	@Test
	public void gpsOffOffersTheLocationSettings() {
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		HomeView home = open();

		AlertDialog gps = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertTrue(shadowOf(gps).getMessage().toString().startsWith("Your GPS seems to be disabled"));
		gps.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleFor(10);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
	}

	@Test
	public void serviceDownShowsTheLostConnectionDialog() {
		serviceDown();
		open();
		shown(Dialog_LostConnection.class);
	}

	@Test
	public void tabsOpenTheirDialogsTheMarkerBarAndTheShareChooser() {
		HomeView home = open();
		click(home, R.id.cmdTab_Help);
		assertEquals(3, DB.tabSelectedIndex);
		shown(Dialog_Help.class).findViewById(R.id.cmdClose).performClick();
		assertEquals(0, DB.tabSelectedIndex);

		click(home, R.id.cmdTab_Info);
		shown(Dialog_Info.class).findViewById(R.id.cmdClose).performClick();
		assertEquals(0, DB.tabSelectedIndex);

		click(home, R.id.cmdTab_Add);
		assertEquals(View.VISIBLE, visibility(home, R.id.layMarkerBar));

		click(home, R.id.cmdTab_Share);
		assertEquals(View.GONE, visibility(home, R.id.layMarkerBar));
		assertTrue(sharedText(shadowOf(home).getNextStartedActivity()).startsWith("ZenlaRex"));
	}

	@Test
	public void searchingAPlaceMovesTheMapAndTheFilterChoiceReachesTheService() {
		addToService(1, 53.4809, -2.2427);
		addToService(2, 53.4807, -2.2425);
		HomeView home = open();
		TextView search = (TextView) home.findViewById(R.id.txtSearch);
		search.setText("Manchester");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

		assertEquals(53480800, home.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-2242600, home.mapView.getMapCenter().getLongitudeE6());
		assertEquals(17, home.mapView.getZoomLevel());
		Dialog filter = shown(Dialog_Search.class);
		((CheckBox) filter.findViewById(R.id.chkPD)).setChecked(false);
		filter.findViewById(R.id.cmdSearch).performClick();

		assertFalse(DB.chkPD_checked);
		assertEquals("1", ((TextView) home.findViewById(R.id.txtTotalFound)).getText().toString());
		assertEquals(View.VISIBLE, visibility(home, R.id.txtShowResults));
		assertEquals(2, home.mapView.getOverlays().size());
		// Idles past the point at which the result panel is expected to hide itself.
		idleFor(4100);
		assertEquals(View.GONE, visibility(home, R.id.laySearchResult));

		search.setText("Atlantis");
		click(home, R.id.cmdFilter);
		assertEquals(53480800, home.mapView.getMapCenter().getLatitudeE6());

		click(home, R.id.cmdTab_Add);
		search.setText("Piccadilly Gardens");
		home.findViewById(R.id.cmdFilter).performClick();
		assertEquals(53481000, home.mapView.getMapCenter().getLatitudeE6());
		int found = 0;
		for (ParkingGrouped parking : DB.aParkings) {
			found += parking.getGroupSize();
		}
		assertEquals(2, found);
	}

	@Test
	public void addTabPlacesADraggablePinAndSaveStoresItUnderTheUser() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences(DB.PREF_FILE_NAME, 0).edit()
				.putInt("userID", 7).commit();
		HomeView home = open();
		click(home, R.id.cmdTab_Add);
		assertEquals(20, home.mapView.getZoomLevel());
		assertEquals(View.VISIBLE, visibility(home, R.id.layHowToAddInstruction));

		click(home, R.id.cmdFP);
		assertEquals(View.VISIBLE, visibility(home, R.id.layConfirm));
		Point pin = pixels(home, home.mapView.getMapCenter().getLatitudeE6(), home.mapView.getMapCenter().getLongitudeE6());
		touch(home, MotionEvent.ACTION_DOWN, pin.x, pin.y);
		assertEquals(View.VISIBLE, visibility(home, R.id.drag));
		touch(home, MotionEvent.ACTION_MOVE, pin.x + 30, pin.y + 40);
		touch(home, MotionEvent.ACTION_UP, pin.x + 30, pin.y + 40);
		GeoPoint dropped = home.mapView.getProjection().fromPixels(pin.x + 30, pin.y + 40);
		home.mapView.getController().setZoom(19);
		idleFor(300);
		click(home, R.id.cmdSave);

		JSONObject saved = serviceParkings().getJSONObject(0);
		assertEquals(7, saved.getInt("UserID"));
		assertEquals(1, saved.getInt("ParkingTypeID"));
		assertEquals(dropped.getLatitudeE6() / 1E6, saved.getDouble("Latitude"), 1E-6);
		assertEquals(dropped.getLongitudeE6() / 1E6, saved.getDouble("Longitude"), 1E-6);
	}

	@Test
	public void touchingAGroupWhileAPinWaitsLeavesThePinWhereItIs() throws Exception {
		addToService(2, 53.50101, -2.25101);
		addToService(2, 53.50102, -2.25102);
		HomeView home = open();
		click(home, R.id.cmdTab_Add);
		home.mapView.getController().setZoom(17);
		idleFor(300);
		ParkingGrouped group = DB.aParkings.get(0);
		assertEquals(2, group.getGroupSize());
		click(home, R.id.cmdCC);
		tap(home, pixels(home, (int) (group.getLatitude() * 1E6), (int) (group.getLongitude() * 1E6)));
		click(home, R.id.cmdSave);

		JSONObject saved = serviceParkings().getJSONObject(2);
		assertEquals(6, saved.getInt("ParkingTypeID"));
		assertEquals(53.5, saved.getDouble("Latitude"), 1E-5);
	}

	@Test
	public void cancelStoresNothingAndZoomingOutTooFarHidesTheMarkerBar() throws Exception {
		HomeView home = open();
		click(home, R.id.cmdTab_Add);
		click(home, R.id.cmdPD);
		click(home, R.id.cmdCancel);
		assertEquals(View.GONE, visibility(home, R.id.layConfirm));
		assertEquals(0, serviceParkings().length());

		home.mapView.getController().setZoom(16);
		idleFor(300);
		assertEquals(View.VISIBLE, visibility(home, R.id.layZoomedOutTooFarToAdd));
		assertEquals(View.GONE, visibility(home, R.id.layMarkerBar));
	}

	@Test
	public void tappingAParkingShowsItsDetailsAndTappingAGroupZoomsIn() {
		addToService(3, 53.4808, -2.2426);
		addToService(1, 53.60001, -2.25001);
		addToService(2, 53.60002, -2.25002);
		HomeView home = open();
		moveMap(home, 53480800, -2242600, 19);
		tap(home, pixels(home, 53480800, -2242600));
		Dialog details = shown(Dialog_ParkingDetails.class);
		assertEquals("Off Peak Parking", text(details, R.id.txtTitle));
		assertEquals("Manchester\nUnited Kingdom\n", text(details, R.id.txtDescription));
		details.findViewById(R.id.cmdOK).performClick();

		moveMap(home, 53600000, -2250000, 12);
		ParkingGrouped group = DB.aParkings.get(0);
		assertEquals(2, group.getGroupSize());
		GeoPoint groupPoint = new GeoPoint((int) (group.getLatitude() * 1E6), (int) (group.getLongitude() * 1E6));
		tap(home, pixels(home, groupPoint.getLatitudeE6(), groupPoint.getLongitudeE6()));
		assertEquals(15, home.mapView.getZoomLevel());
		assertEquals(groupPoint.getLatitudeE6(), home.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void aGpsFixMovesTheGpsPointAndTheGpsButtonSearchesThere() {
		addToService(5, 53.8010, -1.5490);
		HomeView home = open();
		gpsFix(home, 53.8008, -1.5491);
		click(home, R.id.cmdGps);

		assertEquals(53800800, home.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-1549100, home.mapView.getMapCenter().getLongitudeE6());
		assertEquals(1, DB.aParkings.size());
		assertEquals(5, DB.aParkings.get(0).getParkingTypeID());

		controller.pause();
		gpsFix(home, 51.5, -0.125);
		controller.resume();
		click(home, R.id.cmdGps);
		assertEquals(53800800, home.mapView.getMapCenter().getLatitudeE6());

		click(home, R.id.cmdTab_Add);
		click(home, R.id.cmdFP);
		tap(home, new Point(10, 10));
		click(home, R.id.cmdCancel);
		gpsFix(home, 51.5, -0.125);
		click(home, R.id.cmdGps);
		assertEquals(51500000, home.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void menuItemsDoTheirParts() {
		HomeView home = open();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		MenuItem satellite = menu.findItem(R.id.menuItem_Satelite);
		home.onOptionsItemSelected(satellite);
		assertTrue(home.mapView.isSatellite());
		assertEquals("Map", satellite.getTitle().toString());
		home.onOptionsItemSelected(satellite);
		assertFalse(home.mapView.isSatellite());
		assertEquals("Satelite", satellite.getTitle().toString());

		addToService(4, 53.5001, -2.2501);
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_refresh));
		assertEquals(1, DB.aParkings.size());
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_PrivacyPolicy));
		assertEquals("Privacy policy", text(shown(Dialog_PrivacyPolicy.class), R.id.txtTitle));
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Disclaimer));
		assertEquals("Disclaimer", text(shown(Dialog_Disclaimer.class), R.id.txtTitle));
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Share));
		assertTrue(sharedText(shadowOf(home).getNextStartedActivity()).startsWith("ZenlaRex"));

		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Add));
		assertEquals(1, DB.tabSelectedIndex);
		((CheckBox) home.findViewById(R.id.chkDontShowAgain_HowToAddInstruction)).setChecked(true);
		click(home, R.id.cmdClose_HowToAddInstruction);
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Search));
		assertEquals(0, DB.tabSelectedIndex);
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Add));
		assertEquals(View.GONE, visibility(home, R.id.layHowToAddInstruction));
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_ShowAllMessages));
		home.onOptionsItemSelected(menu.findItem(R.id.menuItem_Add));
		assertEquals(View.VISIBLE, visibility(home, R.id.layHowToAddInstruction));
	}

	@Test
	public void zoomControlsShowOnTouchHideAfterFiveSecondsAndZoomStaysAtSevenOrMore() {
		HomeView home = open();
		assertEquals(View.GONE, visibility(home, R.id.zoomcontrols));
		tap(home, new Point(10, 10));
		assertEquals(View.VISIBLE, visibility(home, R.id.zoomcontrols));
		ViewGroup zoomControls = (ViewGroup) home.findViewById(R.id.zoomcontrols);
		zoomControls.getChildAt(1).performClick();
		assertEquals(8, home.mapView.getZoomLevel());
		idleFor(6000);
		assertEquals(View.GONE, visibility(home, R.id.zoomcontrols));

		zoomControls.getChildAt(0).performClick();
		zoomControls.getChildAt(0).performClick();
		idleFor(300);
		assertEquals(7, home.mapView.getZoomLevel());

		home.onKeyDown(47, new KeyEvent(KeyEvent.ACTION_DOWN, 47));
		assertTrue(home.mapView.isSatellite());
	}
}
