/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/** The map: its markers, polylines, camera and info window adapter. */
public class GoogleMap {
	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapFragment fragment;
	private final List<Marker> markers = new ArrayList<>();
	private final List<Polyline> polylines = new ArrayList<>();
	private final UiSettings uiSettings = new UiSettings();
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
	private InfoWindowAdapter infoWindowAdapter;
	private Marker shownInfoWindow;
	private int nextMarkerId;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(this, "m" + nextMarkerId++, options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(this, options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		shownInfoWindow = null;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera, viewWidth(), viewHeight());
	}

	/** The camera goes to its end at once: nothing is drawn in between. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public Projection getProjection() {
		return new Projection(camera, viewWidth(), viewHeight());
	}

	public List<Marker> getMarkers() {
		return new ArrayList<>(markers);
	}

	public List<Polyline> getPolylines() {
		return new ArrayList<>(polylines);
	}

	/** Polyline.remove and Marker.showInfoWindow reach the map through these. */
	public void removePolyline(Polyline polyline) {
		polylines.remove(polyline);
	}

	public void setShownInfoWindow(Marker marker) {
		shownInfoWindow = marker;
	}

	public Marker getShownInfoWindow() {
		return shownInfoWindow;
	}

	private int viewWidth() {
		View view = fragment.getView();
		return view == null ? 0 : view.getWidth();
	}

	private int viewHeight() {
		View view = fragment.getView();
		return view == null ? 0 : view.getHeight();
	}
}
