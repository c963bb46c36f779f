/*
 * Registers for location updates from each of the network and GPS providers that is enabled, and
 * seeds the stored fix from each one's last known location. After that, any fix reported by a
 * registered provider replaces the stored one. Callers check canGetLocation, then read latitude
 * and longitude, which fall back to 0 until a fix exists.
 */
package com.ixdalin.zombies13.PlanNet.Library;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * The device's position from the LocationManager: the last known fix of the GPS or the network
 * provider, whichever is enabled (the GPS fix where both are), kept current by location updates.
 */
public class GPSTracker implements LocationListener {

	/**
	 * Thresholds passed to requestLocationUpdates: 1000 * 60 = 60 000 ms between updates and 10
	 * metres of movement.
	 */
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// The network provider is read first, so a non-null last fix from an enabled GPS provider,
		// read second, overwrites it.
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					location = last;
				}
			}
		}
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
