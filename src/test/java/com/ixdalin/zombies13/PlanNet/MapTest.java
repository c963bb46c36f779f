/*
 * Drives MapsOptionMenuActivity as the centre user against the stub server. Filters are chosen in
 * the drawer's spinners, closing the drawer runs a search, and results are checked through the
 * GoogleMap's markers, info windows, polylines and camera. Each test starts from openMap, which
 * builds the screen and sets the start year to 2569. Snippets such as 1001#lineplan name the found
 * plans and projects. Helpers touch a spinner before selecting in it, and they tap info window
 * buttons through the drawer layout as a finger would.
 */
package com.ixdalin.zombies13.PlanNet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Point;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends AppTestSupport {
	private MapsOptionMenuActivity screen;
	private GoogleMap map;

	@Before
	public void openMap() {
		loggedInAs("centre", "0", "0", "ส่วนกลาง");
		screen = Robolectric.buildActivity(MapsOptionMenuActivity.class).setup().get();
		idle();
		map = ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map)).getMap();
		((EditText) screen.findViewById(R.id.etYearStart)).setText("2569");
	}

	private Spinner spinner(int id) {
		return (Spinner) screen.findViewById(id);
	}

	private List<String> items(int id) {
		List<String> items = new ArrayList<>();
		for (int i = 0; i < spinner(id).getCount(); i++) {
			items.add(String.valueOf(spinner(id).getItemAtPosition(i)));
		}
		return items;
	}

	/**
	 * The touch comes first because the tests rely on it to load a spinner's items; untouched, a
	 * child list can hold only its empty item, as filtersTouchedBeforeTheirParentAskForIt shows
	 * with a count of 1.
	 */
	private void pick(int id, int position) {
		touchUp(spinner(id));
		select(spinner(id), position);
	}

	/** Closing the filter drawer runs the search; returns the icons of the found markers by snippet. */
	private Map<String, Integer> search(final int expectedMarkers) throws Exception {
		DrawerLayout drawer = (DrawerLayout) screen.findViewById(R.id.drawer_layout);
		drawer.openDrawer(Gravity.RIGHT, false);
		drawer.closeDrawer(Gravity.RIGHT, false);
		// Waits until exactly expectedMarkers snippet markers exist, then sleeps and idles once
		// more. This gives any later result that would change the set time to arrive before the
		// map is returned.
		waitFor(() -> icons().size() == expectedMarkers);
		Thread.sleep(200);
		idle();
		return icons();
	}

	private Map<String, Integer> icons() {
		// A TreeMap keeps snippets sorted, so keySet().toString() has a fixed order such as
		// [1001#lineplan, 501#lineproject], because "1" sorts before "5".
		Map<String, Integer> icons = new TreeMap<>();
		for (Marker m : map.getMarkers()) {
			// Markers without a snippet are left out, so only search results are counted.
			if (m.getSnippet() != null) {
				icons.put(m.getSnippet(), m.getIcon().getResourceId());
			}
		}
		return icons;
	}

	private Marker marker(String snippet) {
		for (Marker m : map.getMarkers()) {
			if (snippet.equals(m.getSnippet())) {
				return m;
			}
		}
		throw new AssertionError("no marker " + snippet);
	}


	/** A finger pressed and lifted on a button of the shown info window, where the map draws it. */
	private void tapInfoWindowButton(Marker marker, int buttonId) {
		View window = marker.getInfoWindow();
		View button = window.findViewById(buttonId);
		Point at = map.getProjection().toScreenLocation(marker.getPosition());
		// Screen x of the button's centre: the window is centred on the marker's point, so its
		// left edge is at.x - width / 2, plus the parent's and button's left offsets and half the
		// button width. For at.x 500, window width 300, parent left 10, button left 20 and width
		// 80: x = 500 - 150 + 10 + 20 + 40 = 420. MapWrapperDrawerLayout shifts this by -500 +
		// 150, giving 70, the button's centre in window coordinates.
		int x = at.x - window.getWidth() / 2 + ((View) button.getParent()).getLeft() + button.getLeft() + button.getWidth() / 2;
		// Same for y, with the window raised above the point by its height plus 59 dp; the press
		// lands on the button only if this equals the bottomOffsetPixels the layout was given.
		int y = at.y - window.getHeight() - MapsOptionMenuActivity.getPixelsFromDp(screen, 59)
				+ ((View) button.getParent()).getTop() + button.getTop() + button.getHeight() / 2;
		View layout = screen.findViewById(R.id.drawer_layout);
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same spot is what OnInfoWindowElemTouchListener needs: a press
		// inside the view, then a release inside it.
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The Detail button of the marker's shown window opens the detail screen with the server's row. */
	private DetailActivity openDetail(Marker marker) throws Exception {
		tapInfoWindowButton(marker, R.id.btnDetail);
		// The started intent shows up only after the main looper runs, so it is awaited before
		// startNext reads it.
		waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
		return (DetailActivity) startNext(screen);
	}

	@Test
	public void searchWithOfficeFiltersPutsPlansAndProjectsOnTheMap() throws Exception {
		touchUp(spinner(R.id.spinnerBudgetSource));
		// The first touch loads the budget sources; the count of 4 includes the empty first entry.
		waitFor(() -> spinner(R.id.spinnerBudgetSource).getCount() == 4);
		assertEquals("[, งบประมาณปกติ, งบกลาง, เงินกู้]", items(R.id.spinnerBudgetSource).toString());
		// Each pick takes position 1, the first real entry after the empty one, and then the next
		// list in the chain, from division to district to route, is checked.
		pick(R.id.spinnerDivision, 1);
		assertEquals("[, สำนักงานทางหลวงที่ 1, สำนักงานทางหลวงที่ 2]", items(R.id.spinnerDivision).toString());
		pick(R.id.spinnerDistrict, 1);
		assertEquals("[, แขวงทางหลวงเชียงใหม่ที่ 1, แขวงทางหลวงเชียงใหม่ที่ 2]", items(R.id.spinnerDistrict).toString());
		pick(R.id.spinnerRoute, 1);
		assertEquals("[, 0011, 0107]", items(R.id.spinnerRoute).toString());
		touchUp(spinner(R.id.spinnerCS));
		waitFor(() -> spinner(R.id.spinnerCSName).getCount() == 2);
		// Touching the control section loads its name list, and selecting entry 1 fills in the
		// matching name.
		select(spinner(R.id.spinnerCS), 1);
		assertEquals("ตอน สารภี - เชียงใหม่", spinner(R.id.spinnerCSName).getSelectedItem());

		Map<String, Integer> icons = search(2);
		assertEquals(R.drawable.marker_p_yellow, (int) icons.get("1001#lineplan"));
		assertEquals(R.drawable.marker_b_yellow, (int) icons.get("501#lineproject"));
	}

	/** Province, amphur and tumbol come from the local database, and search by area code. */
	@Test
	public void searchByAreaUsesTheLocalAreaLists() throws Exception {
		pick(R.id.spinnerProvince, 2);
		assertEquals("[, ลำพูน, เชียงใหม่]", items(R.id.spinnerProvince).toString());
		pick(R.id.spinnerAmphur, 1);
		assertEquals("[, เมืองเชียงใหม่, แม่ริม]", items(R.id.spinnerAmphur).toString());
		pick(R.id.spinnerTumbol, 2);
		assertEquals("[, ช้างม่อย, ศรีภูมิ]", items(R.id.spinnerTumbol).toString());
		assertEquals("[1001#lineplan, 501#lineproject]", search(2).keySet().toString());
	}

	@Test
	public void filtersTouchedBeforeTheirParentAskForIt() {
		touchUp(spinner(R.id.spinnerDistrict));
		// Each child touched before its parent shows an alert asking for that parent and loads
		// nothing, so the district list keeps only its empty item.
		assertEquals("กรุณาเลือกเขต", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		touchUp(spinner(R.id.spinnerAmphur));
		assertEquals("กรุณาเลือกจังหวัด", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, spinner(R.id.spinnerDistrict).getCount());
	}

	/** A plan's group is the first digit of its job code, its colour its status; a project's colour its status. */
	@Test
	public void markerColoursFollowStatusAndSwitchesGateOfficeGroups() throws Exception {
		Map<String, Integer> icons = search(8);
		assertEquals(R.drawable.marker_p_yellow, (int) icons.get("1001#lineplan"));
		assertEquals(R.drawable.marker_m_red, (int) icons.get("1002#lineplan"));
		assertEquals(R.drawable.marker_s_green, (int) icons.get("1003#lineplan"));
		assertEquals(R.drawable.marker_p_green, (int) icons.get("1004#lineplan"));
		assertEquals(R.drawable.marker_b_yellow, (int) icons.get("501#lineproject"));
		assertEquals(R.drawable.marker_b_green, (int) icons.get("502#lineproject"));
		assertEquals(R.drawable.marker_b_red, (int) icons.get("503#lineproject"));

		((Switch) screen.findViewById(R.id.swSM)).setChecked(false);
		((Switch) screen.findViewById(R.id.swSB)).setChecked(false);
		// With swSM and swSB off, plan 1002 (m icon) and the b-icon projects are gone, and three
		// plans remain.
		assertEquals("[1001#lineplan, 1003#lineplan, 1004#lineplan]", search(3).keySet().toString());
	}

	@Test
	public void planMarkerWindowAndDetail() throws Exception {
		search(8);
		Marker plan = marker("1001#lineplan");
		plan.showInfoWindow();
		View window = plan.getInfoWindow();
		assertEquals("101", text(window, R.id.txtStd));
		assertEquals("0101", text(window, R.id.txtCS));
		assertEquals("3.5 กม.", text(window, R.id.txtDistance));
		assertEquals("2,500,000 บาท", text(window, R.id.txtBudget));

		DetailActivity detail = openDetail(plan);
		assertEquals("2+000", text(detail, R.id.lbKMStart));
		assertEquals("5+500", text(detail, R.id.lbKMEnd));
		assertEquals("2,500,000", text(detail, R.id.lbBudget));
		assertEquals("2568-11-01", text(detail, R.id.lbContractStart));
		assertEquals("2569-03-31", text(detail, R.id.lbContractEnd));
	}

	@Test
	public void projectMarkerWindowAndDetail() throws Exception {
		search(8);
		Marker project = marker("501#lineproject");
		project.showInfoWindow();
		View window = project.getInfoWindow();
		// A project's window keeps the unit label, and its txtCS shows the project name rather
		// than a control section code.
		assertEquals("หน่วยงาน: ", text(window, R.id.lbPopupStd));
		assertEquals("โครงการขยายทางหลวงหมายเลข 11", text(window, R.id.txtCS));

		DetailActivity detail = openDetail(project);
		assertEquals("โครงการขยายทางหลวงหมายเลข 11", text(detail, R.id.lbCSName));
		assertEquals("45,000,000", text(detail, R.id.lbBudget));
		assertEquals("2568-10-15", text(detail, R.id.lbContractStart));
	}

	/** The user's marker keeps the default window; a plan whose status is no number the default icon. */
	@Test
	public void userMarkerAndAPlanWithoutStatus() throws Exception {
		// Before any search the map holds only markers the screen adds itself, and each keeps the
		// default window, so getInfoWindow returns null.
		for (Marker m : map.getMarkers()) {
			m.showInfoWindow();
			assertEquals(null, m.getInfoWindow());
		}
		screen.createMarkersFromJson("{\"task\":[[\"1009\",\"2569\",\"0011\",\"0101\",\"1.000\",\"100\",null,"
				+ "\"98.99,18.75\",\"x\",null,\"101\"]]}", "plan");
		// A null icon means the default marker image is used.
		assertEquals(null, marker("1009#lineplan").getIcon());
		screen.zoomFitBoundLine(); // with no line drawn the camera stays
	}

	@Test
	public void withoutLocationPermissionASearchStillShowsItsMarkers() throws Exception {
		// With both location permissions denied, openMap builds a new screen. The 8 search results
		// are then all the markers on the map, so no marker for the user's position was added.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		openMap();
		assertEquals(8, search(8).size());
		assertEquals(8, map.getMarkers().size());
	}

	@Test
	public void lineButtonDrawsTheRouteAndFitsTheCamera() throws Exception {
		search(8);
		Marker plan = marker("1001#lineplan");
		plan.showInfoWindow();
		// Tapping Line on the plan draws one polyline of two points and moves the camera onto it;
		// the project's tap below adds a second line, and the camera must then cover both.
		tapInfoWindowButton(plan, R.id.btnLine);
		waitFor(() -> map.getPolylines().size() == 1);
		assertEquals(2, map.getPolylines().get(0).getPoints().size());
		assertCameraOn(map.getPolylines());

		Marker project = marker("501#lineproject");
		project.showInfoWindow();
		tapInfoWindowButton(project, R.id.btnLine);
		waitFor(() -> map.getPolylines().size() == 2);
		assertCameraOn(map.getPolylines());
	}

	private void assertCameraOn(List<Polyline> lines) {
		// Each bound starts at its opposite extreme, so the first point sets all four; with no
		// points the range stays empty and any target fails.
		double south = 90, north = -90, west = 180, east = -180;
		for (Polyline line : lines) {
			for (LatLng p : line.getPoints()) {
				south = Math.min(south, p.latitude);
				north = Math.max(north, p.latitude);
				west = Math.min(west, p.longitude);
				east = Math.max(east, p.longitude);
			}
		}
		LatLng target = map.getCameraPosition().target;
		assertTrue(south <= target.latitude && target.latitude <= north);
		assertTrue(west <= target.longitude && target.longitude <= east);
		// A zoom above 10 shows the camera moved in close, not only that its target lies inside
		// the box.
		assertTrue(map.getCameraPosition().zoom > 10);
	}
}
