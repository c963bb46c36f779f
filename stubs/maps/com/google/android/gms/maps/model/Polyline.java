/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
	private final GoogleMap map;
	private final List<LatLng> points;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(GoogleMap map, PolylineOptions options) {
		this.map = map;
		this.points = new ArrayList<>(options.points);
	}

	public List<LatLng> getPoints() {
		return new ArrayList<>(points);
	}

	public void remove() {
		map.removePolyline(this);
	}
}
