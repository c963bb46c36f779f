/*
 * Shows one plan or project record on a detail screen. onCreate picks a layout from the dataType
 * extra, splits the '#'-joined data extra into fourteen fields and writes each one into its label,
 * reformatting kilometre posts, the budget and the two contract dates along the way. The label
 * fields are shared so that other methods can overwrite them. A background thread posting to
 * runOnUiThread, or an AsyncTask, fetches JSON for a plan id and puts the first value of the first
 * row into every label. setupActionBar installs a custom bar whose image closes the screen.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The theme must provide an action bar, because setupActionBar calls methods on getActionBar()
 * without a null check.
 */
public class DetailActivity extends Activity {
    
    private Context context;
    
    /**
     * These are looked up once in onCreate. Both layouts must define every one of these ids,
     * because a missing id leaves the field null and the later setText throws.
     */
    private TextView lbYear, lbRoute, lbCS, lbCSName, lbKMStart, lbKMEnd, lbStdTask, lbBudget, lbPayment, lbProgress;
    private TextView lbContractNo, lbContractStart, lbContractEnd, lbContractor;
    /**
     * Holds the intent's data extra with each "null" turned into a single space, so an empty field
     * reads as " " in the checks below.
     */
    private String data = null;
    private String std_id = null;
    /**
     * Shown in GetJSONTask.onPreExecute and hidden in onPostExecute, and both of those run on the
     * main thread.
     */
    private ProgressDialog pd;
    /**
     * The plan id is appended directly after plan_id= with no encoding.
     */
    private String urlGetPlanDetail = "http://highway-data.example/api/getplandetail.ashx?plan_id=";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
       
        // getExtras() and both keys must be present, since a missing data or dataType value throws
        // NullPointerException on the next lines.
        Bundle b = getIntent().getExtras();
        // The text null is replaced wherever it occurs, even inside a longer value. Absent fields
        // therefore arrive as one space and are tested against " " below.
        data = b.getString("data").replace("null", " "); //get all data
        String dataType = b.get("dataType").toString();
        
        // Any dataType other than plan, in any letter case, gets the project layout.
        // setContentView must run before the findViewById calls below.
        if(dataType.equalsIgnoreCase("plan")) 
        { setContentView(R.layout.activity_detail_plan); }
        else {setContentView(R.layout.activity_detail_project);}
        
        // At least fourteen parts are needed because indices 0 to 13 are read, and fewer throws
        // ArrayIndexOutOfBoundsException. split also drops trailing empty parts, so an empty last
        // field shortens the array.
        String[] arrString = data.split("#");
        
        setupActionBar();
        
        lbYear = (TextView) findViewById(R.id.lbYear);
        lbRoute = (TextView) findViewById(R.id.lbRoute);
        lbCS = (TextView) findViewById(R.id.lbCS);
        lbCSName = (TextView) findViewById(R.id.lbCSName);
        lbKMStart = (TextView) findViewById(R.id.lbKMStart);
        lbKMEnd = (TextView) findViewById(R.id.lbKMEnd);
        lbStdTask = (TextView) findViewById(R.id.lbStdTask);
        lbBudget = (TextView) findViewById(R.id.lbBudget);
        lbContractNo = (TextView) findViewById(R.id.lbContractNo);
        lbContractStart = (TextView) findViewById(R.id.lbContractStart);
        lbContractEnd = (TextView) findViewById(R.id.lbContractEnd);
        lbContractor = (TextView) findViewById(R.id.lbContractor);
        lbProgress = (TextView) findViewById(R.id.lbProgress);
        lbPayment = (TextView) findViewById(R.id.lbPayment);

        // Only formats the date. The 543-year shift is applied to the Calendar before formatting,
        // so the printed year is already shifted.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String tmp;
        
        // Year, route and control section are written unchecked, so a placeholder space shows as a
        // blank.
        lbYear.setText(arrString[0].toString());
        lbRoute.setText(arrString[1].toString());
        lbCS.setText(arrString[2].toString());
       
        
        // A placeholder space is shown as a dash instead of a blank.
        if(arrString[3].toString().equalsIgnoreCase(" ")) {
            lbCSName.setText("-");
        }
        else {
        	lbCSName.setText(arrString[3].toString());
        }
        
        // Kilometre posts are shown as km+metres. For example, 12.5 splits into 12 and 5, then 5
        // is padded to 5000 and cut to 500, giving 12+500, and 3.14159 gives 3+141. A value
        // without a dot gets +000 unless it already has a +, so 7 gives 7+000 while 7+250 stays as
        // it is.
        if(!arrString[4].toString().equalsIgnoreCase(" ")) {
        	String [] tempKMStart = arrString[4].toString().split("\\.");
        	if(tempKMStart.length==1) {
        		if(arrString[4].toString().contains("+"))
        		{
        			lbKMStart.setText(arrString[4].toString());
        		}
        		else
        		{
        			lbKMStart.setText(arrString[4].toString()+"+000");
        		}
        	}
        	else {
        		String str = (tempKMStart[1] + "000").toString(); // a fraction of a km: .5 is 500 m
        		// Padding with three zeros first means substring(0, 3) never runs past the end,
        		// even for a single digit. Digits beyond the third are cut off, not rounded.
        		tempKMStart[1] = str.substring(0, 3);
        		lbKMStart.setText(tempKMStart[0]+"+"+tempKMStart[1]);
        	}
        }
        
