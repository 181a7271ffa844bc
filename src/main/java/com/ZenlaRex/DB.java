/*
 * Holds the app's process-wide state in static fields: the grouped parkings list, the last search
 * centre, radius and cluster spans, the six filter choices, the user identity and a
 * connection-error flag. It also offers helpers over that state. CallWebService fetches a service
 * path by HTTP GET and sets errorLostConnection on every call, so the flag reflects the most
 * recent request; IsWebServiceWorking builds on it. Both lookups scan aParkings in order and
 * return a new empty ParkingGrouped rather than null when nothing matches.
 */
package com.ZenlaRex;

import android.os.Looper;
import android.text.format.Time;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public final class DB {
	public static final String PREF_FILE_NAME = "PrefFile";

	// CONSTANTS - URL for back end services
	public static String SERVICE_URI = "http://services.example/services.svc";

	/**
	 * Read by getParking, aParkings_getParkingGrouped and isDataLoadedDataValid, and summed by
	 * Dialog_Search to show how many spaces were found.
	 */
	public static ArrayList<ParkingGrouped> aParkings = new ArrayList<ParkingGrouped>();
	public static double lastSearched_LatitudeCentre = 0;
	public static double lastSearched_LongitudeCentre = 0;
	public static double lastSearched_ClusterLatitudeSpan = 0;
	public static double lastSearched_ClusterLongitudeSpan = 0;
	public static double maxOnScreenClustersVertically = 3;
	public static double maxOnScreenClustersHorizontally = 2;
	public static int lastSearched_Radius = 2;
	public static int userID = 0;
	public static boolean userRegistered = false;
	public static int tabSelectedIndex = 0;
	public static boolean addTabClickedBeforeThisSession = false;
	public static boolean showHint = false;
	public static boolean showHowToAddInstruction = false;
	public static boolean showZoomedOutTooFarToAdd = false;
	public static boolean chkFP_checked = true;
	public static boolean chkPD_checked = true;
	public static boolean chkOP_checked = true;
	public static boolean chkPP_checked = true;
	public static boolean chkEV_checked = true;
	public static boolean chkCC_checked = true;
	public static boolean errorLostConnection = false;

	/**
	 * The first entry with a matching ID wins. With no match, or an empty list, the caller gets a
	 * fresh ParkingGrouped instead of null.
	 */
	public static ParkingGrouped getParking(int tnParkingID) {
		ParkingGrouped loRetVal = new ParkingGrouped();

		for (ParkingGrouped o_ParkingGrouped : aParkings) {
			if (o_ParkingGrouped.getParkingID() == tnParkingID) {
				loRetVal = o_ParkingGrouped;
				break;
			}
		}

		return loRetVal;
	}

	/**
	 * True as soon as aParkings holds at least one entry.
	 */
	public static boolean isDataLoadedDataValid() {
		boolean llRetVal = false;

		if (aParkings.size() > 0) {
			llRetVal = true;
		}

		return llRetVal;
	}

	/**
	 * Returns the response body with every double quote removed. On any failure it returns an
	 * empty string with errorLostConnection set.
	 */
	public static String CallWebService(final String tcURI) {
		// Android refuses network calls on the main thread, so from there the call runs on a
		// worker thread and this one waits for its reply.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// The task calls this same method on the new thread, where Looper.myLooper() is not
			// the main looper, so the recursion goes straight to the HTTP branch below.
			FutureTask<String> loCall = new FutureTask<String>(new Callable<String>() {
				public String call() { return CallWebService(tcURI); }
			});
			new Thread(loCall).start();
			try {
				// get() blocks the main thread until the worker finishes. An interruption or an
				// exception thrown by the task ends in the catch.
				return loCall.get();
			} catch (Exception e) {
				errorLostConnection = true;
				return "";
			}
		}
		InputStream is = null;
		String result = "";
		try {
			// The path is appended after a slash, so "Ping" requests SERVICE_URI + "/Ping".
			HttpGet request = new HttpGet(SERVICE_URI + "/" + tcURI);
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");

			DefaultHttpClient httpClient = new DefaultHttpClient();

			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception e) {
			errorLostConnection = true;
		}

		try {
			// Decodes as ISO-8859-1 and joins lines without separators, so line breaks in the body
			// are dropped. If the request above failed, is is null and this throws, which leaves
			// result as "".
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			is.close();
			result = sb.toString();

			// A successful read clears a flag left set by an earlier failed call.
			errorLostConnection = false;
		} catch (Exception e) {
			errorLostConnection = true;
			try { is.close(); } catch (Exception e2) { }
		}

		// Stripping quotes lets a JSON string reply such as "OK" compare equal to OK, and lets a
		// quoted number be passed straight to Integer.parseInt.
		result = result.replace("\"", "");

		return result; // remove all double quotes.
	}

	/**
	 * Returns false only for exactly 0 or -0; every other value, whatever its size, counts as
	 * valid.
	 */
	public static boolean isLatitudeValid(double tnLatitude) {
		boolean llRetVal = false;

		if (Math.abs(tnLatitude) > 0) {
			llRetVal = true;
		}

		return llRetVal;
	}

	/**
	 * Same rule as isLatitudeValid: only zero is rejected.
	 */
	public static boolean isLongitudeValid(double tnLongitude) {
		boolean llRetVal = false;

		if (Math.abs(tnLongitude) > 0) {
			llRetVal = true;
		}

		return llRetVal;
	}

	/**
	 * Widened to double; the MapView reports spans in millionths of a degree.
	 */
	public static double getMapLongitudeSpan(MapView toMapView) {
		double lnRetVal = toMapView.getLongitudeSpan();
		return lnRetVal;
	}

	public static double getMapLatitudeSpan(MapView toMapView) {
		double lnRetVal = toMapView.getLatitudeSpan();
		return lnRetVal;
	}

	/**
	 * Both coordinates must lie strictly within 0.00001 degrees, and the first match wins. A
	 * stored latitude of 51.500004 matches 51.5, but 51.50002 does not.
	 */
	public static ParkingGrouped aParkings_getParkingGrouped(
			double tnLatitude, double tnLongitude) {

		ParkingGrouped loRetVal = new ParkingGrouped();
		double lnVariance = 0.00001;// 0.00001 degrees of latitude is about 1.1 m

		for (ParkingGrouped o_ParkingGrouped : aParkings) {
			if (Math.abs(o_ParkingGrouped.getLatitude() - tnLatitude) < lnVariance
					&& Math.abs(o_ParkingGrouped.getLongitude() - tnLongitude) < lnVariance) {
				loRetVal = o_ParkingGrouped;
				break;
			}
		}

		return loRetVal;
	}

	/**
	 * Only a reply that is exactly OK after quote stripping counts as working. A failed call
	 * returns "" and so gives false.
	 */
	public static boolean IsWebServiceWorking() {

		String lcURI = "Ping";
		boolean llRetVal;

		String lcJson = CallWebService(lcURI);

		if (lcJson.equals("OK")) {
			llRetVal = true;
		} else {
			llRetVal = false;
		}

		return llRetVal;
	}

	private GeoPoint GetGeoPointForAddress(String lcFullAddress) {
		GeoPoint loRetVal = new GeoPoint(0, 0);
		return loRetVal;
	}

	/**
	 * Divides microdegrees by 1e6, so 51500000 becomes 51.5. The user ID is fixed at 0 and the
	 * type ID is looked up from the text type.
	 */
	private Parking ConstructParkingPoint(GeoPoint toGeoPoint,
			String tcParkingType) {
		Parking oParking = new Parking();
		int lnParkingTypeID = oParking.getParkingTypeID_XlsParkingType(tcParkingType);

		oParking.setLatitude(toGeoPoint.getLatitudeE6() / 1e6);
		oParking.setLongitude(toGeoPoint.getLongitudeE6() / 1e6);
		oParking.setUserID(0);
		oParking.setParkingTypeID(lnParkingTypeID);

		return oParking;
	}

	public static String GetSecurityCode() {
		// Concatenate XX, YY and a fixed text and use that as the security code
		Time now = new Time();
		now.setToNow();

		String csUserIDFirstChar = new StringBuilder().append(userID).toString().subSequence(0, 1).toString();
		int lnAscii_UserIDFirstChar = (int) csUserIDFirstChar.charAt(0);
		// XX is the day of the month plus 60, and YY is the character code of userID's first
		// character. On the 5th with userID 42, XX is 65 and '4' has code 52, giving "6552" plus
		// the fixed text; userID 0 gives YY 48.
		int lnPart_XX = now.monthDay + 60;
		int lnPart_YY = lnAscii_UserIDFirstChar;
		String lcPart_XX = "" + lnPart_XX;
		String lcPart_YY = "" + lnPart_YY;

		return lcPart_XX + lcPart_YY + "SECURITY_CHECK_PLACEHOLDER";
	}
}
