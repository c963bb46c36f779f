/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final String id;
	private final String title;
	private final String snippet;
	private final LatLng position;
	private BitmapDescriptor icon;
	private View infoWindow;

	/** Made by GoogleMap.addMarker. */
	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.title = options.title;
		this.snippet = options.snippet;
		this.position = options.position;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
	}

	/** The icon given by setIcon, null for the default marker. */
	public BitmapDescriptor getIcon() {
		return icon;
	}

	/**
	 * What a tap on the marker does: the adapter's getInfoWindow, else its getInfoContents, gives
	 * the window's view, which is measured and laid out; null leaves the default window.
	 */
	public void showInfoWindow() {
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		View view = null;
		if (adapter != null) {
			view = adapter.getInfoWindow(this);
			if (view == null) {
				view = adapter.getInfoContents(this);
			}
		}
		if (view != null) {
			int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		}
		infoWindow = view;
		map.setShownInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return map.getShownInfoWindow() == this;
	}

	/** The view of the shown window, null for the default one. */
	public View getInfoWindow() {
		return infoWindow;
	}
}