        if(!arrString[5].toString().equalsIgnoreCase(" ")) {
        	String [] tempKMEnd = arrString[5].toString().split("\\.");
        	if(tempKMEnd.length==1) {
        		// Applies the start-post rule in one expression: 40 becomes 40+000, and 40+125
        		// stays unchanged.
        		lbKMEnd.setText(arrString[5].toString()+(arrString[5].toString().contains("+") ? "" : "+000"));
        	}
        	else {
        		// For example, 40.25 pads to 25000, keeps 250 and shows 40+250.
        		String str = (tempKMEnd[1] + "000").toString();
        		tempKMEnd[1] = str.substring(0, 3);
        		lbKMEnd.setText(tempKMEnd[0]+"+"+tempKMEnd[1]);
        	}
        }
        
        lbStdTask.setText(arrString[6].toString());
        
        // %,d groups digits with the default locale's separator, so 1500000 becomes 1,500,000
        // where that separator is a comma.
        if(!arrString[7].toString().equalsIgnoreCase(" ")) {
            try {
                lbBudget.setText(String.format("%,d",
                        Long.parseLong(arrString[7].toString())));
            } catch (NumberFormatException e) {
                lbBudget.setText(arrString[7].toString()); // not a whole number: shown as given
            }
        }
        
        if(!arrString[8].toString().equalsIgnoreCase(" ")) {
            lbContractNo.setText(arrString[8].toString());
        }
        
        // The date arrives as /Date(millis)/, and substring(6, length-2) drops the six leading and
        // two trailing characters to leave the millisecond count for parseLong. A value in any
        // other shape throws here and ends onCreate.
        if(!arrString[9].toString().equalsIgnoreCase(" ")) {
            Calendar calendar = Calendar.getInstance();
            tmp = arrString[9].toString().substring(6, arrString[9].toString().length()-2);
            calendar.setTimeInMillis(Long.parseLong(tmp));
            // Adds 543 to the year in the default time zone, so a contract year of 2014 is
            // displayed as 2557.
            calendar.add(Calendar.YEAR, +543);
            
            lbContractStart.setText(dateFormat.format(calendar.getTime()));
        }
        
        // Uses the same unwrapping and year shift as the start date.
        if(!arrString[10].toString().equalsIgnoreCase(" ")) {
            Calendar calendar = Calendar.getInstance();
            tmp = arrString[10].toString().substring(6, arrString[10].toString().length()-2);
            calendar.setTimeInMillis(Long.parseLong(tmp));
            calendar.add(Calendar.YEAR, +543);
            
            lbContractEnd.setText(dateFormat.format(calendar.getTime()));
        }
        
        
        
        // For these last three fields, a placeholder leaves the layout's own text in place.
        if(!arrString[11].toString().equalsIgnoreCase(" ")) lbContractor.setText(arrString[11].toString());
        
        if(!arrString[12].toString().equalsIgnoreCase(" ")) lbProgress.setText(arrString[12].toString());
        
