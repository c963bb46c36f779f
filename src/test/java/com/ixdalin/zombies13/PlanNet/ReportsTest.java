package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest extends AppTestSupport {

	@Test
	public void reportTitlesComeFromTheServerAndOpenTheirPage() throws Exception {
		GraphActivity reports = Robolectric.buildActivity(GraphActivity.class).setup().get();
		final ListView list = (ListView) reports.findViewById(R.id.graphList);
		// The adapter is set only after the reply reaches the main looper, so this runs the looper
		// until it appears instead of reading the list at once.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("สถานะโครงการ", list.getAdapter().getItem(1));

		shadowOf(list).performItemClick(1);
		GraphWebActivity page = (GraphWebActivity) startNext(reports);
		WebView web = (WebView) page.findViewById(R.id.webView);
		assertEquals("http://highway-data.example/api/report.ashx?type=project", shadowOf(web).getLastLoadedUrl());
	}

	/** Without an answer the loading dialog still goes. */
	@Test
	public void withoutAnAnswerTheScreenStopsLoading() throws Exception {
		// The port is closed before the screen starts, so its first request already gets no
		// answer.
		serverDown();
		Robolectric.buildActivity(GraphActivity.class).setup();
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading instanceof ProgressDialog);
		// If the dialog stays up, waitFor fails after ten seconds instead of hanging.
		waitFor(() -> !loading.isShowing());
	}
}
