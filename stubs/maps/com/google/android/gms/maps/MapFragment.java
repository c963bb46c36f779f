/*
 * Stand-in for the Google Maps Android API (play-services-maps), whose map is drawn by the Google
 * Play services app that this host lacks. It keeps what the app gives the map; it draws nothing.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A fragment whose view is a plain area standing for the map. */
public class MapFragment extends Fragment {
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout area = new FrameLayout(inflater.getContext());
		area.setBackgroundColor(Color.rgb(0xE8, 0xEA, 0xE0));
		return area;
	}

	public GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
