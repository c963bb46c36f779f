/*
 * Signs a user in. The login button first checks for an active network, then runs an AsyncTask
 * whose background step posts the trimmed username and password as a URL-encoded form to a fixed
 * server address and parses the XML reply. When the reply's status is "1", it writes the user's
 * codes and a display label into the "userInfo" preferences. The background step records the
 * outcome in the login field, which onPostExecute reads on the UI thread to either finish the
 * activity or show an error toast. The local database opened in onCreate supplies district or
 * division names and is closed in onDestroy.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixdalin.zombies13.PlanNet.Library.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LoginActivity extends Activity  {
	private Context context;
	private EditText mUserView, mPasswordView;
	/**
	 * Outcome of the latest attempt, null until sendData first runs; sendData sets it on the
	 * worker thread and onPostExecute reads it, which AsyncTask orders after doInBackground.
	 */
	private  Boolean login;
	DatabaseHandler mydb ;
	private final String TAG = "internet";
	static final String KEY_ITEM = "User"; // parent node
	static final String KEY_USERNAME = "userid";
	static final String KEY_STATUS  = "status";
	static final String KEY_DIVISION = "division_code";
	static final String KEY_DISTRICT = "district_code";
	static final String KEY_OFFICE = "office_id";
	
	/**
	 * One map per User element of the last reply; only the first map decides the login and has its
	 * values saved.
	 */
	private ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_login);
	        this.context = this;
	        // Set up the login form.
	        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			
	        //Open Database
	 		mydb = new DatabaseHandler(this);
	 		try {
	 			mydb.openDataBase();
	 	 	}catch(SQLException sqle){
	 	 		throw sqle;
	 	 	}
	 		
	 		
	        mUserView = (EditText) findViewById(R.id.txtUsername);
	        mPasswordView = (EditText) findViewById(R.id.txtPassword);
	        
	        Button mEmailSignInButton = (Button) findViewById(R.id.btn_login);
	        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	            	// Without an active connection no task is started and the settings dialog is
	            	// shown instead; each click with a connection starts a fresh AsyncURL.
	            	if (isNetworkAvailable()) {  
	            		new AsyncURL().execute();
	                }else{
	                	showAlertNoNet(); // can't connect to the network
	                }    
	            }

				
	        });
	        

	    }
	 
	 @Override
	 protected void onDestroy() {
		 mydb.close();
		 super.onDestroy();
	 }
	 
	 private void sendData() {
		 
		 	// Both values are trimmed and escaped with Uri.encode before being joined as
		 	// user=...&password=..., so an & or = typed into either field stays inside its own
		 	// value.
		 	String URL = "http://login-host.example/api/getuser.ashx";
		 	// the credentials go in the request body, not in the URL
		 	String form = "user="+ Uri.encode(mUserView.getText().toString().trim()) +"&password="+ Uri.encode(mPasswordView.getText().toString().trim());
		 	
		 	XMLParser parser = new XMLParser();
	        String xml = parser.getXmlFromUrl(URL, form); // getting XML from URL
	        Document doc = parser.getDomElement(xml); // getting DOM element       
	        if (doc == null) { // no reply, or not XML: the login failed
	        	login = false;
	        	return;
	        }
	        // getElementsByTagName searches the whole document, so User elements at any depth are
	        // collected in document order.
	        NodeList nl = doc.getElementsByTagName(KEY_ITEM);
	        
	        // drop results of any earlier attempt
	        menuItems.clear();
			// looping through all item nodes <item>
	        for (int i = 0; i < nl.getLength(); i++) {
	        	HashMap<String, String> map = new HashMap<String, String>();
	            // Each User element becomes one map of its status and three codes; the saved
	            // username comes from the text field, not from the reply.
	            Element e = (Element) nl.item(i);
	            // adding each child node to HashMap key => value 
	            map.put(KEY_STATUS, parser.getValue(e, KEY_STATUS));
	            map.put(KEY_DIVISION, parser.getValue(e, KEY_DIVISION));
	            map.put(KEY_DISTRICT, parser.getValue(e, KEY_DISTRICT));
	            map.put(KEY_OFFICE, parser.getValue(e, KEY_OFFICE));
	        	
	            // adding HashList to ArrayList
	            menuItems.add(map);
	        }
	        
	        // Only the first record counts: success needs at least one User element and a status
	        // equal to "1", letter case ignored, while an empty list or any other status leaves
	        // login false.
	        if(!menuItems.isEmpty() && menuItems.get(0).get(KEY_STATUS).equalsIgnoreCase("1")){
	        	//save id for logged in user
	    		SharedPreferences pref;
	    		pref = getSharedPreferences("userInfo", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = pref.edit();
	    		editor.putString("username", mUserView.getText().toString().trim()); 
	    		editor.putString("division_code", menuItems.get(0).get(KEY_DIVISION)); 
	    		editor.putString("district_code", menuItems.get(0).get(KEY_DISTRICT)); 
	    		editor.putString("office_id", menuItems.get(0).get(KEY_OFFICE));
	    		// user_type, shown in MainMenuActivity's action bar, depends on the codes: a
	    		// district code other than "0" looks up that district within the division,
	    		// otherwise a division code other than "0" looks up the division, otherwise a
	    		// fixed label is stored. For example, division "3" with district "0" stores the
	    		// division_name_t of the first row that getDivision("3") returns.
	    		if(!"0".equals(menuItems.get(0).get(KEY_DISTRICT))){ // is district user, Use district name from db
	    			editor.putString("user_type", mydb.getDistrict(menuItems.get(0).get(KEY_DIVISION), menuItems.get(0).get(KEY_DISTRICT)).get(0).get("district_name_t")); 
	    		}else{ // use division name from db
	    			if(!"0".equals(menuItems.get(0).get(KEY_DIVISION))){
	    				editor.putString("user_type", mydb.getDivision(menuItems.get(0).get(KEY_DIVISION)).get(0).get("division_name_t"));
	    			}else{
	    				editor.putString("user_type", "ส่วนกลาง"); 
	    			}
	    		}
	    		// commit writes synchronously, so the values are stored before onPostExecute
	    		// finishes this activity and MainMenuActivity reads them.
	    		editor.commit();
	    		
	    		//check login status
	        	login = true;
	        }else{
	        	login = false;
	        }

	    }
	 
	 /**
	  * Runs sendData off the UI thread, with a progress dialog opened before it and closed after
	  * it.
	  */
	 private class AsyncURL extends AsyncTask<Void,Void,Void>
	    {          

	        /** progress dialog to show user that the login is processing. */
	        ProgressDialog pd;

	        @Override
	        protected void onPreExecute()
	        {
	            
	            // The three-argument show creates a dialog the user cannot cancel, so it stays up
	            // until onPostExecute dismisses it.
	            pd = ProgressDialog.show(context, "กำลังโหลด", "ตรวจสอบสิทธิ");
	        }


	        @Override
	        protected Void doInBackground(Void... params)
	        {
	            sendData();
	            return null;
	        }



	        @Override
	        protected void onPostExecute(Void result)
	        {
	            pd.dismiss();
	            
	            // On success, finish returns control to the activity that started this one, such
	            // as MainMenuActivity, whose onActivityResult checks the saved username.
	            if(login){
	            	finish();
	            }else{
	            	Toast.makeText(getApplicationContext(), "ชื่อผู้ใช้งานหรือรหัสผ่านผิด", Toast.LENGTH_LONG).show();
	            }
	            
	        }
	    }
	 
	 
	 /**
	  * Offers two choices and does not let Back close the dialog: open the system Settings screen,
	  * or close the dialog and stay on the login form.
	  */
	 private void showAlertNoNet()
		{
		AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
		alertDlg.setMessage("กรุณาเปิด").setTitle("แจ้งการใช้งาน").setCancelable(false)
	    .setPositiveButton("เข้าตั้งค่า เปิดเน็ท",
	      new DialogInterface.OnClickListener() {
	          public void onClick(DialogInterface dialog, int id) {
	            // open the system settings
	        	  Intent gpsOptionIntent = new Intent( android.provider.Settings.ACTION_SETTINGS);
	        	  startActivityForResult(gpsOptionIntent,0);
	        } 
	     });
		alertDlg.setNegativeButton("ปิด", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int id) {
	        		dialog.cancel();
	        }
	    });	 
		// create alert dialog
		AlertDialog alert = alertDlg.create();
		// show it
		alert.show();
		}
	
	
	// ******** METHOD
	
		public InputStream connectHttp(String strUrl) throws IOException {
			// Sends a GET with a 6-second connect timeout and a 10-second read timeout and returns
			// the body stream only for HTTP 200. Any other status, or an exception while
			// connecting, yields null, so callers must check for it. A malformed URL throws from
			// new URL, which sits outside the try.
			InputStream inStream = null;
		    URL url = new URL(strUrl);
		    try {
		        HttpURLConnection httpCon = (HttpURLConnection) url.openConnection();
		        httpCon.setRequestMethod("GET");
		        httpCon.setConnectTimeout(6000);
		        httpCon.setReadTimeout(10000);
		        // Starts the query
		        httpCon.connect();
		        int response = httpCon.getResponseCode();
		        Log.d(TAG, "The response is: " + response);
		        if (response == HttpURLConnection.HTTP_OK) { 
		    		inStream = httpCon.getInputStream();
		        }
		    }catch (Exception e) {
					e.printStackTrace();
		    }
		    return inStream;
		} 
		
		public String convertToString(InputStream stream, int len)
				throws IOException, UnsupportedEncodingException {
			// Decodes the stream as UTF-8 with one read call into a buffer of len chars; the
			// returned string always has exactly len chars.
			Reader reader = null;
			reader = new InputStreamReader(stream, "UTF-8");
			char[] buffer = new char[len];
			reader.read(buffer);
			return new String(buffer);
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A touch that no view consumes reaches this method and closes the soft keyboard for
			// the focused field; returning true marks the event as handled.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), 0);
			return true;
		}
		
		private boolean isNetworkAvailable() {
		    ConnectivityManager connectivityManager 
		          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		    // getActiveNetworkInfo returns null when no network is active, so the result is true
		    // only for an existing, connected network.
		    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
		}

}
