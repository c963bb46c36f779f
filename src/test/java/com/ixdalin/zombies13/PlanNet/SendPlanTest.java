package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import stubapi.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SendPlanTest extends AppTestSupport {

	private SendPlanActivity openForm() {
		return Robolectric.buildActivity(SendPlanActivity.class).setup().get();
	}

	/** The camera's result for the first photo; the form then looks its position up. */
	private void takePhoto(final SendPlanActivity form) throws Exception {
		form.findViewById(R.id.imgView1).performClick();
		// The click asks for an activity result, and the shadow records that request so the
		// camera's reply can be handed straight back to it.
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(120, 90, 60));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The current-km line stays empty until the position lookup is handled on the main looper,
		// so the wait runs the looper until it has text.
		waitFor(() -> text(form, R.id.txtEditCurrentKM).length() > 0);
	}

	private static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the button and waits for the form's answer, which stays until OK closes the form. */
	private static void pressAndConfirm(Activity form, int button) throws Exception {
		// A ProgressDialog is also an AlertDialog, so the wait passes over both the loading dialog
		// and the dialog shown before the click, and stops only at the form's answer.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		form.findViewById(button).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// The answer must not close the form by itself; the form finishes only after its negative
		// button, the OK, is pressed.
		assertFalse(form.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(form.isFinishing());
	}

	private static String picked(Activity a, int spinner) {
		return String.valueOf(((Spinner) a.findViewById(spinner)).getSelectedItem());
	}

	/** Picks job code, district and route from the local lists and the control section from the server. */
	private void fillByHand(final SendPlanActivity form, int std, String km) throws Exception {
		// Each spinner gets a lifted finger before its selection, as a user's tap would give it;
		// select passes false so the change is made without animation.
		touchUp(form.findViewById(R.id.spinnerSTD));
		select((Spinner) form.findViewById(R.id.spinnerSTD), std);
		touchUp(form.findViewById(R.id.spinnerDistrict));
		select((Spinner) form.findViewById(R.id.spinnerDistrict), 0);
		touchUp(form.findViewById(R.id.spinnerRoute));
		select((Spinner) form.findViewById(R.id.spinnerRoute), 1);
		touchUp(form.findViewById(R.id.spinnerCS));
		// The control sections come from the server once a route is picked, so this waits until
		// one is selected.
		waitFor(() -> !picked(form, R.id.spinnerCS).isEmpty());
		((EditText) form.findViewById(R.id.txtEditKMStart)).setText(km);
	}

	@Test
	public void reportIsSentAndKept() throws Exception {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		final SendPlanActivity form = openForm();
		takePhoto(form);
		// For district 101, job position 1, the first district and route position 1 give job code
		// 102, route 0107 and its first section 0201. That section runs from km 0 to 18, hence the
		// end km 18.000.
		fillByHand(form, 1, "5+000");
		((EditText) form.findViewById(R.id.txtEditNote)).setText("ผิวทางชำรุด");
		assertEquals("0107", picked(form, R.id.spinnerRoute));
		assertEquals("ตอน เชียงใหม่ - แม่ริม", text(form, R.id.txtCSName));
		assertEquals("18.000", text(form, R.id.txtEditKMEnd));
		// The server is static and shared by every test in the run, so only the report added by
		// this send is read.
		int before = api.reports().size();

		pressAndConfirm(form, R.id.btnSend);

		ApiServer.Report kept = api.reports().get(before);
		assertEquals("ผิวทางชำรุด", kept.fields.get("note"));
		assertEquals("102", kept.fields.get("std_id"));
		assertEquals("0201", kept.fields.get("cs_id"));
		assertEquals("5.000", kept.fields.get("km_start"));
		assertNotNull(kept.files.get("file_pic1"));
		assertEquals("บันทึกข้อมูลสำเร็จ", alertMessage());
		// Send also keeps the report on the phone, and status 0 marks it as accepted by the
		// server.
		jobStdObject saved = new DatabaseHandler(app).getJobStd().get(0);
		assertEquals("0", saved.j_status);
		assertEquals("0201", saved.j_cs);
	}

	@Test
	public void sendingAnEmptyFormNamesTheMissingFields() {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		SendPlanActivity form = openForm();
		form.findViewById(R.id.btnSend).performClick();
		assertEquals("กรุณากรอก รหัสงาน แขวง สายทาง ตอนควบคุม กม.เริ่มต้น กม.สิ้นสุดและถ่ายภาพ", alertMessage());
		// Save names only the missing photo where Send named every field, and neither of them
		// stores a row.
		form.findViewById(R.id.btnSave).performClick();
		assertEquals("กรุณาถ่ายภาพ", alertMessage());
		assertTrue(new DatabaseHandler(app).getJobStd().isEmpty());
	}

	@Test
	public void photoFillsTheFormFromPosition() throws Exception {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		SendPlanActivity form = openForm();
		takePhoto(form);
		// The position 18.75, 98.99 lies beside the line of section 0101 on road 0011, which runs
		// from km 0 to 12.5, so the form is expected to take that section's ends and give a
		// current km inside it.
		assertEquals("Lat: " + LAT, text(form, R.id.txtLat));
		assertEquals("แขวงทางหลวงเชียงใหม่ที่ 1", picked(form, R.id.spinnerDistrict));
		assertEquals("0011", picked(form, R.id.spinnerRoute));
		assertEquals("0101", picked(form, R.id.spinnerCS));
		assertEquals("ตอน สารภี - เชียงใหม่", text(form, R.id.txtCSName));
		assertEquals("0.000", text(form, R.id.txtEditKMStart));
		assertEquals("12.500", text(form, R.id.txtEditKMEnd));
		assertEquals("ตำแหน่ง กม. ปัจจุบัน: 7.014", text(form, R.id.txtEditCurrentKM));
	}

	/** Each answer but 0 shows its message and keeps the report on the phone as unsent. */
	@Test
	public void serverAnswersOtherThanZeroKeepTheReportUnsent() throws Exception {
		// user, division, district, km: an unknown user, a district of another division, a km past the section
		String[][] cases = { { "ghost", "1", "101", "5+000", "ข้อมูลผู้ใช้ไม่ถูกต้อง" },
				{ "division1", "2", "0", "5+000", "แขวงการทางไม่ถูกต้อง" },
				{ "district101", "1", "101", "50+000", "ข้อมูลสายทางไม่สอดคล้องกับระบบ" } };
		for (String[] c : cases) {
			loggedInAs(c[0], c[1], c[2], "");
			final SendPlanActivity form = openForm();
			takePhoto(form);
			fillByHand(form, 1, c[3]);
			pressAndConfirm(form, R.id.btnSend);
			assertEquals(c[4], alertMessage());
			assertEquals("1", new DatabaseHandler(app).getJobStd().get(0).j_status);
		}
	}

	/** Without an answer the form says so and keeps the report on the phone as unsent. */
	@Test
	public void reportWithoutAnAnswerIsKeptUnsent() throws Exception {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		SendPlanActivity form = openForm();
		takePhoto(form);
		fillByHand(form, 1, "5+000");
		// The server goes down only after fillByHand, because the control section list itself
		// needs an answer from it.
		serverDown();
		pressAndConfirm(form, R.id.btnSend);
		assertEquals("ส่งข้อมูลไม่สำเร็จ", alertMessage());
		assertEquals("1", new DatabaseHandler(app).getJobStd().get(0).j_status);
	}

	/** A report's time is on the 24-hour clock: one kept in the afternoon says so. */
	@Test
	public void afternoonReportKeepsItsHour() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// a zone where it is now 18 o'clock
		int offset = (18 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 36) % 24 - 12;
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset)));
		try {
			loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
			SendPlanActivity form = openForm();
			takePhoto(form);
			pressAndConfirm(form, R.id.btnSave);
			String date = new DatabaseHandler(app).getJobStd().get(0).j_datetime;
			// 19 is accepted too, in case the hour turns between setting the zone and saving.
			assertTrue(date, date.contains(" 18:") || date.contains(" 19:"));
		} finally {
			// The default zone is shared by the whole JVM, so it is restored even when the test
			// fails.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void savedReportIsListedUnsentThenResentAndDeleted() throws Exception {
		loggedInAs("district101", "1", "101", "แขวงทางหลวงเชียงใหม่ที่ 1");
		final SendPlanActivity form = openForm();
		takePhoto(form);
		pressAndConfirm(form, R.id.btnSave);

		ActivityController<SavePlanActivity> saved = Robolectric.buildActivity(SavePlanActivity.class).setup();
		ListView list = (ListView) saved.get().findViewById(R.id.listSavePlan);
		assertEquals(1, list.getAdapter().getCount());
		jobStdObject row = (jobStdObject) list.getAdapter().getItem(0);
		assertEquals("1", row.j_status);

		// a tap opens it refilled in the form; sending it marks it sent
		shadowOf(list).performItemClick(0);
		final SendPlanActivity again = (SendPlanActivity) startNext(saved.get());
		// The reopened form looks its control section up again from the server, so the wait runs
		// until the saved section is picked.
		waitFor(() -> "0101".equals(picked(again, R.id.spinnerCS)));
		assertEquals("0011", picked(again, R.id.spinnerRoute));
		assertEquals("12.500", text(again, R.id.txtEditKMEnd));
		touchUp(again.findViewById(R.id.spinnerSTD));
		// A job code is picked before sending, as fillByHand does for new reports.
		select((Spinner) again.findViewById(R.id.spinnerSTD), 0);
		pressAndConfirm(again, R.id.btnSend);
		// Pause and resume take the list screen through what coming back to it does, before its
		// first row is read again.
		saved.pause().resume();
		list = (ListView) saved.get().findViewById(R.id.listSavePlan);
		assertEquals("0", ((jobStdObject) list.getAdapter().getItem(0)).j_status);

		// a long press and yes deletes it
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		List<jobStdObject> left = new DatabaseHandler(app).getJobStd();
		assertTrue(left.isEmpty());
		assertEquals(0, list.getAdapter().getCount());
	}
}
