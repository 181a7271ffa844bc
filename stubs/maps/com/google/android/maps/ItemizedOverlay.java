// Stand-in for the Google Maps add-on (com.google.android.maps): an overlay that draws a marker
// at the point of each of its items.
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable defaultMarker;
	private final List<Item> populated = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		this.defaultMarker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		populated.clear();
		for (int i = 0; i < size(); i++) {
			populated.add(createItem(i));
		}
	}

	/** Centres the marker's bounds on the item's point. */
	protected static Drawable boundCenter(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h / 2, w - w / 2, h - h / 2);
		return marker;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Point p = new Point();
		for (Item item : populated) {
			mapView.getProjection().toPixels(item.getPoint(), p);
			canvas.save();
			canvas.translate(p.x, p.y);
			defaultMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** hitX and hitY are relative to the item's point; empty bounds count at the intrinsic size, centred. */
	protected boolean hitTest(Item item, Drawable marker, int hitX, int hitY) {
		Rect bounds = marker.getBounds();
		if (bounds.isEmpty()) {
			int w = marker.getIntrinsicWidth();
			int h = marker.getIntrinsicHeight();
			bounds = new Rect(-w / 2, -h / 2, w - w / 2, h - h / 2);
		}
		return bounds.contains(hitX, hitY);
	}
}