        if(!arrString[13].toString().equalsIgnoreCase(" ")) lbPayment.setText(arrString[13].toString());
        
    }
    
    @Override public void onResume() {
        super.onResume();
    }
    
    /**
     * The fetch runs on a new thread because Android refuses network access on the main thread. An
     * IOException from it is only logged.
     */
    private void setupData() {
        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    retrieveAndAddCities();
                } catch (IOException e) {
                    Log.e("LOG_TAG", "Cannot retrive cities", e);
                }
            }
        });
        thread.start();
    }

    /**
     * Reads the whole response in 1024-character chunks and disconnects in finally whether or not
     * reading succeeded. Any IOException is rethrown with a message, and parsing is posted to the
     * main thread only after a complete read.
     */
    protected void retrieveAndAddCities() throws IOException {
        HttpURLConnection conn = null;
        final StringBuilder json = new StringBuilder(); //String to contain all information that retrieve from Service
        try {
            // Connect to the web service
            URL url = new URL(urlGetPlanDetail+std_id); //get from STD_ID
            conn = (HttpURLConnection) url.openConnection();
            // The reader uses the platform default charset, not one taken from the response
            // headers.
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Read all data into json string
            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                json.append(buff, 0, read);
            }
        } catch (IOException e) {
            throw new IOException("Error connecting to service", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        
        // All your JSON parsing and UI logic must run on the main thread
        runOnUiThread(new Runnable() {
         
            // A JSONException from a malformed or empty body is swallowed here, leaving the labels
            // as onCreate set them.
            @Override public void run() {
                try {
                    createMarkersFromJson(json.toString());
                } catch (JSONException e) {
                }
            }
        });
    }
    
    /**
     * Expects an object whose task value is an array of arrays, and writes element 0 of row 0 into
     * all fourteen labels. It touches views, so it must run on the main thread. A missing key or
     * an empty array throws JSONException.
     */
    void createMarkersFromJson(String json) throws JSONException {
        // Take the first row of the "task" array
        final JSONObject jsonObject = new JSONObject(json);
        final JSONArray jsonArray = jsonObject.getJSONArray("task");
        final JSONArray stdtaskObj = jsonArray.getJSONArray(0);
        
        lbYear.setText(stdtaskObj.get(0).toString());
        lbRoute.setText(stdtaskObj.get(0).toString());
        lbCS.setText(stdtaskObj.get(0).toString());
        lbCSName.setText(stdtaskObj.get(0).toString());
        lbKMStart.setText(stdtaskObj.get(0).toString());
        lbKMEnd.setText(stdtaskObj.get(0).toString());
        lbStdTask.setText(stdtaskObj.get(0).toString());
        lbBudget.setText(stdtaskObj.get(0).toString());
        lbContractNo.setText(stdtaskObj.get(0).toString());
        lbContractStart.setText(stdtaskObj.get(0).toString());
        lbContractEnd.setText(stdtaskObj.get(0).toString());
        lbContractor.setText(stdtaskObj.get(0).toString());
        lbProgress.setText(stdtaskObj.get(0).toString());
        lbPayment.setText(stdtaskObj.get(0).toString());

    }
    
    /**
     * The dialog opens before the request, the request runs off the main thread through
     * getJSONData, and the result is parsed afterwards. The url arguments are ignored because
     * getJSONData builds its own address.
     */
    private class GetJSONTask extends AsyncTask<String, Void, String> {
        
        @Override protected void onPreExecute() {
            pd = ProgressDialog.show(context, "กำลังโหลด", "");
        }
        
        @Override protected String doInBackground(String... urls) {
              return getJSONData();
        }
            
        @Override protected void onPostExecute(String strResult){
            // The dialog is hidden before parsing so it closes even when the body is bad. An empty
            // string from a failed fetch throws JSONException, which only prints its stack trace.
            pd.hide();

            try {
                
                final JSONObject jsonObject = new JSONObject(strResult);
                final JSONArray jsonArray = jsonObject.getJSONArray("task");
                final JSONArray stdtaskObj = jsonArray.getJSONArray(0);
                
                lbYear.setText(stdtaskObj.get(0).toString());
                lbRoute.setText(stdtaskObj.get(0).toString());
                lbCS.setText(stdtaskObj.get(0).toString());
                lbCSName.setText(stdtaskObj.get(0).toString());
                lbKMStart.setText(stdtaskObj.get(0).toString());
                lbKMEnd.setText(stdtaskObj.get(0).toString());
                lbStdTask.setText(stdtaskObj.get(0).toString());
                lbBudget.setText(stdtaskObj.get(0).toString());
                lbContractNo.setText(stdtaskObj.get(0).toString());
                lbContractStart.setText(stdtaskObj.get(0).toString());
                lbContractEnd.setText(stdtaskObj.get(0).toString());
                lbContractor.setText(stdtaskObj.get(0).toString());
                lbProgress.setText(stdtaskObj.get(0).toString());
                lbPayment.setText(stdtaskObj.get(0).toString());
            }
            catch (JSONException e) { e.printStackTrace(); }
        }
    }
    
    /**
     * Any failure, including a bad URL or an HTTP error status, is printed and returns the empty
     * string, so callers get "" rather than an exception.
     */
    private String getJSONData() {
        String strResut = "";
            try {
                URL url = new URL(urlGetPlanDetail + std_id);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                strResut = readStream(con.getInputStream());
            } catch (Exception e) { e.printStackTrace(); }
        
        return strResut;
    }
    
    /**
     * Appends a newline after every line, so a non-empty result ends with one. The reader, and
     * with it the stream, is closed in finally.
     */
    private String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));

            String line = "";
            while ((line = reader.readLine()) != null) { sb.append(line + "\n"); }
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
    
    /**
     * Replaces the standard bar with an inflated custom layout, and setting only
     * DISPLAY_SHOW_CUSTOM hides the title and home icon. The layout is inflated without a parent,
     * so its size and left gravity come from the params passed to setCustomView.
     */
    public void setupActionBar() {
        
        final ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        

        
        LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_actionbar_back_menu, null);

        ((TextView) actionBarLayout.findViewById(R.id.actionbar_titleview))
        .setText("รายละเอียด");
        
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
          ActionBar.LayoutParams.MATCH_PARENT, 
          ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);

        ImageView drawerImageView = (ImageView) actionBarLayout.findViewById(R.id.drawer_imageview);
        // The image in the custom bar acts as a back button: finish() closes this screen and
        // returns to the one below.
        drawerImageView.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        finish();
                    }
                }
        );
        
        
        ab.setCustomView(actionBarLayout, params);
        ab.setDisplayHomeAsUpEnabled(false);
    }

}
