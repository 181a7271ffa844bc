/*
 * Exercises the data calls of ParkingGrouped, Parking and DB against the local parking service
 * that the base class starts fresh for each test. Each call returns an empty string on success or
 * an error message otherwise, and the test checks both that string and what the call leaves in the
 * shared DB.aParkings list. It also covers JSON readers fed literal strings, the type-number
 * lookup tables and the day-based security code.
 */
package com.ZenlaRex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class DataCallsTest extends AppTestBase {

	/**
	 * Only the type and position are set; every other field keeps its default.
	 */
	private static ParkingGrouped at(int type, double latitude, double longitude) {
		ParkingGrouped parking = new ParkingGrouped();
		parking.setParkingTypeID(type);
		parking.setLatitude(latitude);
		parking.setLongitude(longitude);
		return parking;
	}

	@Test
	public void publicDataCallsGiveTheServiceAnswer() {
		ParkingGrouped calls = new ParkingGrouped();
		assertTrue(DB.IsWebServiceWorking());
		// Two parkings go under one address and one under another, so the count below is 2 for the
		// first address and 0 for an address never used.
		assertEquals("", calls.addParking(at(1, 52.2, 0.12), "driver+parking@example.test"));
		assertEquals("", calls.addParking(at(5, 52.3, 0.13), "driver+parking@example.test"));
		assertEquals("", calls.addParking(at(6, 52.21, 0.121), "user@mail.example"));
		assertEquals(2, calls.GetTotalParkingSpacesAdded("driver+parking@example.test"));
		assertEquals(0, calls.GetTotalParkingSpacesAdded("nobody@example.test"));

		// Three parkings exist, yet GetMySpaces is expected to leave a single entry, the type-6
		// one, in DB.aParkings.
		assertEquals("", calls.GetMySpaces());
		assertEquals(1, DB.aParkings.size());
		assertEquals(6, DB.aParkings.get(0).getParkingTypeID());

		// ReadParkings replaces the list with every stored parking: three entries.
		assertEquals("", new Parking().ReadParkings());
		assertEquals(3, DB.aParkings.size());

		// With this box and the last filter flag false, only the type-1 parking is expected in the
		// result.
		assertEquals("", new Parking().SearchGroupedView(52.2, 0.12, 0.1, 0.1, 14, true, true, true, true, true, false));
		assertEquals(1, DB.aParkings.size());
		assertEquals(1, DB.aParkings.get(0).getParkingTypeID());

		// This overload takes its arguments in a different order; the wide 1.0 spans put all three
		// parkings into one group of size 3, whose ParkingID is 0.
		assertEquals("", calls.SearchGroupedView(52.25, 0.125, 20, 1.0, 1.0, true, true, true, true, true, true));
		assertEquals(1, DB.aParkings.size());
		assertEquals(3, DB.aParkings.get(0).getGroupSize());
		assertEquals(0, DB.aParkings.get(0).getParkingID());
	}

	@Test
	public void serviceDownIsReportedAsSuch() {
		// Once the service is stopped, the health check reports false and sets
		// errorLostConnection, and ReadParkings returns the JSON parser's message for an empty
		// reply.
		serviceDown();
		assertFalse(DB.IsWebServiceWorking());
		assertTrue(DB.errorLostConnection);
		assertEquals("End of input at character 0 of ", new Parking().ReadParkings());
		try {
			new ParkingGrouped().GetTotalParkingSpacesAdded("driver+parking@example.test");
			// Reached only if the count call returns normally; a NumberFormatException is expected
			// instead.
			throw new AssertionError("no count without the service");
		} catch (NumberFormatException expected) {
		}
	}

	@Test
	public void jsonReadersKeepWhatTheyCouldReadAndDropPointsOnZero() {
		// The object has no UserID key. ParkingID and type are kept, but Latitude stays 0.0, so
		// the fields after the gap are expected to go unread.
		Parking noUser = new Parking().ReadParking("{ParkingID:4,ParkingTypeID:2,Latitude:51.1,Longitude:1.0}");
		assertEquals(4, noUser.getParkingID());
		assertEquals(2, noUser.getParkingTypeID());
		assertEquals(0.0, noUser.getLatitude(), 0);

		// Unlike ReadParking, this reader is expected to go on past the missing GroupSize, leaving
		// it 0 while still reading Longitude as 1.0.
		ParkingGrouped noGroupSize = new ParkingGrouped().ReadParkingGrouped("{ParkingID:4,ParkingTypeID:2,Latitude:51.1,Longitude:1.0}");
		assertEquals(0, noGroupSize.getGroupSize());
		assertEquals(1.0, noGroupSize.getLongitude(), 0);

		// The first entry has Latitude 0 and is dropped; only the group of size 4 reaches
		// DB.aParkings.
		assertEquals("", new ParkingGrouped().ReadParkings_JsonString(
				"[{ParkingID:1,ParkingTypeID:1,GroupSize:1,Latitude:0,Longitude:1.0},{ParkingID:2,ParkingTypeID:3,GroupSize:4,Latitude:51.1,Longitude:1.0}]"));
		assertEquals(1, DB.aParkings.size());
		assertEquals(4, DB.aParkings.get(0).getGroupSize());

		// Text that is not JSON yields a non-empty error and leaves the list empty.
		assertFalse(new Parking().ReadParkings_JsonString("not json").isEmpty());
		assertEquals(0, DB.aParkings.size());
	}

	@Test
	public void typeLookupsCoverOneToSixAndNothingElse() {
		Parking parking = new Parking();
		String[] descriptions = {"", "Free Anytime Parking", "Pay and Display", "Off Peak Parking", "Private Car Park",
				"EV Charging Point", "Car Club Bay", ""};
		String[] codes = {"", "FP", "PD", "OP", "PP", "EV", "CC", ""};
		String[] words = {"", "FREE", "PAID", "OFF", "PRIVATE", "EV", "CLUB"};
		// Indexes 0 and 7 lie outside 1..6, so every lookup returns an empty string for them.
		for (int type = 0; type <= 7; type++) {
			assertEquals(descriptions[type], parking.getParkingTypeStrDescription(type));
			assertEquals(descriptions[type], new ParkingGrouped().getParkingTypeStr(type));
			assertEquals(codes[type], parking.getParkingTypeStrCode(type));
		}
		for (int type = 1; type <= 6; type++) {
			assertEquals(type, parking.getParkingTypeID_XlsParkingType(words[type]));
		}
		// The lowercase word gives 0, so matching is case-sensitive; null also gives 0 rather than
		// throwing.
		assertEquals(0, parking.getParkingTypeID_XlsParkingType("free"));
		assertEquals(0, parking.getParkingTypeID_XlsParkingType(null));
	}

	@Test
	public void securityCodeIsDayPlusSixtyThenTheUserIdsFirstCharacterCode() {
		// Worked example: on day 15 the prefix is 75. userID 58 starts with the character '5',
		// whose code is 53, so the code starts "7553".
		DB.userID = 58;
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(ShadowSystem.currentTimeMillis());
		int day = now.get(Calendar.DAY_OF_MONTH);
		assertEquals((day + 60) + "53SECURITY_CHECK_PLACEHOLDER", DB.GetSecurityCode());
	}
}
