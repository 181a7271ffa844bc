// Stand-in for the Google Maps add-on (com.google.android.maps): a layer drawn over the map that
// may take touches.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		return false;
	}
}
