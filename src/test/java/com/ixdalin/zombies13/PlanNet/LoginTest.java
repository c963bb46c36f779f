package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

	@Test
	public void startOpensLoginWhenNobodyIsLoggedIn() {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		assertTrue(app.getDatabasePath("plannetdb.sqlite").exists());
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void districtUserLogsIn() throws Exception {
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		final LoginActivity login = (LoginActivity) startNext(menu);
		((EditText) login.findViewById(R.id.txtUsername)).setText("district101");
		((EditText) login.findViewById(R.id.txtPassword)).setText("pass101");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(() -> login.isFinishing());
		assertEquals("แขวงทางหลวงเชียงใหม่ที่ 1", app.getSharedPreferences("userInfo", 0).getString("user_type", ""));
	}
}
