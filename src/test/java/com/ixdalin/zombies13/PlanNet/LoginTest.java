/*
 * Exercises logging in and out through LoginActivity and MainMenuActivity against the stub server
 * that AppTestSupport starts, with permissions, a position and the database prepared before each
 * test. Outcomes are read from the userInfo preferences, from toasts and dialogs, and from the
 * activities each screen starts. The tests also check whether the menu finishes once the login
 * screen comes back with RESULT_CANCELED.
 */
package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	private SharedPreferences prefs() {
		return app.getSharedPreferences("userInfo", 0);
	}

	/**
	 * Fills both fields and taps login, then runs the main looper until the login either finishes
	 * (success) or shows a toast (failure). The result is handed back to the looper, so a plain
	 * assertion straight after the click would run too early.
	 */
	private static void logIn(final LoginActivity login, String user, String password) throws Exception {
		((EditText) login.findViewById(R.id.txtUsername)).setText(user);
		((EditText) login.findViewById(R.id.txtPassword)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
	}

	private static String barTitle(MainMenuActivity menu) {
		return ((TextView) menu.getActionBar().getCustomView().findViewById(R.id.actionbar_titleview)).getText().toString();
	}

	@Test
	public void startCopiesTheDatabaseAndOpensLogin() {
		// With the database deleted first, the 5 standard tasks counted below can only come from
		// the copy made when the app launches.
		app.deleteDatabase("plannetdb.sqlite");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertEquals(5, new DatabaseHandler(app).getStdTask().size());
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// back from the login screen without logging in: the menu is closed, not shown
		shadowOf(menu).receiveResult(next, Activity.RESULT_CANCELED, null);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void districtUserLogsInAndTheMenuShowsTheDistrict() throws Exception {
		ActivityController<MainMenuActivity> menu = Robolectric.buildActivity(MainMenuActivity.class).setup();
		LoginActivity login = (LoginActivity) startNext(menu.get());
		logIn(login, "district101", "pass101");
		assertTrue(login.isFinishing());
		// A user is now saved, and the same cancelled result that closes the menu in
		// startCopiesTheDatabaseAndOpensLogin leaves it open here.
		shadowOf(menu.get()).receiveResult(shadowOf(menu.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(menu.get().isFinishing());
		assertEquals("district101", prefs().getString("username", ""));
		assertEquals("1", prefs().getString("division_code", ""));
		assertEquals("101", prefs().getString("district_code", ""));
		assertEquals("101", prefs().getString("office_id", ""));
		menu.pause().resume();
		assertEquals("แขวงทางหลวงเชียงใหม่ที่ 1", barTitle(menu.get()));
	}

	/** A division's user is named by the division, the centre's user as ส่วนกลาง. */
	@Test
	public void divisionAndCentreUsersAreNamedByTheirOffice() throws Exception {
		String[][] cases = { { "division1", "pass1", "สำนักงานทางหลวงที่ 1" }, { "centre", "pass0", "ส่วนกลาง" } };
		for (String[] c : cases) {
			// Each case uses a fresh login screen but the same preferences, so each assertion
			// reads what that case's login has just written over the previous one.
			logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), c[0], c[1]);
			assertEquals(c[2], prefs().getString("user_type", ""));
		}
	}

	@Test
	public void wrongPasswordSavesNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "district101", "wrong");
		assertEquals("ชื่อผู้ใช้งานหรือรหัสผ่านผิด", ShadowToast.getTextOfLatestToast());
		// The empty default shows that a refused login wrote no username.
		assertEquals("", prefs().getString("username", ""));
		assertTrue(!login.isFinishing());
	}

	/** No answer from the server is a failed login, not a crash. */
	@Test
	public void loginWithoutAnAnswerFails() throws Exception {
		// The proxy now points at a closed port, so the request fails, and it must end in the same
		// toast as a wrong password.
		serverDown();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		logIn(login, "district101", "pass101");
		assertEquals("ชื่อผู้ใช้งานหรือรหัสผ่านผิด", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs().getString("username", ""));
	}

	@Test
	public void withoutNetworkLoginAsksToTurnItOn() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dialog appears directly from the click, so no waitFor is
		// needed before reading it.
		shadowOf(cm).setActiveNetworkInfo(null);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.btn_login).performClick();
		Dialog alert = ShadowDialog.getLatestDialog();
		assertTrue(alert instanceof AlertDialog && alert.isShowing());
		assertEquals("กรุณาเปิด", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
	}

	@Test
	public void logoutEmptiesTheLoginAndShowsTheLoginScreen() {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		// With a login already saved, the menu starts no other screen on create.
		assertEquals(null, shadowOf(menu).getNextStartedActivity());
		menu.goLogout(null);
		// The default here is "x", so reading "" shows that logout wrote empty strings rather than
		// leaving the keys absent.
		assertEquals("", prefs().getString("username", "x"));
		assertEquals("", prefs().getString("user_type", "x"));
		Intent login = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// back from the login screen: the logged-out user does not return to the menu
		shadowOf(menu).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertTrue(menu.isFinishing());
	}
}
