// Stand-in for the device's geocoding service behind android.location.Geocoder, a server that
// can't be had here (Robolectric 4.18.1 does not answer the synchronous getFromLocationName).
// A Robolectric shadow, registered in robolectric.properties, that looks names and points up in
// the small place list places.txt beside it: a name gives the places whose name it matches, a
// point gives the nearest places first.
package com.ZenlaRex.stubs;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@Implements(Geocoder.class)
public class ShadowPlacesGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		String wanted = locationName.trim().toLowerCase(Locale.ROOT);
		List<Address> found = new ArrayList<Address>();
		for (Address place : places()) {
			String name = place.getFeatureName().toLowerCase(Locale.ROOT);
			if (!wanted.isEmpty() && (name.equals(wanted) || wanted.contains(name)) && found.size() < maxResults) {
				found.add(place);
			}
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		double scale = Math.cos(Math.toRadians(latitude));
		List<Address> found = places();
		found.sort(Comparator.comparingDouble((Address a) -> Math.pow(a.getLatitude() - latitude, 2)
				+ Math.pow((a.getLongitude() - longitude) * scale, 2)));
		return found.subList(0, Math.min(maxResults, found.size()));
	}

	private static List<Address> places() throws IOException {
		List<Address> places = new ArrayList<Address>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
				ShadowPlacesGeocoder.class.getResourceAsStream("places.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.startsWith("#")) {
					continue;
				}
				String[] fields = line.split("\\|");
				Address place = new Address(Locale.UK);
				place.setFeatureName(fields[0]);
				place.setLatitude(Double.parseDouble(fields[1]));
				place.setLongitude(Double.parseDouble(fields[2]));
				String[] lines = fields[3].split(";");
				for (int i = 0; i < lines.length; i++) {
					place.setAddressLine(i, lines[i]);
				}
				places.add(place);
			}
		}
		return places;
	}
}
