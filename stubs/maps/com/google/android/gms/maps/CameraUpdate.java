/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A move of the camera: to a position, or to fit bounds inside the view. */
public final class CameraUpdate {
	private final CameraPosition position;
	private final LatLngBounds bounds;
	private final int padding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		this.position = position;
		this.bounds = bounds;
		this.padding = padding;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		if (position != null) {
			return position;
		}
		LatLng sw = bounds.southwest;
		LatLng ne = bounds.northeast;
		double x0 = Projection.worldX(sw), x1 = Projection.worldX(ne);
		double y0 = Projection.worldY(ne), y1 = Projection.worldY(sw);
		// the centre in the projection, and the largest zoom at which the bounds still fit
		double cx = (x0 + x1) / 2, cy = (y0 + y1) / 2;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * cy))));
		double fitW = Math.max(width - 2 * padding, 1) / (256 * Math.max(x1 - x0, 1e-9));
		double fitH = Math.max(height - 2 * padding, 1) / (256 * Math.max(y1 - y0, 1e-9));
		float zoom = (float) Math.min(21, Math.max(0, Math.log(Math.min(fitW, fitH)) / Math.log(2)));
		return new CameraPosition(new LatLng(lat, cx * 360 - 180), zoom);
	}
}
