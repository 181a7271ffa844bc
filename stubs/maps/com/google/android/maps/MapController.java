// Stand-in for the Google Maps add-on (com.google.android.maps): moves and zooms its MapView,
// at once (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Clamped to the zoom levels 1 to 21; returns the level set. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public boolean zoomIn() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mapView.getZoomLevel();
		return setZoom(zoom - 1) != zoom;
	}

	/** Zooms to the closest level whose view still holds both spans (microdegrees). */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		for (int zoom = MapView.MAX_ZOOM; zoom > MapView.MIN_ZOOM; zoom--) {
			setZoom(zoom);
			if (mapView.getLatitudeSpan() >= latSpanE6 && mapView.getLongitudeSpan() >= lonSpanE6) {
				return;
			}
		}
		setZoom(MapView.MIN_ZOOM);
	}
}
