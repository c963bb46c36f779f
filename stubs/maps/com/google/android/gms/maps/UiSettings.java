/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps;

public class UiSettings {
	private boolean compassEnabled = true;

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}
}
