package com.ixdalin.zombies13.PlanNet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubapi.ApiServer;

/** The host's part for the tests: the stand-in server, the install's permissions, a position. */
public abstract class AppTestSupport {
	static final double LAT = 18.75, LON = 98.99;
	static ApiServer api;

	Application app;

	@Before
	public void setUpHost() throws Exception {
		if (api == null) {
			api = new ApiServer(0);
			api.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(api.port()));
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LON);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		new DatabaseHandler(app).createDataBase();
	}

	/** Logs in as the server's user, as LoginActivity saves it. */
	void loggedInAs(String username, String division, String district, String userType) {
		app.getSharedPreferences("userInfo", 0).edit().putString("username", username)
				.putString("division_code", division).putString("district_code", district)
				.putString("office_id", district).putString("user_type", userType).commit();
	}

	/** Points the hosts at a port where nothing answers, as when the server or the network is down. */
	static void serverDown() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Runs the main looper until the condition holds: background tasks hand their results to it. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** A finger lifted from the view, as a tap on a spinner ends. */
	static void touchUp(View view) {
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0);
		view.dispatchTouchEvent(up);
		idle();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void select(Spinner spinner, int position) {
		spinner.setSelection(position, false);
		idle();
	}

	/** Starts the screen that the activity asked for, as the system would. */
	static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
