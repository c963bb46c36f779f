/*
 * Collects a report made of a task code, district, route and control section chosen from spinners,
 * a kilometre range, a note, the device position and up to four camera photos, and either posts it
 * to a web service as a multipart form or stores it through DatabaseHandler. The task-code,
 * district and route lists load lazily from the database on first touch, while control sections
 * and a position-based lookup come from JSON services fetched in AsyncTasks. Each choice lands in
 * shared code, name and index fields that sendData, saveData and the JSON callbacks all read, and
 * fromJSON stops the spinner listeners from overwriting values the lookup filled in. When started
 * with EXTRA_FROM_DB the screen first reloads a stored record, so dataDB must be set in onCreate
 * before the addItemsOnSpinner methods read it. A send reply of "0" stores or updates the report
 * as sent; for a new report any other reply stores it with status "1".
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixdalin.zombies13.PlanNet.Library.GPSTracker;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendPlanActivity extends Activity {
	
	/**
	 * Bound in onCreate; txtEditLat, txtEditLon and txtEditCurrentKM are TextViews that only the
	 * code writes to, while the EditText fields are typed by the user and also prefilled by the
	 * lookups.
	 */
	private TextView txtViewCSName, txtEditLat, txtEditLon, txtEditCurrentKM;
	private EditText txtEditNote, txtEditKMStart, txtEditKMEnd;
	
	/**
	 * Photo slots 1 to 4, each paired with its defaultImgN flag; curImgView tells which slot a
	 * camera result or a Remove action applies to.
	 */
	private ImageView imgView1, imgView2, imgView3, imgView4;	
	/**
	 * One progress dialog shared by every AsyncTask in this class: each task assigns it in
	 * onPreExecute and dismisses it in onPostExecute.
	 */
	private ProgressDialog pd;
	
	/**
	 * strResult holds the trimmed body of the last post, or null when that post failed; for the
	 * code fields an empty string means nothing chosen, which the send button checks.
	 */
	private String strResult, stdCode, stdName, districtCode, districtName, routeCode, routeName, csCode;
	
	int serverResponseCode = 0;	
	/**
	 * Last positions picked in each spinner; they start at 0, so the first lazy load of a list
	 * presets its code from the first row.
	 */
	private int stdIndex, districtIndex, routeIndex, csIndex;
	
	/**
	 * 1 to 4 for the slot tapped last; set before the camera or the option dialog opens, because
	 * both callbacks read it later.
	 */
	private int curImgView;
	/**
	 * True while a slot still shows the default icon; all four true means there is no photo, which
	 * blocks sending, saving and the done icon.
	 */
	private Boolean defaultImg1, defaultImg2, defaultImg3, defaultImg4;
	private GPSTracker mGPS;
	
	private Context context; 
	
	/**
	 * Position sent and stored with the report; 0 until a fix is read, and reset to 0 when every
	 * photo is removed.
	 */
	double mLat, mLon;
	
	private Button btnSend, btnSave;
	private Spinner spinnerSTD, spinnerDistrict, spinnerRoute, spinnerCS;
	/**
	 * True when the screen edits a stored record loaded by id instead of a new report.
	 */
	public Boolean fromDB = false;
	/**
	 * fromJSON is set after the location lookup gives the spinners single-label adapters, so their
	 * listeners keep the codes it wrote; setDataToSpinner clears it. fromUser marks a user-opened
	 * control-section dropdown, and only then does the chosen row overwrite the kilometre fields.
	 */
	private Boolean fromJSON = false,fromUser = false;
	/**
	 * Set once the first photo has taken a position, so later photos neither re-read the GPS nor
	 * repeat the location lookup.
	 */
	private Boolean imgLatLon = false;
	
	private ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
	/**
	 * Rows behind the spinners; null means not loaded yet, and clearSpinner sets the dependent
	 * lists back to null so they reload for a new parent choice.
	 */
	private ArrayList<HashMap<String, String>> myListRoute;
	private ArrayList<HashMap<String, String>> myListDistrict;
	private ArrayList<HashMap<String, String>> myListCS;
	private ArrayList<HashMap<String, String>> myListSTD;
	
	/**
	 * Service for control sections by district and road, service for a lookup by latitude and
	 * longitude, and the multipart upload target.
	 */
	private String getCSURL = "http://api.example/api/gettask.ashx";
	private String getLocation = "http://api.example/api/gettasklatlon.ashx";
	private String postDataURL = "http://api.example/api/postplanmobile.ashx";
	String Strresponse;
	InputStream inputStream;
	/**
	 * Parsed replies; each "task" array holds rows that are JSON arrays themselves, read by column
	 * index.
	 */
	private JSONArray locJSONArray;
	private JSONObject locJSON;
	private JSONArray csJSONArray;
	private JSONObject csJSON;
	DatabaseHandler mydb;
	/**
	 * Stored record and its id as a string; only assigned when the intent asks for stored mode.
	 */
	private jobStdObject dataDB;
	private String idDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_plan);
		context = this;	
		
		// Every slot starts as default; the stored-record branch below clears the flag for each
		// image it loads.
		defaultImg1 = true;
		defaultImg2 = true;
		defaultImg3 = true;
		defaultImg4 = true;
		
	    // Keeps the keyboard hidden when the screen opens, since the first fields are spinners and
	    // photo slots.
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		txtViewCSName = (TextView) findViewById(R.id.txtCSName);  
		
		txtEditNote = (EditText) findViewById(R.id.txtEditNote);
		txtEditKMStart = (EditText) findViewById(R.id.txtEditKMStart);
		txtEditKMEnd = (EditText) findViewById(R.id.txtEditKMEnd);
		txtEditLat = (TextView) findViewById(R.id.txtLat);
		txtEditLon = (TextView) findViewById(R.id.txtLon);
		txtEditCurrentKM = (TextView) findViewById(R.id.txtEditCurrentKM);
		
		imgView1 = (ImageView) findViewById(R.id.imgView1);
		imgView1.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The slot number must be stored before checkDefaultImg, because onActivityResult
				// and the Remove action decide which view to change from curImgView.
				curImgView = 1;
				checkDefaultImg(defaultImg1);
			}
		});
		
		imgView2 = (ImageView) findViewById(R.id.imgView2);
		imgView2.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				curImgView = 2;
				checkDefaultImg(defaultImg2);
			}
		});
		
		imgView3 = (ImageView) findViewById(R.id.imgView3);
		imgView3.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				curImgView = 3;
				checkDefaultImg(defaultImg3);
			}
		});
		
		imgView4 = (ImageView) findViewById(R.id.imgView4);
		imgView4.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				curImgView = 4;
				checkDefaultImg(defaultImg4);
			}
		});
		
		btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Collects labels of missing fields; an empty result means every required field is
				// set. With route and end kilometre missing, for example, it holds those two
				// labels, each after a space.
				String alertStr = "";
				if (stdCode.equalsIgnoreCase("")) alertStr += " รหัสงาน";
				if (districtCode.equalsIgnoreCase("")) alertStr += " แขวง";
				if (routeCode.equalsIgnoreCase("")) alertStr += " สายทาง";
				if (csCode.equalsIgnoreCase("")) alertStr += " ตอนควบคุม";
				if (txtEditKMStart.getText().toString().equalsIgnoreCase("")) alertStr += " กม.เริ่มต้น";
				if (txtEditKMEnd.getText().toString().equalsIgnoreCase("")) alertStr += " กม.สิ้นสุด";				
				
				// Photos are checked first: with none, the message asks for photos plus any
				// missing fields; with at least one, the report is sent only when no field is
				// missing.
				if(defaultImg1&defaultImg2&defaultImg3&defaultImg4){	
					if (alertStr.equalsIgnoreCase("")) {
						showAlertNotSelect("กรุณาถ่ายภาพ");	
					} else {
						showAlertNotSelect("กรุณากรอก" + alertStr + "และถ่ายภาพ");
					}
				} else {					
					if (alertStr.equalsIgnoreCase("")) {
						new AsyncSendData().execute();	
					} else {
						showAlertNotSelect("กรุณา " + alertStr);
					}
				}
			}
		});
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saving needs only one photo, not the fields; it stores the report with status
				// "1", and the result dialog then closes the screen.
				if(defaultImg1&defaultImg2&defaultImg3&defaultImg4){				
					showAlertNotSelect("กรุณาถ่ายภาพ");
				}				
				else {					
					saveData("1");
					showAlertResult("บันทึกข้อมูลสำเร็จ");
				}
				
			}
		});
		
		// The database stays open for the activity's life and is closed in onDestroy; an open
		// failure is rethrown, which ends onCreate.
		mydb = new DatabaseHandler(this);
	    try {
	    	mydb.openDataBase();
	    }catch(SQLException sqle){
	    	throw sqle;
	    }
	    
	    // Stored mode loads the row by id and fills the form before the spinners are built,
	    // because the addItemsOnSpinner methods read dataDB.
	    Bundle extras = getIntent().getExtras();
	    if (extras != null) {
	    	fromDB = extras.getBoolean("EXTRA_FROM_DB");
	    	// The key must match the caller's exactly, including its leading escaped character;
	    	// when the extra is absent getInt gives 0.
	    	idDB = String.valueOf(extras.getInt("\u0e48jobStdId"));
	    	if (fromDB) {
	    		ArrayList<jobStdObject> tmpArr = mydb.getJobStdById(idDB);
	    		// Takes the first row returned; an empty result makes get(0) throw.
	    		dataDB = tmpArr.get(0);
	    		
	    		txtEditNote.setText(dataDB.j_note);
	    		
	    		// A stored record cannot be saved again from this screen, only sent.
	    		btnSave.setVisibility(View.INVISIBLE);
	    		
	    		txtEditLat.setText("Lat: " + dataDB.j_lat);
	    		txtEditLon.setText("Lon: " + dataDB.j_lon);
	    		txtEditKMStart.setText(dataDB.j_km_start);
	    		txtEditKMEnd.setText(dataDB.j_km_end);
	    		
	    		// Status "0" is what a successful send stores, so such a record opens with sending
	    		// hidden as well.
	    		if (dataDB.j_status.equalsIgnoreCase("0")) {
	    			btnSend.setVisibility(View.INVISIBLE);
	    		}
	    		
	    		byte[] imageAsBytes;
				Bitmap bmp;
	    		
	    		// A stored image of exactly 3714 bytes is not decoded and its slot keeps the
	    		// default icon and flag; an image of any other length is shown and counts as a
	    		// photo.
	    		if (dataDB.j_file1.length != 3714) {
		    		imageAsBytes = dataDB.j_file1;
					bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);  						
					imgView1.setImageBitmap(bmp);  
					
					defaultImg1 = false;
	    		}
	    		
	    		if (dataDB.j_file2.length != 3714) {
		    		imageAsBytes = dataDB.j_file2;
					bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);  						
					imgView2.setImageBitmap(bmp);  
					
					defaultImg2 = false;
	    		}
	    		
	    		if (dataDB.j_file3.length != 3714) {
		    		imageAsBytes = dataDB.j_file3;
					bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);  						
					imgView3.setImageBitmap(bmp);  
					
					defaultImg3 = false;
	    		}
	    		
	    		if (dataDB.j_file4.length != 3714) {
		    		imageAsBytes = dataDB.j_file4;
					bmp = BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);  						
					imgView4.setImageBitmap(bmp);  
					
					defaultImg4 = false;
	    		}
	    	}
	    }
	    
		// Initial position when a fix is available; otherwise mLat and mLon stay 0 until a photo
		// is taken.
		mGPS = new GPSTracker(this);        
        if (mGPS.canGetLocation()){
        	mLat = mGPS.getLatitude();
        	mLon = mGPS.getLongitude();    	    	      
	    }	    	           
        
        setupActionBar();
        
		// Each call binds its spinner and listener; in stored mode it fills the list from the
		// stored record, otherwise it shows a single blank entry that loads the real list on first
		// touch.
		addItemsOnSpinnerSTD();
		addItemsOnSpinnerDistrict();
        addItemsOnSpinnerRoute();
        addItemsOnSpinnerCS();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilds the custom action bar each time the screen comes to the front.
		setupActionBar();    	
	}

	@Override
	protected void onDestroy() {
		// Releases the handle opened in onCreate.
		mydb.close();
		super.onDestroy();
	}
	
	/**
	 * Stores the current form as a new row with the given status, "0" after a successful send and
	 * "1" otherwise, stamped with the local time; all four slots are stored as JPEG bytes,
	 * including those still showing the default icon.
	 */
	public void saveData(String status) {
		String sendDate = "";
		try {
			SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
			Calendar calendar = Calendar.getInstance();
			// Fields are not zero-padded and the year is the calendar year plus 543; 9:03:07 on
			// day 5 of month index 0 is written as 5/1/, then the shifted year, then 9:3:7.
			sendDate = calendar.get(Calendar.DAY_OF_MONTH) + "/"+ (calendar.get(Calendar.MONTH) +1) +"/"+ (calendar.get(Calendar.YEAR) + 543) + " "+ calendar.get(Calendar.HOUR_OF_DAY) + ":"+ calendar.get(Calendar.MINUTE) + ":"+ calendar.get(Calendar.SECOND); 
		}catch (Exception e) 
		{
		    e.printStackTrace();
		}
		mydb.addJobStd(sendDate, districtCode, districtName, routeCode, routeName, csCode, txtViewCSName.getText().toString(), txtEditKMStart.getText().toString(), txtEditKMEnd.getText().toString(), stdCode, stdName, txtEditNote.getText().toString(), String.valueOf(mLat), String.valueOf(mLon), getImageViewAsByteArray(imgView1),getImageViewAsByteArray(imgView2),getImageViewAsByteArray(imgView3),getImageViewAsByteArray(imgView4), status);
	}
	
	/**
	 * Re-encodes whatever bitmap the view shows as JPEG at quality 90; the cast needs the drawable
	 * to be a BitmapDrawable, which holds for the default icon and for captured bitmaps.
	 */
	public static byte[] getImageViewAsByteArray(ImageView imageView) {
	    BitmapDrawable bitmapDrawable = ((BitmapDrawable)imageView.getDrawable());
	    Bitmap bitmap = bitmapDrawable .getBitmap();
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    bitmap.compress(CompressFormat.JPEG, 90, outputStream);

	    return outputStream.toByteArray();
	}	
	
	/**
	 * An empty slot goes straight to the camera; a filled slot first offers Retake, Remove or
	 * Cancel. The capture comes back in onActivityResult under TAKE_PICTURE.
	 */
	public void checkDefaultImg(Boolean isDefault) {
		if(isDefault) {
			Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(intent, TAKE_PICTURE);
		} else {	
			final AlertDialog alertDialog = new AlertDialog.Builder(SendPlanActivity.this).create();			 
			 alertDialog.setTitle("Dialog");
	         alertDialog.setMessage("Please select Option.");	         	
	         alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Retake", new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int id) {
	        		 Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					 startActivityForResult(intent, TAKE_PICTURE); 
	        	 }
	         });
	         alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Remove", new DialogInterface.OnClickListener() {
	        	 public void onClick(DialogInterface dialog, int id) {
	        		 // Remove puts the default icon and flag back on the slot tapped last.
	        		 switch (curImgView) {
		        		case 1:
		        			imgView1.setImageResource(R.drawable.icon_library);
		        			defaultImg1 = true;
		        		break;
		        		case 2:
		        			imgView2.setImageResource(R.drawable.icon_library);
		        			defaultImg2 = true;
		        		break;
		        		case 3:
		        			imgView3.setImageResource(R.drawable.icon_library);
		        			defaultImg3 = true;
		        		break;
		        		case 4:
		        			imgView4.setImageResource(R.drawable.icon_library);
		        			defaultImg4 = true;
		        		break;
	        		 }
	        		 
	        		 // Once the last photo is removed the position is dropped, so the next capture
	        		 // reads a new fix and runs the location lookup again.
	        		 if(defaultImg1&defaultImg2&defaultImg3&defaultImg4){
	        			 imgLatLon = false;
		        		 mLat = 0;
		        		 mLon = 0;
		        		 txtEditLat.setText("Lat: ");
		        		 txtEditLon.setText("Lon: "); 
		        	 }
	        		 	
	        	 }
	         });
	         
	         alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Cancel", new DialogInterface.OnClickListener() {			


				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.cancel();
				}
			});
	        alertDialog.show();   
		}
	}
	
	/**
	 * Request code for camera captures; the only code onActivityResult acts on.
	 */
	private static final int TAKE_PICTURE = 1;	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
    { 
        super.onActivityResult(requestCode, resultCode, data);  
        switch (requestCode) { 
        	case TAKE_PICTURE: 
        		if (resultCode == Activity.RESULT_OK) { 
        			// Without an output file the camera returns a small bitmap in the "data"
        			// extra, and that bitmap is what is shown, stored and uploaded.
        			Bitmap capturedImage = (Bitmap) data.getExtras().get("data"); 
        			        			
        			switch (curImgView) {
	        			case 1:
	        				imgView1.setImageBitmap(capturedImage);
	        				defaultImg1 = false;
	        			break;
	        			case 2:
	        				imgView2.setImageBitmap(capturedImage);
	        				defaultImg2 = false;
	        			break;
	        			case 3:
	        				imgView3.setImageBitmap(capturedImage);
	        				defaultImg3 = false;
	        			break;
	        			case 4:
	        				imgView4.setImageBitmap(capturedImage);
	        				defaultImg4 = false;
	        			break;
        			}
//check if location is already has then don't send json again
        			if(imgLatLon == false) {
		        		// Only the first photo reads the fix and shows it, then asks the lookup to
		        		// fill district, route and control section; without a network a message is
		        		// shown instead, and imgLatLon stays set either way.
		        		mLat = mGPS.getLatitude();
		                mLon = mGPS.getLongitude(); 
		        		txtEditLat.setText("Lat: "+ mLat);
		        		txtEditLon.setText("Lon: "+ mLon);
		        		
		        		imgLatLon = true;
		        		if (isNetworkAvailable()) {
			        		GetLocation task = new GetLocation();
			        		task.execute();
		        		} else {
		        			showAlertNotSelect("\u0e44\u0e21\u0e48\u0e2a\u0e32\u0e21\u0e32\u0e23\u0e16\u0e40\u0e0a\u0e37\u0e48\u0e2d\u0e21\u0e15\u0e48\u0e2d\u0e40\u0e04\u0e23\u0e37\u0e48\u0e2d\u0e07\u0e41\u0e21\u0e48\u0e02\u0e48\u0e32\u0e22\u0e44\u0e14\u0e49");
		        		}
	        		}
        		}
        }
    }
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}
	
	/**
	 * Loads spinner data on finger-up, before the dropdown opens. Returning true consumes the
	 * touch so the dropdown stays shut, used when the parent choice is missing or the control
	 * sections have not arrived yet; returning false lets it open.
	 */
	private OnTouchListener spinnerOnTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
            	switch ( v.getId() ) {
	            	case R.id.spinnerSTD:
	            		setDataToSpinner("std");	
	            	break;
	            	case R.id.spinnerDistrict:
	            		// Touching district loads its list if needed and always clears route and
	            		// control section, since both depend on the district.
	            		setDataToSpinner("district");
	            		clearSpinner("district");
	            	break;
	            	case R.id.spinnerRoute:
	            		// A route list needs a chosen district, because it is queried by
	            		// districtCode.
	            		if (districtCode == "") {
	            			showAlertNotSelect("กรุณาเลือกแขวง");
	            			return true;
	            		} else {
	            			setDataToSpinner("route");
	            			clearSpinner("route");
	            		}
	            	break;
	            	case R.id.spinnerCS:	            		
	            		// Control sections are queried by route, so a route must be chosen first.
	            		if (routeCode == "") {
	            			showAlertNotSelect("กรุณาเลือกสายทาง");
	            			return true;
	            		} else {
	            			// Marks a user-driven open so the chosen section also fills the
	            			// kilometre fields.
	            			fromUser = true;
	            			setDataToSpinner("cs");
	            			// On the first touch the fetch is still running, so the dropdown stays
	            			// shut until mapCSData fills it and the next touch opens it.
	            			if (csJSONArray == null) return true;
	            		}
	            	break;
            	}               
            }
            return false;
        }
    };
	
	/**
	 * Builds a list only while its field is still null, so repeat touches reuse it; clearing
	 * fromJSON lets the listeners index the freshly loaded lists again.
	 */
	public void setDataToSpinner(String spinnerType) {		
		fromJSON = false;
		switch (spinnerType) {
		case "std":
			if (myListSTD == null){
				myListSTD = mydb.getStdTask();
			    List<String> list = new ArrayList<String>();					   
			    
			    for(int l=0;l<myListSTD.size();l++){
			        list.add(myListSTD.get(l).get("std_code")+"-"+myListSTD.get(l).get("description_th"));
			    }
			    
			    // The remembered index starts at 0, so a first load presets the first row's code
			    // and name before any selection event arrives.
			    if (stdIndex >= 0) {
		    		stdCode = myListSTD.get(stdIndex).get("std_code");
		    		stdName = myListSTD.get(stdIndex).get("description_th");
			    }
			    
			    ArrayAdapter<String> dataAdapterSTD = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			    dataAdapterSTD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerSTD.setAdapter(dataAdapterSTD);
			}
		break;
		case "district":
			if (myListDistrict == null) {
				// Districts are filtered by the division and district codes stored in the userInfo
				// preferences; missing keys pass empty strings.
				SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
				String group_id = pref.getString("division_code", "");
				String district_id = pref.getString("district_code", "");
				
				myListDistrict = mydb.getDistrict(group_id,district_id);
			    List<String> list = new ArrayList<String>();
			    
			    for(int l=0;l<myListDistrict.size();l++){
			        list.add(myListDistrict.get(l).get("district_name_t"));
			    }
			    
			    if (districtIndex >= 0) {
		    		districtCode = myListDistrict.get(districtIndex).get("district_code");
		    		districtName = myListDistrict.get(districtIndex).get("district_name_t");
			    }
			    
			    ArrayAdapter<String> dataAdapterDistrict = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			    dataAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerDistrict.setAdapter(dataAdapterDistrict);
			}
		break;
		
		case "route":
			if (myListRoute == null) {
			    // Routes are read for the current districtCode, which is why clearSpinner drops
			    // this list whenever the district changes.
			    myListRoute = mydb.getRoute(districtCode);
			    List<String> list = new ArrayList<String>();			   
			    
			    for(int l=0;l<myListRoute.size();l++){			        
			        list.add(myListRoute.get(l).get("road_no"));
			    }
			    
			    if (routeIndex >= 0) {
			    	routeCode = myListRoute.get(routeIndex).get("road_no");
			    	// Route code and route name both hold the road number.
			    	routeName = myListRoute.get(routeIndex).get("road_no");
			    }
			    
			    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
			    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			    spinnerRoute.setAdapter(dataAdapter);
			}
		break;
		
		case "cs":
			if(myListCS==null) {
				// Control sections come from the web service; GetJSONTask applies them through
				// mapCSData once the request returns.
				GetJSONTask task = new GetJSONTask();
				task.execute();
			}	
		break;
		}
	}
	
	/**
	 * Replaces dependent spinners with one blank entry and resets their codes, indices and cached
	 * lists: "district" clears route and control section, "route" clears only the control section,
	 * and both empty the section name and kilometre fields.
	 */
	public void clearSpinner(String spName) {
		List<String> list = new ArrayList<String>();
		list.add("");
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		switch (spName) {
			case "district":
				spinnerRoute.setAdapter(dataAdapter);
				routeCode = "";
				routeName = "";
				// Back to 0 so the next load presets the first route.
				routeIndex = 0;
				myListRoute = null;
				
				
				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				txtViewCSName.setText("");
				txtEditKMStart.setText("");
				txtEditKMEnd.setText("");
				csIndex = 0;
				myListCS = null;
			break;
			
			case "route":
				spinnerCS.setAdapter(dataAdapter);
				csCode = "";
				txtViewCSName.setText("");
				txtEditKMStart.setText("");
				txtEditKMEnd.setText("");
				csIndex = 0;
				myListCS = null;
			break;			
		}
	}
	
	/**
	 * Binds the task-code spinner. In stored mode with a task code it loads the full list and
	 * selects the stored label; otherwise it shows one blank entry and the list loads on touch.
	 */
	public void addItemsOnSpinnerSTD() {
		spinnerSTD = (Spinner) findViewById(R.id.spinnerSTD);
		List<String> list = new ArrayList<String>();
	   
			   
	    if ((fromDB) && (!dataDB.j_std.equalsIgnoreCase(""))) {
		    myListSTD = mydb.getStdTask();
		    
		    for(int l=0;l<myListSTD.size();l++){		        
		        list.add(myListSTD.get(l).get("std_code")+"-"+myListSTD.get(l).get("description_th"));
		    }
	    } else {
	    	list.add("");
	    }
	    ArrayAdapter<String> dataAdapterSTD = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapterSTD.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerSTD.setAdapter(dataAdapterSTD);
	    spinnerSTD.setOnTouchListener(spinnerOnTouch);
		spinnerSTD.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The blank entry clears the code; otherwise the position indexes myListSTD, which
            	// lines up with the adapter because both come from the same rows in the same
            	// order.
            	if (spinnerSTD.getSelectedItem().toString().equalsIgnoreCase("")) {
            		stdCode = "";
            		stdName = "";
            	} else {
            		stdCode = myListSTD.get(position).get("std_code");
            		stdName = myListSTD.get(position).get("description_th");
            		stdIndex = position;            		
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
	    
	    if ((fromDB)&&(!dataDB.j_std.equalsIgnoreCase(""))) {
	    	// Looks up the label built the same way as the list entries, code then a hyphen then
	    	// name.
	    	int spinnerPosition = dataAdapterSTD.getPosition(dataDB.j_std + "-"+dataDB.j_std_name);
	    	spinnerSTD.setSelection(spinnerPosition);
		}
	}
	
	
	public void addItemsOnSpinnerDistrict() {
		spinnerDistrict = (Spinner) findViewById(R.id.spinnerDistrict);
		List<String> list = new ArrayList<String>();
	   
		// Stored mode loads the district list with the same preference filter as the lazy load and
		// selects the stored district by its name.
		if ((fromDB)&&(!dataDB.j_district.equalsIgnoreCase(""))){
			SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
			String group_id = pref.getString("division_code", "");
			String district_id = pref.getString("district_code", "");
			
			myListDistrict = mydb.getDistrict(group_id,district_id);
		    
		    for(int l=0;l<myListDistrict.size();l++){
		        list.add(myListDistrict.get(l).get("district_name_t"));
		    }
		} else {
			list.add("");
		}
	    ArrayAdapter<String> dataAdapterDistrict = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerDistrict.setAdapter(dataAdapterDistrict);
	    spinnerDistrict.setOnTouchListener(spinnerOnTouch);
		spinnerDistrict.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	// The blank entry clears only the code; while fromJSON is set the adapter holds
            	// the lookup's single label, so the position would not match myListDistrict and
            	// the codes set by GetLocation are kept.
            	if (spinnerDistrict.getSelectedItem().toString().equalsIgnoreCase("")) {
            		districtCode = "";
            	} else if(!fromJSON) {
            		districtCode = myListDistrict.get(position).get("district_code");
            		districtName = myListDistrict.get(position).get("district_name_t");
            		districtIndex = position;
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
	    if ((fromDB)&&(!dataDB.j_district.equalsIgnoreCase(""))) {
	    	int spinnerPosition = dataAdapterDistrict.getPosition(dataDB.j_district_name);
	    	spinnerDistrict.setSelection(spinnerPosition);
		}	
	}
	
	public void addItemsOnSpinnerRoute() {
		spinnerRoute = (Spinner) findViewById(R.id.spinnerRoute);
		List<String> list = new ArrayList<String>();	   
			   
		if ((fromDB)&&(!dataDB.j_route.equalsIgnoreCase(""))) {
		    // Stored mode reads routes of the stored district and presets routeCode from
		    // routeIndex, still 0 here, so the first route holds until the listener fires for the
		    // stored route selected below.
		    myListRoute = mydb.getRoute(dataDB.j_district);
		    	
		    for(int l=0;l<myListRoute.size();l++){				        
		        list.add(myListRoute.get(l).get("road_no"));
		    }
		    	
		    if (routeIndex >= 0) {
		    	routeCode = myListRoute.get(routeIndex).get("road_no");
		    	routeName = myListRoute.get(routeIndex).get("road_no");
		    }
		} else {
	    	list.add("");
	    }
	    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerRoute.setAdapter(dataAdapter);
	    spinnerRoute.setOnTouchListener(spinnerOnTouch);
	    spinnerRoute.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	if (spinnerRoute.getSelectedItem().toString().equalsIgnoreCase("")) {
            		routeCode = "";
            	} else if(!fromJSON) {
            		routeCode = myListRoute.get(position).get("road_no");
            		routeName = myListRoute.get(position).get("road_no");
            		routeIndex = position;
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
		if ((fromDB)&&(!dataDB.j_route.equalsIgnoreCase(""))) {
	    	int spinnerPosition = dataAdapter.getPosition(dataDB.j_route);
	    	spinnerRoute.setSelection(spinnerPosition);
		}		
	}
	
	/**
	 * Starts with one blank entry; real rows come from the web service through GetJSONTask, right
	 * away in stored mode with a control section, otherwise on first touch.
	 */
	public void addItemsOnSpinnerCS() {
		spinnerCS = (Spinner) findViewById(R.id.spinnerCS);
		List<String> list = new ArrayList<String>();	   
		list.add("");		
			   
		ArrayAdapter<String> dataAdapterCS = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapterCS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerCS.setAdapter(dataAdapterCS);
	    spinnerCS.setOnTouchListener(spinnerOnTouch);
	    spinnerCS.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
            	if (spinnerCS.getSelectedItem().toString().equalsIgnoreCase("")) {
            		csCode = "";
            	} else if(!fromJSON) {
					try {						
						// Rows are read by column: 0 section code, 1 section name, 2 and 3 start
						// and end kilometres; mapCSData builds the adapter in the same row order,
						// so the position indexes both.
						csCode = csJSONArray.getJSONArray(position).get(0).toString().trim();
						txtViewCSName.setText(csJSONArray.getJSONArray(position).get(1).toString().trim());
						// Kilometres change only after a user-opened dropdown and the flag then
						// resets, so selecting the stored section in stored mode keeps the stored
						// kilometres.
						if (fromUser) {
							txtEditKMStart.setText(csJSONArray.getJSONArray(position).get(2).toString().trim());
							txtEditKMEnd.setText(csJSONArray.getJSONArray(position).get(3).toString().trim());	
							fromUser = false;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					csIndex = position;
            	}
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
	    
	    if ((fromDB)&&(!dataDB.j_cs.equalsIgnoreCase(""))) {
	    	GetJSONTask task = new GetJSONTask();
			task.execute();	
		}
	}
	
	/**
	 * Fills the control-section spinner with column 0 of each row and presets csCode from the
	 * first row; a row that fails to parse is logged and left out of the list.
	 */
	public void mapCSData() {			
		List<String> list = new ArrayList<String>();
		
		for(int l=0;l<csJSONArray.length();l++){
		    try {
		    	JSONArray jsonobject = csJSONArray.getJSONArray(l);			    	
		    	list.add(jsonobject.get(0).toString().trim());
		    	if(l == 0) csCode = jsonobject.get(0).toString().trim();			    	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> dataAdapterCS = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapterCS.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    spinnerCS.setAdapter(dataAdapterCS);
	    
	    // In stored mode selects the entry equal to the stored section code.
	    if ((fromDB)&&(!dataDB.j_cs_name.equalsIgnoreCase(""))) {
	    	int spinnerPosition = dataAdapterCS.getPosition(dataDB.j_cs);
	    	spinnerCS.setSelection(spinnerPosition);
		}
	}
	
    /**
     * Replaces the standard bar with a custom layout holding a title, a close icon that finishes
     * the screen and a done icon that reruns the location lookup once at least one photo exists.
     */
    public void setupActionBar() {
                ActionBar actionBar = getActionBar();
                actionBar.setDisplayShowHomeEnabled(false); 
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


                LayoutInflater inflator = getLayoutInflater();
                LinearLayout v = (LinearLayout) inflator.inflate(
                   R.layout.custom_actionbar_right_menu, null);
                                
                TextView txtLeftMenuTitle = (TextView) v.findViewById(R.id.actionbar_titleview);    

				txtLeftMenuTitle.setText("รายงานสภาพสายทาง");

                ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                        ActionBar.LayoutParams.MATCH_PARENT,
                        ActionBar.LayoutParams.MATCH_PARENT,
                        Gravity.LEFT);
                ImageView drawerImageView = (ImageView) v.findViewById(R.id.drawer_imageview);
                drawerImageView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						finish();						
					}
				});
                ImageView drawerImageViewCheck = (ImageView) v.findViewById(R.id.drawer_imageview_done);
                drawerImageViewCheck.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(defaultImg1&defaultImg2&defaultImg3&defaultImg4){
							showAlertNotSelect("กรุณาถ่ายภาพ");
						} else {
							 // Unlike the capture path, this starts the lookup without checking
							 // the network first.
							 GetLocation task = new GetLocation();
					         task.execute();
						}
					}
				});

                actionBar.setCustomView(v,params);
                actionBar.setDisplayHomeAsUpEnabled(false);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;

	    // Up navigation goes through NavUtils to the parent declared for this activity; other
	    // items fall to the default handling.
	    if (item.getItemId() == android.R.id.home) {
	      NavUtils.navigateUpFromSameTask(this);
	      result = true;
	    } else {
	      result = super.onOptionsItemSelected(item);
	    }

	    return result;
	  }

	/**
	 * Posts the report off the main thread, then maps the server's reply to a message and a
	 * database write.
	 */
	private class AsyncSendData extends AsyncTask<Void, Void, Void>{

        @Override
        protected void onPreExecute(){
            pd = ProgressDialog.show(context, "กำลังส่งข้อมูล", "Processing");
        }

        @Override
        protected Void doInBackground(Void... params) {
        	sendData();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pd.dismiss();
            // a failed request leaves strResult null
            switch (strResult == null ? "" : strResult) {
				case "0":
					showAlertResult("บันทึกข้อมูลสำเร็จ");
					if (!fromDB) {
						saveData("0");	
					}  else {
						mydb.updateJobStd(idDB);
					}
				break;
				// Codes "1" to "4" and "99" each have their own message; a new report is then kept
				// with status "1", while a stored record stays as it was.
				case "1":
					showAlertResult("ข้อมูลผู้ใช้ไม่ถูกต้อง");
					if (!fromDB) {
						saveData("1");	
					}
				break;
				case "2":
					showAlertResult("แขวงการทางไม่ถูกต้อง");
					if (!fromDB) {
						saveData("1");	
					}
				break;
				case "3":
					showAlertResult("ข้อมูลสายทางไม่สอดคล้องกับระบบ");
					if (!fromDB) {
						saveData("1");	
					}
				break;
				case "4":
					showAlertResult("รหัสงานไม่สอดคล้องกับระบบ");
					if (!fromDB) {
						saveData("1");	
					}
				break;
				case "99":
					showAlertResult("โปรแกรม Error");
					if (!fromDB) {
						saveData("1");	
					}
				break;
				default: // no answer: kept on the phone as unsent
					showAlertResult("ส่งข้อมูลไม่สำเร็จ");
					if (!fromDB) {
						saveData("1");
					}
					break;
            }         
        }
    } // end AsyncSendData

