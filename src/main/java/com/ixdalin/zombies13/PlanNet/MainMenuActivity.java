/*
 * Shows the main menu once a user is signed in. onCreate prepares and opens the local database
 * and, when the saved username in the "userInfo" preferences is empty, starts LoginActivity with
 * request code 0. onActivityResult closes the menu if the username is still empty after that
 * screen returns, and logout clears the preferences and reuses the same request. The action bar
 * title shows the saved user_type and is rebuilt in onResume, so it picks up values written by a
 * new login. The remaining methods each open another screen.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;

public class MainMenuActivity extends Activity {
	
	private DatabaseHandler mydb ;
	private Button btnPlan;
	private Button btnSavePlan;
	private Button btnMap;
	private Button btnExclusive;
	private Button btnLogout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_menu);
		
		mydb = new DatabaseHandler(this);
 		// createDataBase must run before openDataBase; its IOException is rethrown as an Error,
 		// which ends the app instead of showing a menu without data.
 		try {
  	 		mydb.createDataBase();
 		}catch(IOException ioe){
  	 		throw new Error("Unable to create database");
 		}
 		try {
 			mydb.openDataBase();
 	 	}catch(SQLException sqle){
 	 		throw sqle;
 	 	}
 		
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		//Action bar setup
		setupActionBar();
		
		//Check shared preference is not empty
		SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
		String username = pref.getString("username", "");
		// LoginActivity writes the username only after a successful login, so an empty value here
		// means nobody is signed in.
		if (username.equalsIgnoreCase("")){
			Intent wmIntent = new Intent(getApplicationContext(), LoginActivity.class);
			startActivityForResult(wmIntent, 0);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// back from the login screen with nobody logged in: the menu closes too
		if (getSharedPreferences("userInfo", MODE_PRIVATE).getString("username", "").equalsIgnoreCase("")) {
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		mydb.close();
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		//Action bar setup
		setupActionBar();
	}
	
	/**
	 * Inflates a fresh custom view on each call and replaces the previous one, so repeated calls
	 * from onCreate and onResume leave a single title view; an unset user_type gives an empty
	 * title.
	 */
	public void setupActionBar(){
		SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
		//Action bar setup
		ActionBar actionBar	= getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		//generate custom action view
		LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.custom_actionbar_main_menu, null);
		TextView actionBarTitleview = (TextView) actionBarLayout.findViewById(R.id.actionbar_titleview);
		actionBarTitleview.setText(pref.getString("user_type", ""));
		//attach custom action view into the action bar
		ActionBar.LayoutParams params = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, // Width
			    ActionBar.LayoutParams.MATCH_PARENT, // Height
			    Gravity.CENTER);
		actionBar.setCustomView(actionBarLayout, params);
		// Disable the Up button   
		actionBar.setDisplayHomeAsUpEnabled(false);
	}
	
	public void goSendPlan(View view){
		Intent SendPlan = new Intent(this, SendPlanActivity.class);
		startActivity(SendPlan);
	}
	
	public void goSavePlan(View view){
		Intent SavePlan = new Intent(this, SavePlanActivity.class);
		startActivity(SavePlan);
	}
	
	public void goMap(View view){
		Intent Map = new Intent(this, MapsOptionMenuActivity.class);
		startActivity(Map);
	}
	
	public void goExclusive(View view){
		Intent Exclusive = new Intent(this, GraphActivity.class);
		startActivity(Exclusive);
	}
	
	public void goLogout(View view){
		//clear saved login data
    	SharedPreferences pref = getSharedPreferences("userInfo", MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Values are set to "" instead of being removed, which matches the "" default used when
		// reading, so both count as logged out.
		editor.putString("username", ""); 
		editor.putString("user_type", ""); 
		editor.putString("division_code", ""); 
		editor.putString("district_code", ""); 
		editor.putString("office_id", ""); 
		editor.commit();
    	Intent wmIntent = new Intent(getApplicationContext(), LoginActivity.class);
		startActivityForResult(wmIntent, 0);
	}
	

}
