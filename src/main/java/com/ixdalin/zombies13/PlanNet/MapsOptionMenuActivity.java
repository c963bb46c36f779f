/*
 * Shows a map of plan and project markers, filtered through a search drawer of spinners, switches
 * and text fields, and lets a tapped marker open its details or draw its line. Spinner entries
 * load on touch: the office and area hierarchies come from the local database, and budget sources
 * and control sections come from web requests. Each choice is kept in paired code, name and index
 * fields, which clearSpinner resets down each hierarchy. Closing the drawer clears the map and
 * runs searchMap, which builds one query string and starts background tasks whose JSON replies
 * become markers. The camera then fits the markers and the user's position. The info-window
 * buttons copy the id and type from the marker snippet into tempId and lineType, which the detail
 * and line tasks read.
 */
package com.ixdalin.zombies13.PlanNet;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ixdalin.zombies13.PlanNet.Library.GPSTracker;
import com.ixdalin.zombies13.PlanNet.Library.MapWrapperDrawerLayout;
import com.ixdalin.zombies13.PlanNet.Library.OnInfoWindowElemTouchListener;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MapsOptionMenuActivity extends AppCompatActivity {

	/**
	 * Set once by initilizeMap, which leaves it null when the fragment returns no map.
	 */
	private GoogleMap mMap;

	/**
	 * Filter spinners bound in addItemsOnSpinner. Position 0 of each is a blank entry meaning no
	 * filter, so position n maps to row n - 1 of its data.
	 */
	private Spinner spinnerBudgetSource;
	private Spinner spinnerRoute;
	private Spinner spinnerDivision;
	private Spinner spinnerDistrict;
	private Spinner spinnerCS;
	private Spinner spinnerCSName;
	private Spinner spinnerAmphur;
	private Spinner spinnerProvince;
	private Spinner spinnerTumbol;

	/**
	 * Type part of the tapped marker's snippet, "lineplan" or "lineproject". GetJSONLine passes it
	 * to getJSONData as the request type.
	 */
	private String lineType = "";
	private String urlSearch = "";
    /**
     * The detail and line endpoints end in an id parameter, so the plan or project id is appended
     * directly. GetJSONDetail and GetJSONLine tell plan from project by looking for "plandetail"
     * or "planline" in these strings, so changing the paths changes that choice.
     */
    private String urlGetPlan = "http://maps-api.example/api/getplanall.ashx";
    private String urlGetPlanDetail = "http://maps-api.example/api/getplandetail.ashx?plan_id=";
	private String urlGetPlanLine = "http://maps-api.example/api/getplanline.ashx?plan_id=";
	private String urlGetProject = "http://maps-api.example/api/getprojectall.ashx";
	private String urlGetProjectDetail = "http://maps-api.example/api/getprojectdetail.ashx?prj_id=";
	private String urlGetProjectLine = "http://maps-api.example/api/getprojectline.ashx?prj_id=";
	private String getBudgetSourceURL = "http://maps-api.example/api/getsubbudgetsource.ashx";
	private String getCSURL = "http://maps-api.example/api/gettask.ashx";

    /**
     * swSP, swSM and swSS gate plan markers by the first character of field 10 ("1", "2" or "3").
     * swSB turns the project search on.
     */
    private Switch swSP;
    private Switch swSM;
    private Switch swSS;
	private Switch swSB;

    /**
     * These fields and the spinner groups clear each other. Focusing the radius clears the owner
     * text and both spinner groups, and focusing the owner text clears the radius and the area
     * group.
     */
    private EditText etRadius;
    private EditText etBuild;
	private EditText etYearStart;

    /**
     * Last parsed marker reply, replaced on each createMarkersFromJson call.
     */
    private JSONArray markerJSONArray;
	/**
	 * Null until their request succeeds. The spinner touch handler reads null as still loading and
	 * keeps the dropdown shut.
	 */
	private JSONArray csJSONArray = null;
	private JSONArray budgetJSONArray = null;
    private JSONObject markerJSONObj;
	private JSONObject csJSON = null;
	private JSONObject budgetJSON = null;


	/**
	 * Rows from the local database, one map per row keyed by column name. Null means not loaded:
	 * setDataToSpinner loads only when null, and clearSpinner sets a list back to null so the next
	 * touch reloads it with the new parent code. myListCS holds no rows; GetJSONCS sets it to an
	 * empty list only to mark the fetch as done.
	 */
	private ArrayList<HashMap<String, String>> myListDivision = null;
	private ArrayList<HashMap<String, String>> myListDistrict = null;
	private ArrayList<HashMap<String, String>> myListRoute = null;
	private ArrayList<HashMap<String, String>> myListCS = null;
	private ArrayList<HashMap<String, String>> myListProvince = null;
	private ArrayList<HashMap<String, String>> myListAmphur = null;
	private ArrayList<HashMap<String, String>> myListTumbol = null;
	private ArrayList<HashMap<String, String>> myListBudget = null;

	/**
	 * Opened in onCreate and closed in onDestroy; the spinner loaders query it on the main thread.
	 */
	DatabaseHandler mydb;

	/**
	 * Current filter values. A code of "" means no filter. searchMap calls methods on these codes,
	 * so they must be non-null before a search; the blank-entry selection handlers and
	 * clearSpinner set them to "". Each index is the selected spinner position, with 0 being the
	 * blank entry.
	 */
	private String divisionCode;
	private String divisionName;
	private int divisionIndex;
	private String districtCode;
	private String districtName;
	private int districtIndex;
	private String routeCode;
	private String routeName;
	private int routeIndex;
	private String csCode;
	private int csIndex;
	private String csnameCode;
	private int csnameIndex;
	private String provinceCode;
	private String provinceName;
	private int provinceIndex;
	private String amphurCode;
	private String amphurName;
	private int amphurIndex;
	private String tumbolCode;
	private String tumbolName;
	private int tumbolIndex;
	private String budgetSourceCode;
	private String budgetSourceName;
	private int budgetSourceIndex;
	/**
	 * Markers of the current search. It is emptied on each drawer close, and zoomFitBound appends
	 * userMarker to it before fitting.
	 */
	private ArrayList<Marker> markers;
	/**
	 * Every point drawn by drawPrimaryLinePath since GetJSONLine last cleared it. zoomFitBoundLine
	 * fits the camera to these points.
	 */
	private ArrayList<LatLng> lines;
	/**
	 * One inflated view reused for every marker's info window; getInfoContents refills its text
	 * views on each call.
	 */
	private ViewGroup infoWindow;
	private TextView infolbStd;
	private TextView infoStd;
	private TextView infoRoute;
	private TextView infolbCS;
	private TextView infoCS;
	private TextView infoDistance;
	private TextView infoProgress;
	private TextView infoBudget;
	private Button infoBtnDetail;
	/**
	 * Touch listeners for the two info-window buttons. getInfoContents hands each one the marker
	 * being shown, and onClickConfirmed acts on that marker.
	 */
	private OnInfoWindowElemTouchListener infoBtnDetailListener;
	private Button infoBtnLine;
	private OnInfoWindowElemTouchListener infoBtnLineListener;
	/**
	 * Id taken from the tapped marker's snippet and read by the background tasks when they build
	 * their request.
	 */
	private String tempId;
	/**
	 * Last polyline added. GetJSONLine removes it before drawing a new line.
	 */
	private Polyline routeLine;

	/**
	 * Marker at the user's position added by zoomUserLocation; it stays null until one has been
	 * added.
	 */
	private Marker userMarker;

	private DrawerLayout mDrawerLayout;
	private ScrollView mDrawerList;
	private ArrayAdapter<String> mAdapter;
	private ActionBarDrawerToggle mDrawerToggle;
	private String mActivityTitle;

	private GPSTracker mGPS;

	/**
	 * Coordinates from mGPS, refreshed in the fallback of zoomUserLocation and in searchMap for
	 * radius searches. They are 0.0 until first set.
	 */
	double mLat;

	double mLon;

	/**
	 * Setup order matters. mMap must exist before mapWrapperLayout.init and the info window
	 * adapter use it. Every spinner must be bound by addItemsOnSpinner before a focus listener or
	 * clearSpinner touches it. setupDrawer must create mDrawerToggle before onPostCreate calls
	 * syncState.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maps_option_menu);

		markers =  new ArrayList<>();
		lines = new ArrayList<LatLng>();
		// Open the local database
		mydb = new DatabaseHandler(this);
		// A failure to open the database is rethrown, so the activity does not start without it.
		try {
			mydb.openDataBase();
		} catch (SQLException sqle) {
			throw sqle;
		}

		// When canGetLocation is false, mLat and mLon keep their current values, which are 0.0 on
		// a new activity.
		mGPS = new GPSTracker(this);
		if (mGPS.canGetLocation()) {
			mLat = mGPS.getLatitude();
			mLon = mGPS.getLongitude();
		}

		setupActionBar();

		// The drawer layout is also the map wrapper. This local is captured by the info window
		// adapter below.
		MapWrapperDrawerLayout mapWrapperLayout = (MapWrapperDrawerLayout) findViewById(R.id.drawer_layout);

		// initilizeMap also moves the camera to the user before any marker exists. Any exception
		// here is only logged.
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

        swSP = (Switch)findViewById(R.id.swSP);
        swSM = (Switch)findViewById(R.id.swSM);
        swSS = (Switch)findViewById(R.id.swSS);
		swSB = (Switch)findViewById(R.id.swSB);
		etYearStart = (EditText)findViewById(R.id.etYearStart);

        etRadius = (EditText)findViewById(R.id.etRadius);
		// Gaining focus starts a radius search: the owner text and both spinner groups are
		// cleared, so the search uses the radius without them.
		etRadius.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etBuild.setText("");
					clearSpinner("office");
					clearSpinner("area");
				}
			}
		});

        etBuild = (EditText)findViewById(R.id.etBuild);
		// Gaining focus clears the radius and the area group; the office group is kept, so owner
		// text and office filters can be combined.
		etBuild.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					etRadius.setText("");
					clearSpinner("area");
				}
			}
		});

		// Each spinner starts with a single blank entry; real entries load when it is touched.
		addItemsOnSpinner("budgetsource");
		addItemsOnSpinner("division");
		addItemsOnSpinner("district");
		addItemsOnSpinner("route");
		addItemsOnSpinner("cs");
		addItemsOnSpinner("csname");
		addItemsOnSpinner("province");
		addItemsOnSpinner("amphur");
		addItemsOnSpinner("tumbol");

		// The wrapper gets the map and a 59 dp value converted to pixels for this screen's
		// density.
		mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59));
		// Inflated once. Its child views are looked up here and filled per marker in
		// getInfoContents.
		this.infoWindow = (ViewGroup)getLayoutInflater().inflate(R.layout.info_window, null);
		this.infolbStd = (TextView) infoWindow.findViewById(R.id.lbPopupStd);
		this.infoStd = (TextView) infoWindow.findViewById(R.id.txtStd);
		this.infoRoute = (TextView) infoWindow.findViewById(R.id.txtRoute);
		this.infolbCS = (TextView) infoWindow.findViewById(R.id.lbPopupCS);
		this.infoCS = (TextView) infoWindow.findViewById(R.id.txtCS);
		this.infoDistance = (TextView) infoWindow.findViewById(R.id.txtDistance);
		this.infoProgress = (TextView) infoWindow.findViewById(R.id.txtProgress);
		this.infoBudget = (TextView) infoWindow.findViewById(R.id.txtBudget);

		this.infoBtnDetail = (Button) infoWindow.findViewById(R.id.btnDetail);
		this.infoBtnLine = (Button) infoWindow.findViewById(R.id.btnLine);

		// Splits the "id#type" snippet of the marker whose window is showing, stores both parts in
		// shared fields and fetches detail from the plan or project endpoint. Example: snippet
		// "42#lineproject" gives tempId "42" and a request to the project-detail URL with
		// prj_id=42.
		this.infoBtnDetailListener = new OnInfoWindowElemTouchListener(infoBtnDetail, this.getResources().getDrawable(R.drawable.btnpopup), this.getResources().getDrawable(R.drawable.btnpopup))
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker) {
				String [] tmp = marker.getSnippet().split("#");
				tempId = tmp[0];
				lineType = tmp[1];
				GetJSONDetail task = new GetJSONDetail();
				if(lineType.equalsIgnoreCase("lineplan")){
					task.taskUrl = urlGetPlanDetail;
				}else{
					task.taskUrl = urlGetProjectDetail;
				}
				task.execute();
			}
		};
		this.infoBtnDetail.setOnTouchListener(infoBtnDetailListener);

		// Uses the same snippet split as the detail button. GetJSONLine uses lineType to choose
		// the request URL and taskUrl to choose how the reply is parsed.
		this.infoBtnLineListener = new OnInfoWindowElemTouchListener(this.infoBtnLine, this.getResources().getDrawable(R.drawable.btnpopup), this.getResources().getDrawable(R.drawable.btnpopup))
		{
			@Override
			protected void onClickConfirmed(View v, Marker marker) {

				String [] tmp = marker.getSnippet().split("#");
				tempId = tmp[0];
				lineType = tmp[1];
				GetJSONLine task = new GetJSONLine();
				if(lineType.equalsIgnoreCase("lineplan")){
					task.taskUrl = urlGetPlanLine;
				}else{
					task.taskUrl = urlGetProjectLine;
				}
				task.execute();
			}
		};
		this.infoBtnLine.setOnTouchListener(infoBtnLineListener);


		// getInfoWindow returns null, so the map keeps its default window frame and asks
		// getInfoContents for the content.
		mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

			@Override
			public View getInfoWindow(Marker marker) {
				return null;
			}

			@Override
			public View getInfoContents(Marker marker) {
				// The user's own marker gets the map's default info window, with no detail or line
				// buttons. userMarker is set in zoomUserLocation, and stays null without location
				// permission.
				if (userMarker != null && marker.getId().equals(userMarker.getId())) {
					return null;
				}
				// The second snippet field tells plan from project. The title holds the row's
				// fields joined by "#": eleven for a plan and nine for a project, so index 10 is
				// read only for plans. Replacing "null" with a space before splitting turns
				// missing values into " ", which the progress check below shows as "-".
				String[] mType = marker.getSnippet().toString().split("#");
				String myMarker = marker.getTitle().toString();
				myMarker = myMarker.replace("null", " ");
				String[] arrString = myMarker.split("#");
				if(mType[1].equalsIgnoreCase("lineplan")){
					infolbStd.setText("รหัสงาน: ");
					infoStd.setText(arrString[10]);
				}else{
					infolbStd.setText("หน่วยงาน: ");
					infoStd.setText(arrString[8]);
				}
				infoRoute.setText(arrString[2]);
				if(mType[1].equalsIgnoreCase("lineplan")){
					infolbCS.setText("ตอนควบคุม: ");
					infoCS.setText(arrString[3]);
				}else{
					infolbCS.setText("ชื่อโครงการ: ");
					infoCS.setText(arrString[3]);
				}
				try {
					// The info window views are shared by all markers. If the value is not
					// numeric, the field shows "-" rather than the previous marker's value.
					infoDistance.setText( MapsOptionMenuActivity.fmt(Double.parseDouble(arrString[4].toString())) + " กม.");
				} catch (NumberFormatException e) {
					infoDistance.setText("-");
				}
				if(arrString[6].equalsIgnoreCase(" ")){
					infoProgress.setText("-");
				}else{
					infoProgress.setText(arrString[6]);
				}
				try {
					infoBudget.setText(MapsOptionMenuActivity.fmt(Double.parseDouble(arrString[5].toString().trim())) + " บาท");
				} catch (NumberFormatException e) {
					infoBudget.setText("-");
				}

				// Both button listeners are pointed at this marker, so a tap on a button acts on
				// the marker whose window is showing.
				infoBtnDetailListener.setMarker(marker);
				infoBtnLineListener.setMarker(marker);

				// We must call this to set the current marker and infoWindow references
				// to the MapWrapperLayout
				mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
				return infoWindow;
			}
		});

		// mDrawerLayout must be set before setupDrawer, which hands it to the toggle.
		this.mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
		this.mActivityTitle = getTitle().toString();
		this.mDrawerList = (ScrollView) findViewById(R.id.navList);
		setupDrawer();
	}

	private void clearSection(String section){
	}

	/**
	 * Formats a number for the info window: a whole value as an integer with grouping, any other
	 * value as Java's default double text. Example: 1234567.0 gives "1,234,567", with the grouping
	 * mark of the default locale, and 1234.5 gives "1234.5".
	 */
	public static String fmt(double d)
	{
		if(d == (long) d)
			return String.format("%,d",(long)d);
		else
			return String.format("%s",d);
	}

	/**
	 * Gets the map from the fragment only while mMap is null. When getMap returns null, a toast is
	 * shown and mMap stays null. On success the compass is hidden and the camera moves to the
	 * user.
	 */
	private void initilizeMap() {
		if (mMap == null) {
			mMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.map)).getMap();

			// check if map is created successfully or not
			if (mMap == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			} else {
				mMap.getUiSettings().setCompassEnabled(false);
				zoomUserLocation();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Closes the database opened in onCreate before the activity goes away.
	 */
	@Override
	protected void onDestroy() {
		mydb.close();
		super.onDestroy();
	}

	/**
	 * Parses a marker reply and adds one marker per row that has a position; rows are JSON arrays
	 * read by index. markerType "plan" reads the array "task", and any other value reads "Table1".
	 * The snippet holds "id#lineplan" or "id#lineproject" for the info-window buttons, and the
	 * title holds the row's fields joined by "#" for getInfoContents. Afterwards the camera moves
	 * to the user and is then fitted to the markers plus the user.
	 */
	@SuppressWarnings("deprecation")
	void createMarkersFromJson(String json, String markerType) throws JSONException {
		if(markerType.equalsIgnoreCase("plan")) {
			this.markerJSONObj = new JSONObject(json);
			this.markerJSONArray = this.markerJSONObj.getJSONArray("task");

			for (int i = 0; i < markerJSONArray.length(); i++) {
				JSONArray jsonObj = markerJSONArray.getJSONArray(i);
				// Field 7 is the position text; the value "null" means no position, so that row
				// gets no marker.
				if (jsonObj.get(7).toString().equalsIgnoreCase("null")) {

				} else {
					// The first character of field 10 picks the group and which switch must be on:
					// "1" needs swSP, "2" needs swSM and "3" needs swSS. A row with any other
					// first character gets no marker.
					String office = jsonObj.get(10).toString().substring(0, 1);
					Marker marker = null;
					switch (office) {
						case "1":
							if (swSP.isChecked()) {
								// The position is "lon,lat", so index 1 is the latitude. Example:
								// "100.5,13.7" gives LatLng(13.7, 100.5).
								String[] markerLatLon = jsonObj.get(7).toString().split(",");
								marker = mMap.addMarker(new MarkerOptions()
										.snippet(jsonObj.get(0).toString() + "#lineplan")
										.title(jsonObj.get(0).toString() + "#" + jsonObj.get(1).toString() + "#" + jsonObj.get(2).toString() + "#" + jsonObj.get(3).toString() + "#" + jsonObj.get(4).toString() + "#" + jsonObj.get(5).toString() + "#" + jsonObj.get(6).toString() + "#" + jsonObj.get(7).toString() + "#" + jsonObj.get(8).toString() + "#" + jsonObj.get(9).toString() + "#" + jsonObj.get(10).toString())
										.position(new LatLng(Double.parseDouble(markerLatLon[1]), Double.parseDouble(markerLatLon[0]))));
								// Field 9 picks the icon: 1 is red, 2 yellow and 3 green. Other
								// numbers, and a field that is no number, keep the default marker icon.
								Integer jobStatus = 0;
								try {
									jobStatus = Integer.parseInt(jsonObj.get(9).toString());
								}catch (NumberFormatException e){
									e.printStackTrace();
								}
								if (jobStatus == 1) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_p_red));
								} else if (jobStatus == 2) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_p_yellow));
								} else if (jobStatus == 3) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_p_green));
								}
								markers.add(marker);
							}
							break;
						// Same as case "1", gated by swSM and using the m icon set.
						case "2":
							if (swSM.isChecked()) {
								String[] markerLatLon = jsonObj.get(7).toString().split(",");
								marker = mMap.addMarker(new MarkerOptions()
										.snippet(jsonObj.get(0).toString() + "#lineplan")
										.title(jsonObj.get(0).toString() + "#" + jsonObj.get(1).toString() + "#" + jsonObj.get(2).toString() + "#" + jsonObj.get(3).toString() + "#" + jsonObj.get(4).toString() + "#" + jsonObj.get(5).toString() + "#" + jsonObj.get(6).toString() + "#" + jsonObj.get(7).toString() + "#" + jsonObj.get(8).toString() + "#" + jsonObj.get(9).toString() + "#" + jsonObj.get(10).toString())
										.position(new LatLng(Double.parseDouble(markerLatLon[1]), Double.parseDouble(markerLatLon[0]))));
								Integer jobStatus = 0;
								try {
									jobStatus = Integer.parseInt(jsonObj.get(9).toString());
								}catch (NumberFormatException e){
									e.printStackTrace();
								}
								if (jobStatus == 1) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_m_red));
								} else if (jobStatus == 2) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_m_yellow));
								} else if (jobStatus == 3) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_m_green));
								}
								markers.add(marker);
							}
							break;
						// Same as case "1", gated by swSS and using the s icon set.
						case "3":
							if (swSS.isChecked()) {
								String[] markerLatLon = jsonObj.get(7).toString().split(",");
								marker = mMap.addMarker(new MarkerOptions()
										.snippet(jsonObj.get(0).toString() + "#lineplan")
										.title(jsonObj.get(0).toString() + "#" + jsonObj.get(1).toString() + "#" + jsonObj.get(2).toString() + "#" + jsonObj.get(3).toString() + "#" + jsonObj.get(4).toString() + "#" + jsonObj.get(5).toString() + "#" + jsonObj.get(6).toString() + "#" + jsonObj.get(7).toString() + "#" + jsonObj.get(8).toString() + "#" + jsonObj.get(9).toString() + "#" + jsonObj.get(10).toString())
										.position(new LatLng(Double.parseDouble(markerLatLon[1]), Double.parseDouble(markerLatLon[0]))));
								Integer jobStatus = 0;
								try {
									jobStatus = Integer.parseInt(jsonObj.get(9).toString());
								}catch (NumberFormatException e){
									e.printStackTrace();
								}
								if (jobStatus == 1) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_s_red));
								} else if (jobStatus == 2) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_s_yellow));
								} else if (jobStatus == 3) {
									marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_s_green));
								}
								markers.add(marker);
							}
							break;
					}
				}
			}
		}else{
			this.markerJSONObj = new JSONObject(json);
			this.markerJSONArray = this.markerJSONObj.getJSONArray("Table1");
			for (int i = 0; i < markerJSONArray.length(); i++) {
				JSONArray jsonObj = markerJSONArray.getJSONArray(i);
				Marker marker = null;
				// Project rows use field 7 for a status letter and field 9 for the "lon,lat"
				// position. A row whose position is "null" is skipped. These markers are not gated
				// by a switch here; searchMap requests projects only when swSB is on.
				String status = jsonObj.get(7).toString();
				if(jsonObj.get(9).toString().equalsIgnoreCase("null")){
				}else {
					String[] markerLatLon = jsonObj.get(9).toString().split(",");
					marker = mMap.addMarker(new MarkerOptions()
							.snippet(jsonObj.get(0).toString() + "#lineproject")
							.title(jsonObj.get(0).toString() + "#" + jsonObj.get(1).toString() + "#" + jsonObj.get(2).toString() + "#" + jsonObj.get(3).toString() + "#" + jsonObj.get(4).toString() + "#" + jsonObj.get(5).toString() + "#" + jsonObj.get(6).toString() + "#" + jsonObj.get(7).toString() + "#" +  jsonObj.get(8).toString())
							.position(new LatLng(Double.parseDouble(markerLatLon[1]), Double.parseDouble(markerLatLon[0])))
					);
					// Status "K" gives yellow, "P" gives green, and any other value, including
					// "null", gives red.
					switch (status) {
						case "K":
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_b_yellow));
							break;
						case "P":
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_b_green));
							break;
						default:
							marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.marker_b_red));
							break;
					}
					markers.add(marker);
				}
			}
		}
		// mMap.clear on drawer close removed the earlier user marker, so zoomUserLocation adds a
		// fresh one, which zoomFitBound then includes.
		zoomUserLocation();
		zoomFitBound();
	}

	/**
	 * Does anything only with fine or coarse location permission; without it, nothing moves and
	 * userMarker keeps its value. It takes the last known fix of the best provider, disabled
	 * providers included because enabledOnly is false, and falls back to mGPS coordinates when
	 * there is no fix. Both paths start two camera animations, and the later one, at zoom 10, is
	 * the one that ends in effect because a new animation stops the running one.
	 */
	private void zoomUserLocation(){
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();

		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			Location location = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, false));
			if(location != null) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 13));
				CameraPosition cameraPosition = new CameraPosition.Builder().target(
						new LatLng(location.getLatitude(), location.getLongitude()))
						.zoom(10)
						.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				MarkerOptions currentLocationMarker = new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).title("Current Location");
				// Each call points userMarker at the newly added marker.
				userMarker = mMap.addMarker(currentLocationMarker);
			}else{
				mLat = mGPS.getLatitude();
				mLon = mGPS.getLongitude();
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLat, mLon), 10));
				CameraPosition cameraPosition = new CameraPosition.Builder().target(
						new LatLng(mLat, mLon))
						.zoom(10)
						.build();
				mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
				MarkerOptions currentLocationMarker = new MarkerOptions().position(new LatLng(mLat, mLon)).title("Current Location");
				userMarker = mMap.addMarker(currentLocationMarker);
			}
		}
	}

	/**
	 * Moves the camera at once to the smallest box that holds every marker, with no padding, then
	 * animates to the same box. Example: markers at (13.7, 100.5) and (13.9, 100.6) plus the user
	 * give the box around all three points. When both plan and project replies arrive, userMarker
	 * is appended twice, and the repeated point leaves the box unchanged.
	 */
	public void zoomFitBound() {
		// userMarker, where there is one, is appended so the fitted view contains the user's
		// position. markers is emptied on every drawer close.
		if (userMarker != null) {
			markers.add(userMarker);
		}
		if (markers.isEmpty()) { // nothing to fit
			return;
		}
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (Marker marker : markers) {
			builder.include(marker.getPosition());
		}

		LatLngBounds bounds = builder.build();
		int padding = 0; // offset from edges of the map in pixels

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

		mMap.moveCamera(cu);
		mMap.animateCamera(cu);
	}

	/**
	 * Fits the camera to every point in lines, which for a project can span several drawn parts of
	 * one line.
	 */
	public void zoomFitBoundLine() {
		if (lines.isEmpty()) { // nothing was drawn
			return;
		}

		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng line : lines) {
			builder.include(line);
		}

		LatLngBounds bounds = builder.build();
		int padding = 0; // offset from edges of the map in pixels

		CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, padding);

		mMap.moveCamera(cu);
		mMap.animateCamera(cu);
	}

	/**
	 * Draws a polyline through the given locations and records them for fitting the camera to the line.
	 * @param listLocsToDraw points of the line, at least two are needed
	 */
	private void drawPrimaryLinePath(ArrayList<LatLng> listLocsToDraw)
	{
		if (mMap == null)
		{
			return;
		}

		// Fewer than two points cannot form a line, so such a part is neither drawn nor added to
		// lines.
		if (listLocsToDraw.size() < 2)
		{
			return;
		}

		PolylineOptions options = new PolylineOptions();

		// The color string is parsed as #AARRGGBB, and the width is in screen pixels.
		options.color(Color.parseColor("#CC0000FF"));
		options.width(10);
		options.visible(true);

		for (LatLng locRecorded : listLocsToDraw)
		{
			options.add(locRecorded);
			lines.add(locRecorded);
		}

		// routeLine refers only to this newest polyline.
		routeLine = mMap.addPolyline(options);
	}

	/**
	 * Rebuilds the budget spinner from budgetJSONArray: a blank entry, then column 1 of each row,
	 * so spinner position n matches row n - 1. While the list is built, budgetSourceCode is set to
	 * column 0 of the first row.
	 */
	public void mapBudgetData(){
		List<String> list = new ArrayList<String>();
		list.add("");
		for(int l=0; l<budgetJSONArray.length(); l++){
			try {
				JSONArray jsonobject = budgetJSONArray.getJSONArray(l);
				list.add(jsonobject.get(1).toString().trim());
				if(l==0){
					budgetSourceCode = jsonobject.get(0).toString().trim();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> dataAdapterBudget = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		dataAdapterBudget.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBudgetSource.setAdapter(dataAdapterBudget);
	}

	/**
	 * Builds two spinners from the same rows. spinnerCS shows column 0 and spinnerCSName shows
	 * column 1, each after a blank entry, so the same position names the same row in both. The CS
	 * selection listeners rely on this to keep the two in step.
	 */
	public void mapCSData(){
		List<String> list = new ArrayList<String>();
		list.add("");
		for(int l=0; l<csJSONArray.length(); l++){
			try {
				JSONArray jsonobject = csJSONArray.getJSONArray(l);
				list.add(jsonobject.get(0).toString().trim());
				if(l==0){
					csCode = jsonobject.get(0).toString().trim();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> dataAdapterCS = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		dataAdapterCS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCS.setAdapter(dataAdapterCS);


		List<String> list2 = new ArrayList<String>();
		list2.add("");
		for(int l=0; l<csJSONArray.length(); l++){
			try {
				JSONArray jsonobject = csJSONArray.getJSONArray(l);
				list2.add(jsonobject.get(1).toString().trim());
				if(l==0){
					csnameCode = jsonobject.get(1).toString().trim();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> dataAdapterCSName = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list2);
		dataAdapterCSName.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCSName.setAdapter(dataAdapterCSName);
	}

	/**
	 * Builds the request URL from type and returns the whole reply as text. "plan" and "project"
	 * use taskUrl as given, "std" appends stdid to taskUrl, "lineplan" and "lineproject" append
	 * stdid to the fixed line URLs, "budgetsource" adds the year text, and "cs" uses districtCode
	 * and routeCode. Any failure, including an unknown type that leaves url null, is logged and
	 * yields an empty string, which the callers' JSON parsing rejects. It is called only from
	 * doInBackground, off the main thread.
	 */
	private String getJSONData(String stdid, String type, String taskUrl)
	{
		URL url;

		String strResut = "";

		try
		{
			url = null;
			switch(type){
				case "budgetsource":
					url = new URL(getBudgetSourceURL + "?year="+ etYearStart.getText().toString());
					break;
				case "std":
					url = new URL(taskUrl + stdid);
					break;
				case "cs":
					// road number is left-padded with zeros to four digits
					String substr = "0000" + routeCode;
					// Example: routeCode "35" gives "000035", and its last four characters,
					// "0035", are sent as road_no.
					url = new URL(getCSURL + "?district_code=" + districtCode +"&road_no="+ substr.substring(substr.length() - 4));
					break;
				case "plan":
					url = new URL(taskUrl);
					break;
				case "project":
					url = new URL(taskUrl);
					break;
				case "lineplan":
					url = new URL(urlGetPlanLine + stdid);
					break;
				case "lineproject":
					url = new URL(urlGetProjectLine + stdid);
					break;
			}


			// The connection uses default settings, so the request is a GET. getInputStream throws
			// for an error status, and that lands in the catch below.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			strResut = readStream(con.getInputStream());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return(strResut);
	}

	/**
	 * Fetches one plan or project detail row for tempId and opens DetailActivity with it. taskUrl
	 * must be set before execute: it is the request base, and through the "plandetail" check it
	 * also picks the reply array and the dataType extra.
	 */
	private class GetJSONDetail extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		public String taskUrl;

		@Override
		protected void onPreExecute()
		{
			// The dialog is shown on the main thread before the request and dismissed first in
			// onPostExecute, whether or not parsing then succeeds.
			pd=ProgressDialog.show(MapsOptionMenuActivity.this,"กำลังโหลด","");
		}

		@Override
		protected String doInBackground(String... stdid)
		{
			return(getJSONData(tempId, "std", taskUrl));
		}

		@Override
		protected void onPostExecute(String jsonString)
		{
			pd.dismiss();
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				JSONArray jsonObjArray;
				if(taskUrl.contains("plandetail")){
					jsonObjArray = jsonObj.getJSONArray("task");
				}else {
					jsonObjArray = jsonObj.getJSONArray("PROJECTDetail");
				}
				// Only the first row is used. Its fourteen columns, 0 to 13, are joined with "#";
				// a row with fewer columns throws JSONException, and no activity is started.
				JSONArray stdObj = jsonObjArray.getJSONArray(0);

				String data = stdObj.getString(0) + "#" + stdObj.getString(1) + "#" + stdObj.getString(2) + "#" + stdObj.getString(3) + "#" + stdObj.getString(4) + "#" + stdObj.getString(5) + "#" + stdObj.getString(6) + "#" + stdObj.getString(7) + "#" + stdObj.getString(8) + "#" + stdObj.getString(9) + "#" + stdObj.getString(10) + "#" + stdObj.getString(11) + "#" + stdObj.getString(12) + "#" + stdObj.getString(13);

                // DetailActivity receives the joined row as "data" and "plan" or "project" as
                // "dataType".
                Intent wmIntent = new Intent(getApplicationContext(), DetailActivity.class);
                Bundle b = new Bundle();
                b.putString("data", data);
				if(taskUrl.contains("plandetail")){
					b.putString("dataType", "plan");
				}else {
					b.putString("dataType", "project");
				}
                wmIntent.putExtras(b);
                startActivity(wmIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads budget sources for the year in etYearStart and fills the spinner through
	 * mapBudgetData. On failure budgetJSONArray keeps its previous value, so while it is null the
	 * touch handler keeps the dropdown shut.
	 */
	private class GetJSONBudget extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd=ProgressDialog.show(MapsOptionMenuActivity.this,"กำลังโหลด","");
		}

		@Override
		protected String doInBackground(String... routeNo)
		{
			return(getJSONData("", "budgetsource",""));
		}

		@Override
		protected void onPostExecute(String jsonString)
		{
			pd.dismiss();
			try {
				budgetJSON = new JSONObject(jsonString);
				budgetJSONArray = budgetJSON.getJSONArray("budgetsource");
				mapBudgetData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads control sections for the selected district and route, whose codes are read when the
	 * request is built in the background. A failed request leaves myListCS null, so the next touch
	 * tries again.
	 */
	private class GetJSONCS extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;

		@Override
		protected void onPreExecute()
		{
			pd=ProgressDialog.show(MapsOptionMenuActivity.this,"กำลังโหลด","");
		}

		@Override
		protected String doInBackground(String... routeNo)
		{
			return(getJSONData(routeCode, "cs",""));
		}

		@Override
		protected void onPostExecute(String jsonString)
		{
			pd.dismiss();
			try {
				csJSON = new JSONObject(jsonString);
				csJSONArray = csJSON.getJSONArray("task");
				mapCSData();
				myListCS = new ArrayList<>(); // loaded: a touch no longer fetches it again
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs one marker search. datatype is both the request type for getJSONData and the parsing
	 * branch in createMarkersFromJson, and taskUrl is the full query built by searchMap.
	 */
	private class GetJSONMarker extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		public String datatype = "";
		public String taskUrl = "";

		@Override
		protected void onPreExecute()
		{
			pd=ProgressDialog.show(MapsOptionMenuActivity.this,"กำลังโหลด","");
		}

		@Override
		protected String doInBackground(String... stdid)
		{
			return(getJSONData(tempId, datatype, taskUrl));
		}

		@Override
		protected void onPostExecute(String jsonString)
		{
			pd.dismiss();
			try {
				createMarkersFromJson(jsonString, datatype);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Downloads the geometry of one plan or project and draws it. The request URL comes from
	 * lineType and tempId; taskUrl only picks the parsing branch, by whether it contains
	 * "planline".
	 */
	private class GetJSONLine extends AsyncTask<String, Void, String>
	{
		ProgressDialog pd;
		public String taskUrl;

		@Override
		protected void onPreExecute()
		{
			pd=ProgressDialog.show(MapsOptionMenuActivity.this,"กำลังโหลด","");
		}

		@Override
		protected String doInBackground(String... stdid)
		{
			return(getJSONData(tempId, lineType, taskUrl));
		}

		@Override
		protected void onPostExecute(String jsonString)
		{
			pd.dismiss();
			// The previous line and its points are removed first, so only the latest requested
			// line is shown and fitted.
			if(routeLine != null){
				routeLine.remove();
			}
			if(lines != null){
				lines.clear();
			}
			try {
				JSONObject jsonObj = new JSONObject(jsonString);
				if(taskUrl.contains("planline")){
					JSONArray LocationObjArray = jsonObj.getJSONArray("task");
					JSONArray LocationObj = LocationObjArray.getJSONArray(0);
					String lineStr = LocationObj.get(0).toString();
					// strip the surrounding geometry markup, leaving the coordinate list
					lineStr = lineStr.substring(25,lineStr.length() - 27);

					// Points are separated by spaces, and each is "lon,lat", parsed as floats with
					// the latitude taken second.
					String[] pointStr = lineStr.split(" ");
					ArrayList<LatLng> pointList = new ArrayList<>();
					for (int i = 0; i < pointStr.length; i++) {
						String[] tmpPoint = pointStr[i].split(",");
						pointList.add(new LatLng(Float.parseFloat(tmpPoint[1]), Float.parseFloat(tmpPoint[0])));
					}
					drawPrimaryLinePath(pointList);
				}else{
					// A project reply can hold several LineString parts inside a MultiGeometry.
					// Once the opening tags are removed, splitting on the closing tags leaves one
					// coordinate list per part. Example: parts "1,2 3,4" and "5,6 7,8" become
					// those two pieces; split drops the trailing empty piece, and any other empty
					// piece is skipped.
					JSONArray jsonObjArray = jsonObj.getJSONArray("plan_doc_task");
					JSONArray LocationObj = jsonObjArray.getJSONArray(0);
					String lineStr1 = LocationObj.get(0).toString().replace("<MultiGeometry>", "").replace("</MultiGeometry>", "").replace("<LineString><coordinates>", "");
					String[] coorStr = lineStr1.split("</coordinates></LineString>");
					for(int i=0; i<coorStr.length; i++){
						if(coorStr[i].toString().equalsIgnoreCase("")){

						}else {
							String[] pointStr = coorStr[i].split(" ");
							ArrayList<LatLng> pointList = new ArrayList<>();
							for (int j = 0; j < pointStr.length; j++) {
								String[] tmpPoint = pointStr[j].split(",");
								pointList.add(new LatLng(Float.parseFloat(tmpPoint[1]), Float.parseFloat(tmpPoint[0])));
							}
							// Each part becomes its own polyline, and all their points collect in
							// lines for the fit below.
							drawPrimaryLinePath(pointList);
						}
					}
				}
				// If nothing was drawn, the camera stays where it is.
				zoomFitBoundLine();	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Reads the stream line by line in the platform default charset and appends a newline after
	 * each line, so the result ends with one. An IOException while reading is logged and the text
	 * read so far is returned. The reader, and with it the stream, is closed in the finally block.
	 */
	private String readStream(InputStream in)
	{
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder();

		try
		{
			reader = new BufferedReader(new InputStreamReader(in));

			String line = "";

			while ((line = reader.readLine()) != null)
			{
				sb.append(line + "\n");
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (reader != null)
				{
					reader.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		return(sb.toString());
	}

	/**
	 * Closing the drawer is the search action: the map is cleared, markers is emptied and
	 * searchMap runs with the current filters. Opening the drawer only refreshes the options menu.
	 */
	private void setupDrawer() {
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close){
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
			@Override
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// This also removes the user marker and the route line from the map, while
				// userMarker and routeLine still refer to the removed objects.
				mMap.clear();
				if(!markers.isEmpty()){
					markers.clear();
				}
				searchMap();
			}

		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	/**
	 * syncState runs after onCreate, once the toggle exists, so the indicator matches the drawer's
	 * state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		mDrawerToggle.syncState();
	}

	/**
	 * The toggle is told of configuration changes so its indicator stays in step.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_map_menu, menu);
		return true;
	}

	/**
	 * The search item opens or closes the right-hand drawer, and closing it this way also starts
	 * the search in onDrawerClosed. Other items go to the drawer toggle first, then to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled=true;

		if (item.getItemId() == R.id.action_search) {
			if(!mDrawerLayout.isDrawerOpen(Gravity.RIGHT)){
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}else{
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			}
		}else if (!mDrawerToggle.onOptionsItemSelected(item)) {
			handled=super.onOptionsItemSelected(item);
		}
		return handled;
	}

	/**
	 * Replaces the action bar content with a custom layout whose title is set here. Tapping its
	 * image finishes the activity, acting as a back button. The layout params make the view fill
	 * the bar, aligned left.
	 */
	public void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.custom_actionbar_back_menu, null);

		TextView actionBarTitle = (TextView) actionBarLayout.findViewById(R.id.actionbar_titleview);
		actionBarTitle.setText("แผนที่");
		Toolbar.LayoutParams params = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
		ImageView drawerImageView = (ImageView) actionBarLayout.findViewById(R.id.drawer_imageview);
		drawerImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		actionBar.setCustomView(actionBarLayout,params);

		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	/**
	 * Converts dp to pixels by the display density, adding 0.5 before truncation to round.
	 * Example: 59 dp at density 1.5 is 88.5, plus 0.5 gives 89.0, so 89 pixels.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Acts on each finger lift over a spinner. Returning true consumes the touch, so the dropdown
	 * stays closed; returning false lets the spinner open it. A dependent spinner whose parent
	 * code is empty shows a prompt and stays closed. Using the office group clears the area group,
	 * and using the province spinner clears the office group.
	 */
	private View.OnTouchListener spinnerOnTouch = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_UP) {
				switch(v.getId()){
					case R.id.spinnerDivision:
						etRadius.setText("");
						clearSpinner("area");
						// setDataToSpinner runs before clearSpinner("division"), which resets only
						// the spinners below division, so the list just loaded is kept.
						setDataToSpinner("division");
						clearSpinner("division");
						break;
					case R.id.spinnerDistrict:
						if(divisionCode == ""){
							showAlertNotSelect("กรุณาเลือกเขต");
							return true;
						}else {
							setDataToSpinner("district");
							clearSpinner("district");
						}
						break;
					case R.id.spinnerRoute:
						if(districtCode == ""){
							showAlertNotSelect("กรุณาเลือกแขวง");
							return true;
						}else {
							setDataToSpinner("route");
							clearSpinner("route");
						}
						break;
					case R.id.spinnerCS:
						if(routeCode == ""){
							showAlertNotSelect("กรุณาเลือกสายทาง");
							return true;
						}else {
							setDataToSpinner("cs");
							// The first touch only starts the download while csJSONArray is null,
							// so the empty dropdown stays closed. Once csJSONArray is set,
							// selecting the blank entry makes the listener in addItemsOnSpinner
							// open the dropdown.
							if(csJSONArray == null){
								return true;
							}
						}
						break;
					case R.id.spinnerCSName:
						if(routeCode == ""){
							showAlertNotSelect("กรุณาเลือกสายทาง");
							return true;
						}else {
							setDataToSpinner("csname");
							if(csJSONArray == null){
								return true;
							}
						}
						break;
					case R.id.spinnerProvince:
						etRadius.setText("");
						etBuild.setText("");
						clearSpinner("office");
						setDataToSpinner("province");
						clearSpinner("province");
						break;
					case R.id.spinnerAmphur:
						if(provinceCode=="") {
							showAlertNotSelect("กรุณาเลือกจังหวัด");
							return true;
						}else {
							setDataToSpinner("amphur");
							clearSpinner("amphur");
						}
						break;
					// Tumbol is the last level of the area group, so nothing below it is cleared.
					case R.id.spinnerTumbol:
						if (amphurCode == "") {
							showAlertNotSelect("กรุณาเลือกอำเภอ");
							return true;
						}else {
							setDataToSpinner("tumbol");
						}
						break;
					// Budget sources depend on no other spinner, only on the year text, which is
					// read when the request is built.
					case R.id.spinnerBudgetSource:
						setDataToSpinner("budgetsource");
						if(budgetJSONArray == null){
							return true;
						}
						break;
				}
			}
			return false;
		}
	};

	/**
	 * Builds one filter string from the current fields. A plan search runs when any of swSP, swSM
	 * or swSS is on, and a project search runs when swSB is on; with none on, nothing is
	 * requested. Each filter is added only when its field is non-empty. Both tasks run on the
	 * serial executor, so the plan reply is handled before the project reply.
	 */
	private void searchMap(){

        String strRadius = "";
        if(!etRadius.getText().toString().isEmpty()){
			// A radius search uses a fresh position from mGPS. Example: radius "5" adds
			// "&radius=5&lat=" followed by mLat and "&lon=" followed by mLon.
			mLat = mGPS.getLatitude();
			mLon = mGPS.getLongitude();
            strRadius = "&radius=" + etRadius.getText().toString() + "&lat=" + mLat + "&lon=" + mLon;
        }
		String strBuild = null;
		if(!etBuild.getText().toString().equalsIgnoreCase("")){
			try {
				// Owner text, province name and control-section name are URL-encoded as UTF-8. The
				// other parameters are codes appended as they are.
				strBuild = "&owner="+ URLEncoder.encode(etBuild.getText().toString().trim(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}else{
			strBuild = "";
		}

		String strBudget = "";
		if(!budgetSourceCode.equalsIgnoreCase("")){
			strBudget = "&bgsource=" + budgetSourceCode;
		}

		String strDivision = "";
		if(!divisionCode.equalsIgnoreCase("")){
			strDivision = "&division=" + divisionCode;
		}

		String strDistrict = "";
		if(!districtCode.equalsIgnoreCase("")){
			strDistrict = "&district=" + districtCode;
		}

		String strRoute = "";
		if(!routeCode.equalsIgnoreCase("")){
			strRoute = "&route_id=" + routeCode;
		}

		String strCS = "";
		// The control-section name is sent with its code, encoded with Uri.encode.
		if(!csCode.equalsIgnoreCase("")){
			strCS = "&cs_id=" + csCode;
			strCS += "&cs_name=" + Uri.encode(csnameCode);
		}

		String strProvince = null;
		String strArea = "";
		// The area code joins the province, amphur and tumbol codes, padding each one-character
		// code with a leading zero; only the province adds the "&area=" key. Example: province
		// "5", amphur "12" and tumbol "3" give "&area=051203".
		if(!provinceCode.equalsIgnoreCase("")){
				try {
					strProvince = "&province="+ URLEncoder.encode(provinceName, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if(provinceCode.length() == 1){
					strArea = "&area=0"+ provinceCode;
				}else{
					strArea = "&area="+ provinceCode;
				}
		}else{
			strProvince = "";
			strArea = "";
		}

		if(!amphurCode.equalsIgnoreCase("")){
			if(amphurCode.length() == 1){
				strArea += "0"+amphurCode;
			}else{
				strArea += amphurCode;
			}
		}

		if(!tumbolCode.equalsIgnoreCase("")){
			if(tumbolCode.length() == 1){
				strArea += "0"+tumbolCode;
			}else{
				strArea += tumbolCode;
			}
		}


        // The query always starts with syear from etYearStart, followed by the optional parts in
        // this order.
        urlSearch = urlGetPlan + "?syear="+ etYearStart.getText().toString() + strRadius + strBudget + strBuild + strDivision + strDistrict + strRoute + strCS + strProvince + strArea;

		if(swSP.isChecked() || swSM.isChecked() || swSS.isChecked()){
			GetJSONMarker task = new GetJSONMarker();
			task.datatype = "plan";
			task.taskUrl = urlGetPlan + "?syear="+ etYearStart.getText().toString() + strRadius + strBudget + strBuild + strDivision + strDistrict + strRoute + strCS + strProvince + strArea;
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
		if(swSB.isChecked()) {
			GetJSONMarker task2 = new GetJSONMarker();
			task2.datatype = "project";
			task2.taskUrl = urlGetProject + "?syear="+ etYearStart.getText().toString() + strRadius + strBudget + strBuild + strDivision + strDistrict + strRoute + strCS + strProvince + strArea;
			task2.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}
	}


	/**
	 * Binds one spinner by name and gives it a single blank entry, the shared touch listener and a
	 * selection listener. Each selection listener maps position n > 0 to row n - 1 of its data and
	 * stores the code, name and position. The blank entry, or position 0, clears the code.
	 */
	public void addItemsOnSpinner(String sp) {
		List<String> list = new ArrayList<String>();
		list.add("");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		switch(sp){
			case "budgetsource":
				spinnerBudgetSource = (Spinner) findViewById(R.id.spinnerBudgetSource);
				spinnerBudgetSource.setAdapter(dataAdapter);
				spinnerBudgetSource.setOnTouchListener(spinnerOnTouch);
				spinnerBudgetSource.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Once budget data exists, selecting the blank entry reopens the dropdown
						// through performClick.
						if(spinnerBudgetSource.getSelectedItem().toString().equalsIgnoreCase("")){
							budgetSourceCode = "";
							if(budgetJSONArray != null){
								spinnerBudgetSource.performClick();
							}
						}else{
							if(position == 0){
								budgetSourceCode = "";
								budgetSourceName = "";
							}else{
								try {
									JSONArray jsonobject = budgetJSONArray.getJSONArray(position-1);
									budgetSourceCode = jsonobject.get(0).toString();
									budgetSourceName = jsonobject.get(1).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}
							budgetSourceIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "division":
				spinnerDivision = (Spinner) findViewById(R.id.spinnerDivision);
				spinnerDivision.setAdapter(dataAdapter);
				spinnerDivision.setOnTouchListener(spinnerOnTouch);
				spinnerDivision.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerDivision.getSelectedItem().toString().equalsIgnoreCase("")){
							divisionCode = "";
						}else{
							if(position == 0){
								divisionCode ="";
								divisionName = "";
							}else{
								divisionCode = myListDivision.get(position-1).get("division_code");
								divisionName = myListDivision.get(position-1).get("division_name_t");
							}
							divisionIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

				break;
			case "district":
				spinnerDistrict = (Spinner) findViewById(R.id.spinnerDistrict);
				spinnerDistrict.setAdapter(dataAdapter);
				spinnerDistrict.setOnTouchListener(spinnerOnTouch);
				spinnerDistrict.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerDistrict.getSelectedItem().toString().equalsIgnoreCase("")){
							districtCode = "";
						}else{
							if(position == 0){
								districtCode ="";
								districtName = "";
							}else {
								districtCode = myListDistrict.get(position - 1).get("district_code");
								districtName = myListDistrict.get(position - 1).get("district_name_t");
							}
							districtIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});


				break;
			case "route":
				spinnerRoute = (Spinner) findViewById(R.id.spinnerRoute);
				spinnerRoute.setAdapter(dataAdapter);
				spinnerRoute.setOnTouchListener(spinnerOnTouch);
				spinnerRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerRoute.getSelectedItem().toString().equalsIgnoreCase("")){
							routeCode = "";
						}else{
							if(position == 0){
								routeCode ="";
								routeName = "";
							}else {
								// Routes use road_no for both code and name.
								routeCode = myListRoute.get(position - 1).get("road_no");
								routeName = myListRoute.get(position - 1).get("road_no");
							}
							routeIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "cs":
				spinnerCS = (Spinner) findViewById(R.id.spinnerCS);
				spinnerCS.setAdapter(dataAdapter);
				spinnerCS.setOnTouchListener(spinnerOnTouch);
				spinnerCS.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						// Before any data has loaded, the blank entry only clears csCode. Once
						// data exists, it also reopens the dropdown.
						if(spinnerCS.getSelectedItem().toString().equalsIgnoreCase("")){
							csCode = "";
							if(csJSONArray != null){
								spinnerCS.performClick();
							}
						}else{
							// spinnerCSName is moved to the same position, so the code and name
							// shown always belong to the same row.
							if(position == 0){
								csCode = "";
								csnameCode = "";
								spinnerCSName.setSelection(position);
							}else {
								try {
									JSONArray jsonobject = csJSONArray.getJSONArray(position-1);
									csCode = jsonobject.get(0).toString();
									spinnerCSName.setSelection(position);
									csnameCode = jsonobject.get(1).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							csIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "csname":
				spinnerCSName = (Spinner) findViewById(R.id.spinnerCSName);
				spinnerCSName.setAdapter(dataAdapter);
				spinnerCSName.setOnTouchListener(spinnerOnTouch);
				spinnerCSName.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerCSName.getSelectedItem().toString().equalsIgnoreCase("")){
							csnameCode = "";
							if(csJSONArray != null){
								spinnerCSName.performClick();
							}
						}else{
							// Mirrors the CS listener: spinnerCS follows this position so code and
							// name stay paired.
							if(position == 0){
								csnameCode = "";
								csCode = "";
								spinnerCS.setSelection(position);
							}else {
								try {
									JSONArray jsonobject = csJSONArray.getJSONArray(position-1);
									csnameCode = jsonobject.get(1).toString();
									spinnerCS.setSelection(position);
									csCode = jsonobject.get(0).toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							csnameIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "province":
				spinnerProvince = (Spinner) findViewById(R.id.spinnerProvince);
				spinnerProvince.setAdapter(dataAdapter);
				spinnerProvince.setOnTouchListener(spinnerOnTouch);
				spinnerProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerProvince.getSelectedItem().toString().equalsIgnoreCase("")){
							provinceCode = "";
						}else{
							if(position == 0){
								provinceCode ="";
								provinceName = "";
							}else {
								provinceCode = myListProvince.get(position - 1).get("p_code");
								provinceName = myListProvince.get(position - 1).get("p_name_t");
							}
							provinceIndex = position;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "amphur":
				spinnerAmphur = (Spinner) findViewById(R.id.spinnerAmphur);
				spinnerAmphur.setAdapter(dataAdapter);
				spinnerAmphur.setOnTouchListener(spinnerOnTouch);
				spinnerAmphur.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerAmphur.getSelectedItem().toString().equalsIgnoreCase("")){
							amphurCode = "";
						}else{
							if(position == 0){
								amphurCode ="";
								amphurName = "";
							}else {
								amphurCode = myListAmphur.get(position - 1).get("a_code");
								amphurName = myListAmphur.get(position - 1).get("a_name_t");
							}
							amphurIndex = position;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
			case "tumbol":
				spinnerTumbol = (Spinner) findViewById(R.id.spinnerTumbol);
				spinnerTumbol.setAdapter(dataAdapter);
				spinnerTumbol.setOnTouchListener(spinnerOnTouch);
				spinnerTumbol.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if(spinnerTumbol.getSelectedItem().toString().equalsIgnoreCase("")){
							tumbolCode = "";
						}else{
							if(position == 0){
								tumbolCode ="";
								tumbolName = "";
							}else {
								tumbolCode = myListTumbol.get(position - 1).get("t_id");
								tumbolName = myListTumbol.get(position - 1).get("t_name_t");
							}
							tumbolIndex = position;
						}
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
				break;
		}
	}

	/**
	 * Fills a spinner the first time it is touched after a reset. Budget sources and control
	 * sections come from a background request, and the rest come from the local database filtered
	 * by parent codes. A non-null list is not reloaded, so clearSpinner must null it when a parent
	 * changes. After a load, the code and name are taken from the row at the saved index when that
	 * index is at least 1, and cleared otherwise; clearSpinner sets the indexes to 0.
	 */
	public void setDataToSpinner(String spinnerType){
		switch(spinnerType) {
			case "budgetsource":
				if (myListBudget == null) {
					GetJSONBudget task = new GetJSONBudget();
					task.execute();
				}
				break;
			case "division":
				if (myListDivision == null) {
					// Divisions, and districts below them, are also filtered by codes saved under
					// "userInfo" in shared preferences, with "" passed when none is saved.
					SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
					myListDivision = mydb.getDivision(pref.getString("division_code", ""));
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListDivision.size(); l++) {
						list.add(myListDivision.get(l).get("division_name_t"));
					}
					if(divisionIndex >= 1){
						divisionCode = myListDivision.get(divisionIndex).get("division_code");
						divisionName = myListDivision.get(divisionIndex).get("division_name_t");
					}else{
						divisionCode = "";
						divisionName = "";
					}
					ArrayAdapter<String> dataAdapterSTD = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapterSTD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerDivision.setAdapter(dataAdapterSTD);
				}
				break;
			case "district":
				if (myListDistrict == null) {
					SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
					myListDistrict = mydb.getDistrict(divisionCode, pref.getString("district_code", ""));
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListDistrict.size(); l++) {
						list.add(myListDistrict.get(l).get("district_name_t"));
					}
					if(districtIndex >= 1){
						districtCode = myListDistrict.get(districtIndex).get("district_code");
						districtName = myListDistrict.get(districtIndex).get("district_name_t");
					}else{
						districtCode = "";
						districtName = "";
					}
					ArrayAdapter<String> dataAdapterDistrict = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerDistrict.setAdapter(dataAdapterDistrict);
				}
				break;
			case "route":
				if (myListRoute == null) {
					myListRoute = mydb.getRoute(districtCode);
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListRoute.size(); l++) {
						list.add(myListRoute.get(l).get("road_no"));
					}
					if(routeIndex >= 1){
						routeCode = myListRoute.get(routeIndex).get("road_no");
						routeName = myListRoute.get(routeIndex).get("road_no");
					}else{
						routeCode = "";
						routeName = "";
					}

					ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerRoute.setAdapter(dataAdapter);
				}
				break;
			// cs and csname share one request, because both spinners are filled from the same
			// rows.
			case "cs":
				if (myListCS == null) {
					GetJSONCS task = new GetJSONCS();
					task.execute();
				}
				break;
			case "csname":
				if (myListCS == null) {
					GetJSONCS task = new GetJSONCS();
					task.execute();
				}
				break;
			case "province":
				if (myListProvince == null) {
					myListProvince = mydb.getProvince();
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListProvince.size(); l++) {
						list.add(myListProvince.get(l).get("p_name_t"));
					}
					if(provinceIndex >= 1){
						provinceCode = myListProvince.get(provinceIndex).get("p_code");
						provinceName = myListProvince.get(provinceIndex).get("p_name_t");
					}else{
						provinceCode = "";
						provinceName = "";
					}
					ArrayAdapter<String> dataAdapterProvince = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerProvince.setAdapter(dataAdapterProvince);
				}
				break;
			case "amphur":
				if (myListAmphur == null) {
					myListAmphur = mydb.getAmphur(provinceCode);
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListAmphur.size(); l++) {
						list.add(myListAmphur.get(l).get("a_name_t"));
					}
					if(amphurIndex >= 1){
						amphurCode = myListAmphur.get(amphurIndex).get("a_code");
						amphurName = myListAmphur.get(amphurIndex).get("a_name_t");
					}else{
						amphurCode = "";
						amphurName = "";
					}
					ArrayAdapter<String> dataAdapterAmphur = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapterAmphur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerAmphur.setAdapter(dataAdapterAmphur);
				}
				break;
			case "tumbol":
				if (myListTumbol == null) {
					myListTumbol = mydb.getTumbol(provinceCode, amphurCode);
					List<String> list = new ArrayList<String>();
					list.add("");
					for (int l = 0; l < myListTumbol.size(); l++) {
						list.add(myListTumbol.get(l).get("t_name_t"));
					}
					if(tumbolIndex >= 1){
						tumbolCode = myListTumbol.get(tumbolIndex).get("t_id");
						tumbolName = myListTumbol.get(tumbolIndex).get("t_name_t");
					}else{
						tumbolCode = "";
						tumbolName = "";
					}
					ArrayAdapter<String> dataAdapterTumbol = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
					dataAdapterTumbol.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerTumbol.setAdapter(dataAdapterTumbol);
				}
				break;
		}
	}

	/**
	 * Resets spinners to one blank entry, empties their codes, names and indexes, and nulls their
	 * lists so the next touch reloads them. "office" and "area" reset a whole group, including its
	 * top spinner. A spinner's own name resets only the levels below it. One adapter object is
	 * shared by all spinners reset in a call.
	 */
	public void clearSpinner(String spName){
		List<String> list = new ArrayList<String>();
		list.add("");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		switch(spName) {
			case "office":
				spinnerDivision.setAdapter(dataAdapter);
				divisionCode = "";
				divisionName = "";
				divisionIndex = 0;
				myListDivision = null;
				spinnerDistrict.setAdapter(dataAdapter);
				districtCode = "";
				districtName = "";
				districtIndex = 0;
				myListDistrict = null;
				spinnerRoute.setAdapter(dataAdapter);
				routeCode = "";
				routeIndex = 0;
				myListRoute = null;
				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				spinnerCSName.setAdapter(dataAdapter);
				csnameCode = "";
				csIndex = 0;
				csnameIndex = 0;
				myListCS = null;
				break;
			case "area":
				spinnerProvince.setAdapter(dataAdapter);
				provinceCode = "";
				provinceName = "";
				spinnerAmphur.setAdapter(dataAdapter);
				amphurCode = "";
				amphurName = "";
				spinnerTumbol.setAdapter(dataAdapter);
				tumbolCode = "";
				tumbolName = "";
				provinceIndex = 0;
				amphurIndex = 0;
				tumbolIndex = 0;
				myListProvince = null;
				myListAmphur = null;
				myListTumbol = null;
				break;
			case "division":
				spinnerDistrict.setAdapter(dataAdapter);
				districtCode = "";
				districtName = "";
				districtIndex = 0;
				myListDistrict = null;

				spinnerRoute.setAdapter(dataAdapter);
				routeCode = "";
				routeIndex = 0;
				myListRoute = null;

				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				spinnerCSName.setAdapter(dataAdapter);
				csnameCode = "";
				csIndex = 0;
				csnameIndex = 0;
				myListCS = null;

				break;
			case "district":
				spinnerRoute.setAdapter(dataAdapter);
				routeCode = "";
				routeIndex = 0;
				myListRoute = null;
				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				spinnerCSName.setAdapter(dataAdapter);
				csnameCode = "";
				csIndex = 0;
				csnameIndex = 0;
				myListCS = null;
				break;
			case "route":
				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				spinnerCSName.setAdapter(dataAdapter);
				csnameCode = "";
				csIndex = 0;
				csnameIndex = 0;
				myListCS = null;
				break;
			case "province":
				spinnerAmphur.setAdapter(dataAdapter);
				amphurCode = "";
				amphurName = "";
				spinnerTumbol.setAdapter(dataAdapter);
				tumbolCode = "";
				tumbolName = "";
				amphurIndex = 0;
				tumbolIndex = 0;
				myListAmphur = null;
				myListTumbol = null;
				break;
			case "amphur":
				spinnerTumbol.setAdapter(dataAdapter);
				tumbolCode = "";
				tumbolName = "";
				tumbolIndex = 0;
				myListTumbol = null;
				break;
		}

	}

	/**
	 * Shows msg in a dialog with a fixed title and an OK button that only closes it.
	 */
	private void showAlertNotSelect(String msg){
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setMessage(msg).setTitle("แจ้งเตือน").setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		AlertDialog alert = alertDlg.create();
		alert.show();
	}
}
