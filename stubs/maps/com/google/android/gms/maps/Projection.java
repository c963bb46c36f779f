/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/** Web Mercator, 256 pixels around the world at zoom 0, the camera's target in the view's centre. */
public class Projection {
	private final CameraPosition camera;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng location) {
		double scale = 256 * Math.pow(2, camera.zoom);
		double x = (worldX(location) - worldX(camera.target)) * scale + width / 2.0;
		double y = (worldY(location) - worldY(camera.target)) * scale + height / 2.0;
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** The point's place across the world map, 0 at 180 degrees west to 1 at 180 degrees east. */
	static double worldX(LatLng location) {
		return (location.longitude + 180) / 360;
	}

	/** The point's place down the world map, 0 at the top to 1 at the bottom. */
	static double worldY(LatLng location) {
		double sin = Math.sin(Math.toRadians(location.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
