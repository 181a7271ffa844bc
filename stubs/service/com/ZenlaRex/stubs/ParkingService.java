// Stand-in for the parking web service that DB.CallWebService calls (HTTP GET on
// DB.SERVICE_URI + "/" + method, JSON reply). The real service can't be had, so this one does its
// work in memory with the JDK's HttpServer alone. Any path prefix is accepted; the last path
// segment is the method. Distances are in kilometres. Run it alone with
//   java stubs/service/com/ZenlaRex/stubs/ParkingService.java [port]
// (default port 49981, served at http://localhost:49981/FPRestService.svc).
package com.ZenlaRex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ParkingService implements HttpHandler {
	public static final int DEFAULT_PORT = 49981;
	private static final String[] TYPE_CODES = {"FP", "PD", "OP", "PP", "EV", "CC"};

	private static class Stored {
		int parkingID, parkingTypeID, userID, groupSize = 1;
		String email;
		double latitude, longitude;
	}

	private final List<Stored> parkings = new ArrayList<Stored>();
	private final List<String> log = new ArrayList<String>();
	private int lastUserID;
	private int lastParkingID;
	private HttpServer server;

	public static ParkingService start(int port) throws IOException {
		ParkingService service = new ParkingService();
		service.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		service.server.createContext("/", service);
		service.server.start();
		return service;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ParkingService service = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("Parking service stand-in at http://localhost:" + service.port() + "/FPRestService.svc");
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		String rawQuery = exchange.getRequestURI().getRawQuery();
		int status = 200;
		String body;
		try {
			body = answer(method, parseQuery(rawQuery));
		} catch (RuntimeException e) {
			status = 400;
			body = "Error: " + method + " could not be read (" + e + ")";
		}
		log.add(rawQuery == null ? method : method + "?" + rawQuery);
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}

	private String answer(String method, Map<String, String> q) {
		switch (method) {
		case "CreateNewUser":
			return String.valueOf(++lastUserID);
		case "Ping":
			return quote("OK");
		case "TestService":
			return quote("Service received: " + q.get("clientMsg"));
		case "ViewLogData": {
			int max = Integer.parseInt(q.get("maxItems"));
			List<String> last = log.subList(Math.max(0, log.size() - max), log.size());
			List<String> quoted = new ArrayList<String>();
			for (String entry : last) {
				quoted.add(quote(entry));
			}
			return "[" + String.join(",", quoted) + "]";
		}
		case "AddParking":
			return addParking(q);
		case "GetParkings":
		case "GetAllParkings":
			return toJson(parkings);
		case "SearchForParkingNear":
			return searchNear(q);
		case "SearchGroupedView":
			return searchGrouped(q);
		case "GetMySpaces":
			return toJson(addedBy(q.get("email")));
		case "GetTotalParkingSpacesAdded":
			return String.valueOf(addedBy(q.get("email")).size());
		default:
			throw new IllegalArgumentException("unknown method");
		}
	}

	private String addParking(Map<String, String> q) {
		Stored parking = new Stored();
		parking.parkingTypeID = Integer.parseInt(q.get("parkingTypeID"));
		if (parking.parkingTypeID < 1 || parking.parkingTypeID > 6) {
			throw new IllegalArgumentException("parkingTypeID must be 1 to 6");
		}
		parking.latitude = Double.parseDouble(q.get("latitude"));
		parking.longitude = Double.parseDouble(q.get("longitude"));
		if (q.containsKey("email")) {
			parking.email = q.get("email");
		} else {
			parking.userID = Integer.parseInt(q.get("userID"));
		}
		parking.parkingID = ++lastParkingID;
		parkings.add(parking);
		return "";
	}

	private List<Stored> addedBy(String email) {
		List<Stored> found = new ArrayList<Stored>();
		for (Stored parking : parkings) {
			if (email != null && email.equals(parking.email)) {
				found.add(parking);
			}
		}
		return found;
	}

	private List<Stored> included(Map<String, String> q) {
		List<Stored> found = new ArrayList<Stored>();
		for (Stored parking : parkings) {
			if (Boolean.parseBoolean(q.get("include" + TYPE_CODES[parking.parkingTypeID - 1]))) {
				found.add(parking);
			}
		}
		return found;
	}

	private String searchNear(Map<String, String> q) {
		double latitude = Double.parseDouble(q.get("latitude"));
		double longitude = Double.parseDouble(q.get("longitude"));
		List<Stored> found = new ArrayList<Stored>();
		for (Stored parking : included(q)) {
			boolean inside;
			if (q.containsKey("maxRadius")) {
				inside = kilometres(latitude, longitude, parking) <= Double.parseDouble(q.get("maxRadius"));
			} else {
				inside = Math.abs(parking.latitude - latitude) <= Double.parseDouble(q.get("latitudeSpan")) / 2
						&& Math.abs(parking.longitude - longitude) <= Double.parseDouble(q.get("longitudeSpan")) / 2;
			}
			if (inside) {
				found.add(parking);
			}
		}
		return toJson(found);
	}

	/** Parkings within radius of the centre, one per cell of latitudeSpan x longitudeSpan, or a group of the cell's parkings. */
	private String searchGrouped(Map<String, String> q) {
		double latitude = Double.parseDouble(q.get("latitudeCentre"));
		double longitude = Double.parseDouble(q.get("longitudeCentre"));
		double radius = Double.parseDouble(q.get("radius"));
		double latitudeSpan = Double.parseDouble(q.get("latitudeSpan"));
		double longitudeSpan = Double.parseDouble(q.get("longitudeSpan"));
		Map<String, List<Stored>> cells = new LinkedHashMap<String, List<Stored>>();
		for (Stored parking : included(q)) {
			if (kilometres(latitude, longitude, parking) <= radius) {
				String cell = latitudeSpan > 0 && longitudeSpan > 0
						? Math.floor(parking.latitude / latitudeSpan) + "," + Math.floor(parking.longitude / longitudeSpan)
						: "parking " + parking.parkingID;
				cells.computeIfAbsent(cell, k -> new ArrayList<Stored>()).add(parking);
			}
		}
		List<Stored> found = new ArrayList<Stored>();
		for (List<Stored> cell : cells.values()) {
			if (cell.size() == 1) {
				found.add(cell.get(0));
			} else {
				Stored group = new Stored();
				group.groupSize = cell.size();
				for (Stored parking : cell) {
					group.latitude += parking.latitude / cell.size();
					group.longitude += parking.longitude / cell.size();
				}
				found.add(group);
			}
		}
		return toJson(found);
	}

	private static double kilometres(double latitude, double longitude, Stored parking) {
		double dLat = Math.toRadians(parking.latitude - latitude);
		double dLon = Math.toRadians(parking.longitude - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
				* Math.cos(Math.toRadians(parking.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371.0 * 2 * Math.asin(Math.sqrt(a));
	}

	private static String toJson(List<Stored> list) {
		StringBuilder json = new StringBuilder("[");
		for (Stored p : list) {
			json.append(json.length() > 1 ? "," : "")
					.append("{\"ParkingID\":").append(p.parkingID)
					.append(",\"ParkingTypeID\":").append(p.parkingTypeID)
					.append(",\"UserID\":").append(p.userID)
					.append(",\"GroupSize\":").append(p.groupSize)
					.append(",\"Latitude\":").append(p.latitude)
					.append(",\"Longitude\":").append(p.longitude).append("}");
		}
		return json.append("]").toString();
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
