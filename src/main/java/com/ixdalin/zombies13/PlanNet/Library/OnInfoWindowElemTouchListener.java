package com.ixdalin.zombies13.PlanNet.Library;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.google.android.gms.maps.model.Marker;

/**
 * Turns the touches that MapWrapperDrawerLayout hands to a view of an info window into a click:
 * a press shows the pressed background, a release inside the view after a press confirms it.
 */
public abstract class OnInfoWindowElemTouchListener implements OnTouchListener {
	private final View view;
	private final Drawable bgDrawableNormal;
	private final Drawable bgDrawablePressed;

	private Marker marker;
	private boolean pressed = false;

	public OnInfoWindowElemTouchListener(View view, Drawable bgDrawableNormal, Drawable bgDrawablePressed) {
		this.view = view;
		this.bgDrawableNormal = bgDrawableNormal;
		this.bgDrawablePressed = bgDrawablePressed;
	}

	public void setMarker(Marker marker) {
		this.marker = marker;
	}

	@Override
	public boolean onTouch(View vv, MotionEvent event) {
		boolean inside = 0 <= event.getX() && event.getX() <= view.getWidth()
				&& 0 <= event.getY() && event.getY() <= view.getHeight();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (inside) {
					startPress();
				}
				break;
			case MotionEvent.ACTION_UP:
				if (endPress() && inside) {
					onClickConfirmed(view, marker);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (!inside) {
					endPress();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				endPress();
				break;
		}
		return false;
	}

	private void startPress() {
		if (!pressed) {
			pressed = true;
			view.setBackground(bgDrawablePressed);
			// the map draws the window as a picture, so it is shown again to draw the change
			if (marker != null) {
				marker.showInfoWindow();
			}
		}
	}

	/** Restores the normal background; true when the view was pressed. */
	private boolean endPress() {
		if (!pressed) {
			return false;
		}
		pressed = false;
		view.setBackground(bgDrawableNormal);
		if (marker != null) {
			marker.showInfoWindow();
		}
		return true;
	}

	/** Called on a release inside the view after a press on it. */
	protected abstract void onClickConfirmed(View v, Marker marker);
}
