/*
 * Lists report titles fetched as JSON and opens the chosen report in GraphWebActivity. onCreate
 * sets up the view and action bar, then starts GetJSONTask. The task opens a progress dialog and
 * downloads the report list off the main thread. onPostExecute then fills list with each row's
 * trimmed first value, and setupAdapter binds that list to the ListView. graphJSONArray keeps the
 * parsed rows so that a tap can map a list position back to its row and pass that row's second
 * value on.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphActivity extends Activity {
    
    private Context context;
    private ListView graphListView;
    private String graphURL = "http://highway-data.example/api/getreport.ashx";
    private JSONObject graphJSON;
    /**
     * Parsed Report rows, kept after loading so that item clicks can read the row at the clicked
     * position.
     */
    private JSONArray graphJSONArray;
    
    /**
     * Backs the adapter built in setupAdapter and is filled in onPostExecute.
     */
    private List<String> list = new ArrayList<String>();
    ProgressDialog pd;
    
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_graph);
        
        context = this;
        graphListView = (ListView) findViewById(R.id.graphList);
        
        setupActionBar();
        
      // Each creation of the activity starts a new fetch of the report list.
      GetJSONTask t = new GetJSONTask();
      t.execute(graphURL);
    }
    
    @Override protected void onResume() 
    {
        super.onResume();
    }
    
    /**
     * Returns the whole body, or the empty string after printing the trace on any failure.
     * onPostExecute then fails to parse "" and no list is shown.
     */
    private String getJSONData(String data) {
        String strResut = "";
            try {
                URL url = new URL(data);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                strResut = readStream(con.getInputStream());
            } catch (Exception e) { e.printStackTrace(); }
        
        return strResut;
    }
    
    /**
     * Appends a newline after every line and closes the reader in finally, even when reading fails
     * partway.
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
     * Only called from onPostExecute after list is filled, so the adapter starts with all the
     * titles.
     */
    public void setupAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, android.R.id.text1, list);
            
            graphListView.setAdapter(adapter);
            
            graphListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override public void onItemClick(AdapterView<?> parent, final View view,
                        int position, long id) {
                    
                    final String item = (String) graphListView.getItemAtPosition(position);
                    try {
                        // The list position is used directly as the row index, so list and
                        // graphJSONArray must stay in the same order with exactly one title per
                        // row.
                        final JSONArray jsonobject = graphJSONArray.getJSONArray(position);
                        Intent GraphWeb = new Intent(getApplicationContext(), GraphWebActivity.class);
                        // Element 1 of the row is sent as the data extra, and GraphWebActivity
                        // appends it to its base address.
                        GraphWeb.putExtra("data", jsonobject.get(1).toString());
                        startActivity(GraphWeb);
                        
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
      }
    
    /**
     * Installs the custom bar with centred gravity, and its image closes this activity through
     * finish().
     */
    public void setupActionBar() 
    {
        final ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
              
        LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_actionbar_back_menu, null);

        ((TextView) actionBarLayout.findViewById(R.id.actionbar_titleview))
        .setText("สถานะโครงการ"); //set Title
        
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
          ActionBar.LayoutParams.MATCH_PARENT, 
          ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        ImageView drawerImageView = (ImageView) actionBarLayout.findViewById(R.id.drawer_imageview);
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
    
    private class GetJSONTask extends AsyncTask<String, Void, String> {
      
      @Override protected void onPreExecute() {
          pd = ProgressDialog.show(context, "กำลังโหลด", "");
      }
      
      @Override protected String doInBackground(String... urls) {
            return getJSONData(urls[0]);
      }
          
      /**
       * Expects an object with a Report array of arrays, where element 0 of each row is the title.
       * A row that is not an array is skipped by the inner catch, while a missing Report key skips
       * setupAdapter entirely.
       */
      @Override protected void onPostExecute(String jsonString){
          try {
              graphJSON = new JSONObject(jsonString);
              graphJSONArray = graphJSON.getJSONArray("Report");
              for(int l = 0; l < graphJSONArray.length(); l++) {
                  JSONArray jsonobject;
                  
                  try
                  {
                      jsonobject = graphJSONArray.getJSONArray(l);
                      String graphTitle = jsonobject.get(0).toString();
                      list.add(graphTitle.trim());
                  }
                  catch (JSONException e) { e.printStackTrace(); }
              }
              setupAdapter();
          }
          catch (JSONException e) { e.printStackTrace(); }
          finally { pd.dismiss(); } // also when the list could not be read
          
      }
    }
}
