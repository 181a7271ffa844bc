// Stand-in for the Google Maps add-on (com.google.android.maps), which no registry serves. It
// fetches no tiles: it draws a plain background (another colour in satellite mode) and then its
// overlays, over a Web Mercator projection with 256-pixel tiles centred on the view.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;
	private static final double EQUATOR_METRES = 40075016.686;

	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private double centreLatitude;
	private double centreLongitude;
	private int zoom = MIN_ZOOM;
	private boolean satellite;
	private float lastX;
	private float lastY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapController getController() { return controller; }
	public List<Overlay> getOverlays() { return overlays; }
	public int getZoomLevel() { return zoom; }
	public boolean isSatellite() { return satellite; }

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	/** Built-in zoom controls are not enabled by the app, so there is nothing to show. */
	public void displayZoomControls(boolean takeFocus) {
	}

	public GeoPoint getMapCenter() {
		return new GeoPoint((int) (centreLatitude * 1E6), (int) (centreLongitude * 1E6));
	}

	public int getLatitudeSpan() {
		double y = worldY(centreLatitude);
		return (int) ((latitudeAt(y - getHeight() / 2.0) - latitudeAt(y + getHeight() / 2.0)) * 1E6);
	}

	public int getLongitudeSpan() {
		return (int) (getWidth() * 360.0 / worldSize() * 1E6);
	}

	int setZoom(int zoomLevel) {
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoomLevel));
		invalidate();
		return zoom;
	}

	void setCenter(double latitude, double longitude) {
		centreLatitude = latitude;
		centreLongitude = longitude;
		invalidate();
	}

	private double worldSize() {
		return 256.0 * Math.pow(2, zoom);
	}

	private double worldX(double longitude) {
		return (longitude + 180) / 360 * worldSize();
	}

	private double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(latitude));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	private double latitudeAt(double worldY) {
		double n = Math.PI * (1 - 2 * worldY / worldSize());
		return Math.toDegrees(Math.atan(Math.sinh(n)));
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				Point p = out == null ? new Point() : out;
				p.x = (int) Math.round(worldX(in.getLongitudeE6() / 1E6) - worldX(centreLongitude) + getWidth() / 2.0);
				p.y = (int) Math.round(worldY(in.getLatitudeE6() / 1E6) - worldY(centreLatitude) + getHeight() / 2.0);
				return p;
			}

			public GeoPoint fromPixels(int x, int y) {
				double longitude = (worldX(centreLongitude) + x - getWidth() / 2.0) / worldSize() * 360 - 180;
				double latitude = latitudeAt(worldY(centreLatitude) + y - getHeight() / 2.0);
				return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
			}

			public float metersToEquatorPixels(float meters) {
				return (float) (meters * worldSize() / EQUATOR_METRES);
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF3E5F3A : 0xFFEDE7DA);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once here, with shadow false, unlike the Google Maps MapView,
			// which draws every overlay twice per frame: first with shadow true, then with shadow
			// false.
			overlay.draw(canvas, this, false);
		}
	}

	/** The overlays see the touch first, top one first; if none takes it, a drag pans the map. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		List<Overlay> copy = new ArrayList<Overlay>(overlays);
		for (int i = copy.size() - 1; i >= 0; i--) {
			if (copy.get(i).onTouchEvent(event, this)) {
				return true;
			}
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			GeoPoint centre = getProjection().fromPixels(
					(int) (getWidth() / 2.0 - (event.getX() - lastX)), (int) (getHeight() / 2.0 - (event.getY() - lastY)));
			controller.setCenter(centre);
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