/**
 * Runs on the background thread and stores the reply in strResult, which onPostExecute reads once
 * the task finishes.
 */
private void sendData() {
		
		try {			
			strResult = runHttpPost(postDataURL);
		} catch (UnsupportedEncodingException e) {			
			e.printStackTrace();
		}
		 catch (IOException e) {			
			e.printStackTrace();
		}
	}

	/**
	 * Writes a multipart/form-data body by hand: the opening boundary, twelve text parts, one file
	 * part for each filled photo slot, then the closing boundary. Returns the trimmed response
	 * body, or null when any step throws, because the catch swallows every exception.
	 */
	public String runHttpPost(String strUrl) throws IOException {
	    URL url = new URL(strUrl);
	    String lineEnd = "\r\n"; 
	    String result = null;
	    
	    try 
	    {
	    	String twoHyphens = "--";
        	// Every part is followed by two hyphens, the boundary and CRLF, and the body ends with
        	// the boundary wrapped in two hyphens on both sides; the boundary must not occur
        	// inside any part.
        	String boundary =  "***5870145CT**";  
        	
	    	HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
	        
	        httpCon.setRequestMethod("POST");	        
	        httpCon.setDoInput(true); 
	        httpCon.setDoOutput(true); 
	        httpCon.setUseCaches(false); 
	        httpCon.setRequestProperty("Connection", "Keep-Alive");
	        httpCon.setRequestProperty("Content-Type", "multipart/form-data;boundary="+boundary);
	        
	        DataOutputStream dos = new DataOutputStream(httpCon.getOutputStream()); 
            dos.writeBytes(twoHyphens + boundary + lineEnd); 
	    	
	        // params and values are parallel arrays, so entry i of each forms one part; a new
	        // field must be added to both at the same index.
	        String[] params = new String[] { 	                
	                "username",
	                "date",	                
	                "std_id",
	                "type_std",
	                "route_id",
	                "cs_id",
	                "km_start",
	                "km_end",	            
	                "district_code",
	                "note",
	                "lat",
	                "lon"
	            };
	        
	        SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
	        Calendar calendar = Calendar.getInstance();
	        String sendDate = calendar.get(Calendar.DAY_OF_MONTH) + "/"+ (calendar.get(Calendar.MONTH) +1) +"/"+ (calendar.get(Calendar.YEAR) + 543) + " " + calendar.get(Calendar.HOUR_OF_DAY) + ":"+ calendar.get(Calendar.MINUTE) + ":"+ calendar.get(Calendar.SECOND); 
	        
	        // The username comes from the userInfo preferences, type_std is always "1", and a "+"
	        // in the kilometre text becomes ".", so 12+500 is sent as 12.500.
	        String[] values = new String[] { 
	        		pref.getString("username", "").toString(),
	                sendDate.toString(),	                
	                stdCode,
	                "1",
	                routeCode,
	                csCode,
	                txtEditKMStart.getText().toString().replace("+", "."),
	                txtEditKMEnd.getText().toString().replace("+", "."),	
	                districtCode,
	                txtEditNote.getText().toString(),
	                String.valueOf(mLat),
	                String.valueOf(mLon)
	            };
	        
	        for (int i = 0; i < params.length; i++) //to add all the string values 
	        {
	            dos.writeBytes("Content-Disposition: form-data; name=\"" + params[i] + "\"" + lineEnd);             
	            dos.writeBytes(lineEnd);
	            // Values go out as UTF-8 bytes so non-ASCII text survives, while headers go
	            // through writeBytes, which keeps only the low byte of each char, so names must
	            // stay ASCII.
	            dos.write(values[i].getBytes("UTF-8"));
	            dos.writeBytes(lineEnd); 
	            dos.writeBytes(twoHyphens + boundary + lineEnd); 
	        }
	        
	        // Only a slot holding a photo gets a part, re-encoded as JPEG at quality 90 from the
	        // displayed bitmap, under the field name and filename given in its header.
	        if (!defaultImg1) {
		        Bitmap bitmap = ((BitmapDrawable)imgView1.getDrawable()).getBitmap();
		        
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmap.compress(CompressFormat.JPEG, 90, stream);
		        byte[] imageInByte = stream.toByteArray();
		        
		        ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imageInByte); 
		
	            dos.writeBytes("Content-Disposition: form-data; name=\"file_pic1\";filename=" + "\"" + "pic1.jpg" + "\"" + lineEnd);             
	            dos.writeBytes(lineEnd);
	            int bytesAvailable = fileInputStream.available(); 
	
	            // Copies in chunks of at most 1024 bytes: a 2500-byte image goes out as 1024, 1024
	            // and 452, then the buffer size drops to 0, read returns 0 and the loop ends.
	            int maxBufferSize = 1024; 
	            int bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	
	            byte[] buffer = new byte[bufferSize]; 
	            
	            // read file and write it into form... 
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
	            
	            while (bytesRead > 0) 
	            { 
	                dos.write(buffer, 0, bufferSize); 
	                bytesAvailable = fileInputStream.available(); 
	                bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	                bytesRead = fileInputStream.read(buffer, 0, bufferSize);    
	            } 
	            dos.writeBytes(lineEnd); 
	            dos.writeBytes(twoHyphens + boundary + lineEnd); 
	            fileInputStream.close(); 
	      
	            dos.flush(); 
            }
	        
	        // Same part layout as slot 1, under the field file_pic2.
	        if (!defaultImg2) {
		        Bitmap bitmap = ((BitmapDrawable)imgView2.getDrawable()).getBitmap();
		        
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmap.compress(CompressFormat.JPEG, 90, stream);
		        byte[] imageInByte = stream.toByteArray();		        
								
				ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imageInByte); 
								
	            dos.writeBytes("Content-Disposition: form-data; name=\"file_pic2\";filename=" + "\"" + "pic2.jpg" + "\"" + lineEnd);             
	            dos.writeBytes(lineEnd);  
	            
	            int bytesAvailable = fileInputStream.available(); 
	
	            int maxBufferSize = 1024; 
	            int bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	
	            byte[] buffer = new byte[bufferSize]; 
	
	            // read file and write it into form...
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
	            
	            while (bytesRead > 0) 
	            { 
	                dos.write(buffer, 0, bufferSize); 
	                bytesAvailable = fileInputStream.available(); 
	                bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	                bytesRead = fileInputStream.read(buffer, 0, bufferSize);    
	            } 
	            dos.writeBytes(lineEnd); 
	            dos.writeBytes(twoHyphens + boundary + lineEnd);
	            fileInputStream.close(); 
	      
	            dos.flush(); 
            }
	        
	        // Same layout again, under the field file_pic3.
	        if (!defaultImg3) {
		        Bitmap bitmap = ((BitmapDrawable)imgView3.getDrawable()).getBitmap();
		        
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmap.compress(CompressFormat.JPEG, 90, stream);
		        byte[] imageInByte = stream.toByteArray();		        
								
				ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imageInByte); 
								
	            dos.writeBytes("Content-Disposition: form-data; name=\"file_pic3\";filename=" + "\"" + "pic3.png" + "\"" + lineEnd);             
	            dos.writeBytes(lineEnd); 
	            
	            int bytesAvailable = fileInputStream.available(); 
	
	            int maxBufferSize = 1024; 
	            int bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	
	            byte[] buffer = new byte[bufferSize]; 
	
	            // read file and write it into form... 
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
	            
	            while (bytesRead > 0) 
	            { 
	                dos.write(buffer, 0, bufferSize); 
	                bytesAvailable = fileInputStream.available(); 
	                bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	                bytesRead = fileInputStream.read(buffer, 0, bufferSize);    
	            } 
	            dos.writeBytes(lineEnd); 
	            dos.writeBytes(twoHyphens + boundary + lineEnd);
	            fileInputStream.close(); 
	      
	            dos.flush(); 
            }
	        
	        // Same layout again, under the field file_pic4.
	        if (!defaultImg4) {
		        Bitmap bitmap = ((BitmapDrawable)imgView4.getDrawable()).getBitmap();
		        
		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        bitmap.compress(CompressFormat.JPEG, 90, stream);
		        byte[] imageInByte = stream.toByteArray();		        
								
				ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imageInByte); 
								
	            dos.writeBytes("Content-Disposition: form-data; name=\"file_pic4\";filename=" + "\"" + "pic4.png" + "\"" + lineEnd);             
	            dos.writeBytes(lineEnd); 
	            
	            int bytesAvailable = fileInputStream.available(); 
	
	            int maxBufferSize = 1024; 
	            int bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	
	            byte[] buffer = new byte[bufferSize]; 
	
	            // read file and write it into form... 
	            int bytesRead = fileInputStream.read(buffer, 0, bufferSize); 
	            
	            while (bytesRead > 0) 
	            { 
	                dos.write(buffer, 0, bufferSize); 
	                bytesAvailable = fileInputStream.available(); 
	                bufferSize = Math.min(bytesAvailable, maxBufferSize); 
	                bytesRead = fileInputStream.read(buffer, 0, bufferSize);    
	            } 
	            dos.writeBytes(lineEnd); 
	            dos.writeBytes(twoHyphens + boundary + lineEnd);
	            fileInputStream.close(); 
	      
	            dos.flush(); 
            }
	        
            // Closing boundary; the server treats the body as complete only after it.
            dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
            
            dos.flush();
            dos.close();           
	        
	        // Reading the response completes the request; each byte is cast to a char, so only
	        // single-byte replies such as the numeric codes arrive intact.
	        InputStream responseStream = httpCon.getInputStream();
	        StringBuffer response = new StringBuffer();
	        int ch;
	        while((ch = responseStream.read()) != -1) {
	            response.append((char) ch);
	        }

	        responseStream.close();
	        httpCon.disconnect();
	        // Trimmed so a reply like "0" followed by a line break still matches the case labels
	        // in onPostExecute.
	        result = response.toString().trim();
	    } 
	    catch (Exception e) {
	    }	  
	    
	    return result;
	}
	
	/**
	 * Builds a GET URL for the mode and returns the body, or an empty string when anything fails;
	 * an empty string then fails JSON parsing in the caller, which only logs it.
	 */
	private String getJSONData(String mode) {
        String strResut = "";
        try {
        	URL url = null;
        	switch (mode) {
		        case "cs":
		        	// Stored mode queries by the stored district and route name; for a report
		        	// saved here the route name equals the road number, since routeName is set
		        	// from road_no.
		        	if (fromDB) {
		        		url = new URL(getCSURL
				                  + "?district_code="+dataDB.j_district
				                  + "&road_no="+dataDB.j_route_name);
		        	} else {
			        	url = new URL(getCSURL
						                  + "?district_code="+districtCode
						                  + "&road_no="+routeCode);
		        	}
		        break;
		        
		        case "location":
		        	// Coordinates use Java's default double text, and are 0 when no fix has been
		        	// read.
		        	url = new URL(getLocation
				                  + "?lat="+mLat
				                  + "&lon="+mLon);
		        break;
        	}	       
               
            // getInputStream throws for error statuses, which lands in the catch and yields the
            // empty result.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            strResut = readStream(con.getInputStream());
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return strResut;
    }
	
	/**
	 * Reads line by line, appending a newline after each, and always closes the reader; on a read
	 * error it returns whatever was read so far.
	 */
	private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
 
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return sb.toString();
 
    }
	
	// AsyncTask to load JSON
    private class GetLocation extends AsyncTask<String, Void, String> {

        /**
         * Fetches tasks near the current position and fills the form from the first row of the
         * reply's "task" array.
         */
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(context, "กำลังโหลด", "");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getJSONData("location");
        }

        @Override
        protected void onPostExecute(String jsonString) {
        	pd.dismiss();
        	// Set before the spinners get single-label adapters, so their listeners keep the codes
        	// written below.
        	fromJSON = true;
			try {				
				locJSON = new JSONObject(jsonString);
				locJSONArray  = locJSON.getJSONArray("task");			
	    		
	    		// Columns of that row: 13 district name, 3 district code, 0 road number, 1 section
	    		// code, 2 section name, 10 and 11 start and end kilometres, 9 current kilometre.
	    		// An empty array or a missing column throws JSONException and leaves the remaining
	    		// fields untouched.
	    		setSpinnerJSON("district", locJSONArray.getJSONArray(0).get(13).toString().trim());
	    		districtCode = locJSONArray.getJSONArray(0).get(3).toString().trim();
	    		districtName = locJSONArray.getJSONArray(0).get(13).toString().trim();
	    		
	    		setSpinnerJSON("route", locJSONArray.getJSONArray(0).get(0).toString().trim());
	    		routeCode = locJSONArray.getJSONArray(0).get(0).toString().trim();
	    		routeName = locJSONArray.getJSONArray(0).get(0).toString().trim();
	    		
	    		setSpinnerJSON("cs", locJSONArray.getJSONArray(0).get(1).toString().trim());
	    		csCode = locJSONArray.getJSONArray(0).get(1).toString().trim();
	    		
	    		txtViewCSName.setText(locJSONArray.getJSONArray(0).get(2).toString().trim());
	    		txtEditKMStart.setText(locJSONArray.getJSONArray(0).get(10).toString().trim());
	    		txtEditKMEnd.setText(locJSONArray.getJSONArray(0).get(11).toString().trim());
	    		txtEditCurrentKM.setText("ตำแหน่ง กม. ปัจจุบัน: "+locJSONArray.getJSONArray(0).get(9).toString().trim());
			} catch (JSONException e) {				
				e.printStackTrace();
			}
        	
        }
    }
	
	private class GetJSONTask extends AsyncTask<String, Void, String> {

        /**
         * Loads control sections for the chosen or stored district and road and hands them to
         * mapCSData; a parse failure leaves csJSONArray unchanged.
         */
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(context, "กำลังโหลด", "");
        }

        @Override
        protected String doInBackground(String... urls) {
            return getJSONData("cs");
        }

        @Override
        protected void onPostExecute(String jsonString) {
        	pd.dismiss();
			try {
				csJSON = new JSONObject(jsonString);
				csJSONArray  = csJSON.getJSONArray("task");
				mapCSData();
			} catch (JSONException e) {				
				e.printStackTrace();
			}
        }
    }
	
	/**
	 * Shows one label in the named spinner without touching its list field, so a later touch that
	 * finds the list null reloads it and clears fromJSON.
	 */
	private void setSpinnerJSON(String sp, String label) {
		List<String> list = new ArrayList<String>();
		list.add(label);
		
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, list);
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		switch (sp) {
			 case "district":
				 spinnerDistrict.setAdapter(dataAdapter); 
			 break;
			 
			 case "route":
				spinnerRoute.setAdapter(dataAdapter); 
			 break;
			 
			 case "cs":
				spinnerCS.setAdapter(dataAdapter); 
			 break;
		}		
	}
	
	/**
	 * True only when an active network exists and reports itself connected; it does not test
	 * whether the services answer.
	 */
	private boolean isNetworkAvailable() {
	    ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	/**
	 * Offers to open the system settings screen; that screen's result uses request code 0, which
	 * onActivityResult does not act on.
	 */
	private void showAlertNoNet() {

		android.support.v7.app.AlertDialog.Builder alertDlg = new android.support.v7.app.AlertDialog.Builder(this);
		alertDlg.setMessage("กรุณาเปิด")
				.setTitle("แจ้งการใช้งาน").setCancelable(false)
				.setPositiveButton("เข้าตั้งค่า เปิดเน็ท",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent gpsOptionIntent = new Intent(
										android.provider.Settings.ACTION_SETTINGS);
								startActivityForResult(gpsOptionIntent, 0);
							}

						});
		alertDlg.setNegativeButton("ปิด",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		android.support.v7.app.AlertDialog alert = alertDlg.create();
		alert.show();		
	}
	
	/**
	 * Plain notice whose OK button only closes the dialog and leaves the form as it is.
	 */
	private void showAlertNotSelect(String msg) {
		AlertDialog.Builder alertDlg  = new AlertDialog.Builder(this);
		alertDlg.setMessage(msg)
			.setTitle("แจ้งเตือน")
			.setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// if this button is clicked, just close
					// the dialog box and do nothing
									
				}					
			});
		AlertDialog alert = alertDlg.create();
		alert.show();
	}
	
	/**
	 * Cannot be dismissed by back or outside taps; its OK button closes the dialog and finishes
	 * the activity, so each send or save outcome ends the screen.
	 */
	private void showAlertResult(String rstxt) {
		AlertDialog.Builder alertDlg  = new AlertDialog.Builder(this);
		alertDlg.setMessage(rstxt)
			.setCancelable(false);
		alertDlg.setNegativeButton("OK", new DialogInterface.OnClickListener() {					
         	public void onClick(DialogInterface dialog,   int which) {
	                // cancel the dialog box
	                dialog.cancel();
	                finish();
         		}
			});
		AlertDialog alert = alertDlg.create();
		alert.show();
	}
}
