/*
 * Starts WebServiceView by class name, presses its buttons and reads the text each press leaves in
 * txtResult. One test runs against the live local service and one against a stopped service, where
 * the screen is expected to show error text rather than crash.
 */
package com.ZenlaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebServiceViewTest extends AppTestBase {

	private WebServiceView screen;

	/**
	 * No idle follows the click, so the result text is expected to be set by the time performClick
	 * returns.
	 */
	private String press(int id) {
		screen.findViewById(id).performClick();
		return ((TextView) screen.findViewById(R.id.txtResult)).getText().toString();
	}

	private void startByName() throws Exception {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), "com.ZenlaRex.WebServiceView");
		// getActivityInfo throws if the activity is not declared in the manifest, so this also
		// checks the declaration.
		RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		screen = Robolectric.buildActivity(WebServiceView.class, intent).setup().get();
	}

	@Test
	public void eachButtonShowsTheServiceReply() throws Exception {
		startByName();
		press(R.id.cmdAddParking);
		// The latitude shows as 61.099998474121094, a float value widened to double; the log below
		// carries the same digits.
		assertEquals("Total Read=1\\  id=1    Latitude=61.099998474121094    Long=2.0999999046325684",
				press(R.id.cmdGetParkings));
		assertEquals("Service received: 'Testing_Services'", press(R.id.cmdTestService));
		String log = press(R.id.cmdViewLogData);
		// The service log lists calls in order: the AddParking first, then GetAllParkings and the
		// test call last.
		assertTrue(log, log.startsWith("[AddParking?userID=0&parkingTypeID=1&latitude=61.099998474121094&"));
		assertTrue(log, log.endsWith(",GetAllParkings,TestService?clientMsg='Testing_Services']"));

		DB.CallWebService("AddParking?userID=3&parkingTypeID=2&latitude=51.2&longitude=1.1&sc=x");
		DB.CallWebService("AddParking?userID=3&parkingTypeID=2&latitude=51.5&longitude=1.0&sc=x");
		// Of the two parkings added here, only id 2 at 51.2, 1.1 is expected in the near search.
		assertEquals("Total Read=1\\  id=2    Latitude=51.2    Long=1.1", press(R.id.cmdSearchForParkingNear));

		assertEquals("Server changed to http://www.webservice.example/FPRestService.svc", press(R.id.cmdChangeServer));
		// The button alternates between two server addresses; the second press leaves DB pointing
		// at a port other than the test service's, which the base class resets before the next
		// test.
		assertEquals("Server changed to http://localhost:49981/FPRestService.svc", press(R.id.cmdChangeServer));
	}

	@Test
	public void serviceDownShowsTheErrorNotACrash() throws Exception {
		startByName();
		serviceDown();
		assertEquals("End of input at character 0 of ", press(R.id.cmdGetParkings));
		assertEquals("There are NO parking data available! - perhaps data read error occurred!", press(R.id.cmdAddParking));
		assertEquals("", press(R.id.cmdTestService));
	}
}
