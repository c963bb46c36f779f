package com.ixdalin.zombies13.PlanNet.Library;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * The map screen's drawer layout. A map draws a marker's info window as a picture, so this layout
 * hands each touch to the info window view of the marker whose window is shown, in that view's own
 * coordinates, before handling it as usual.
 */
public class MapWrapperDrawerLayout extends DrawerLayout {
	private GoogleMap map;
	private int bottomOffsetPixels;
	private Marker marker;
	private View infoWindow;

	public MapWrapperDrawerLayout(Context context) {
		super(context);
	}

	public MapWrapperDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapWrapperDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * bottomOffsetPixels is how far the info window stands above the marker's point.
	 */
	public void init(GoogleMap map, int bottomOffsetPixels) {
		this.map = map;
		this.bottomOffsetPixels = bottomOffsetPixels;
	}

	public void setMarkerWithInfoWindow(Marker marker, View infoWindow) {
		this.marker = marker;
		this.infoWindow = infoWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean ret = false;
		if (marker != null && marker.isInfoWindowShown() && map != null && infoWindow != null) {
			// the window is centred above the marker's point and raised by bottomOffsetPixels
			Point point = map.getProjection().toScreenLocation(marker.getPosition());
			MotionEvent copyEv = MotionEvent.obtain(ev);
			copyEv.offsetLocation(-point.x + (infoWindow.getWidth() / 2),
					-point.y + infoWindow.getHeight() + bottomOffsetPixels);
			ret = infoWindow.dispatchTouchEvent(copyEv);
			copyEv.recycle();
		}
		return super.dispatchTouchEvent(ev) || ret;
	}
}
