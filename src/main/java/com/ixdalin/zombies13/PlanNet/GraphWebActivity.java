/*
 * Opens one report page in a WebView. onCreate builds the address from a fixed base plus the data
 * extra sent by GraphActivity and sets up the action bar. loadGraphURL then shows a progress
 * dialog and loads the page, hiding the dialog once a page finishes.
 */
package com.ixdalin.zombies13.PlanNet;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GraphWebActivity extends Activity {
    
    private Context context;
    /**
     * The data extra is appended with no separator, so this base must end with the slash.
     */
    private String mainURL = "http://highway-data.example/api/";
    private String graphURL;
    ProgressDialog pd;

    /**
     * Loads every clicked link in the same WebView and returns true, so navigation stays inside
     * this screen instead of opening a browser.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            view.loadUrl(url);

            return true;
        }
    }
    
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exclusive_graphweb);
        context = this;
        
        Bundle b = getIntent().getExtras(); // get Activity that send the information
        // A missing data key is appended as the text null by string concatenation, and a missing
        // extras bundle throws here.
        graphURL = mainURL + b.getString("data"); //get all data
        
        setupActionBar();
        loadGraphURL();
    }
    
    private void loadGraphURL() {
        pd = ProgressDialog.show(context, "กำลังโหลด", "");
        
        final WebView myWebView = (WebView) findViewById(R.id.webView);
        
        // The anonymous subclass keeps the link handling and adds onPageFinished, which hides the
        // dialog after each load, including later link loads.
        myWebView.setWebViewClient(new MyWebViewClient() {
            @Override public void onPageFinished(WebView view, String url) {
                pd.hide();
            }
        });
        
        WebSettings webSettings = myWebView.getSettings();
        
        // Overview mode with a wide viewport fits the page to the screen width. Pinch zoom stays
        // on while the on-screen zoom buttons are hidden.
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setLoadWithOverviewMode(true);
        myWebView.getSettings().setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        myWebView.loadUrl(graphURL);
    }
    
    public void setupActionBar() {
        final ActionBar ab = getActionBar();
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
              
        LinearLayout actionBarLayout = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.custom_actionbar_back_menu, null);

        ((TextView) actionBarLayout.findViewById(R.id.actionbar_titleview))
        .setText(""); /*set Title*/
        
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
          ActionBar.LayoutParams.MATCH_PARENT, 
          ActionBar.LayoutParams.MATCH_PARENT, Gravity.LEFT);
        
        ImageView drawerImageView = (ImageView) actionBarLayout.findViewById(R.id.drawer_imageview);
        // Closes this screen and returns to the report list.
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
