/*
 * Shows the hub's own Wi-Fi setup web page in a WebView, then sends the user to the login screen
 * once the page signals a confirmed network choice. onCreate builds the page URL from the "uid"
 * and "homee_ip" extras and the old-hub web port, and onResume loads it. The nested WebViewClient
 * watches page and resource loads to hide the progress bar and to detect the confirmation step.
 * Back and the action-bar up button both go to the first create-hub screen rather than the
 * previous activity.
 */
package com.torvevan.homee.smartphone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.fragmentactivity.LoginScreenFragmentActivity;

public class OldHomeeSupportConnectToWifiScreen extends AppCompatActivity{


    WebView myWebView;
    String setWifiURL;
    ProgressBar progressBar;

    String uid = "";
    String homeeIP="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_homee_support_connect_to_wifi_screen);

        try {
            // When the intent has no extras, getExtras() returns null, so the chained getString
            // throws and the catch below clears both fields and closes the screen.
            uid = this.getIntent().getExtras().getString("uid");
            homeeIP = this.getIntent().getExtras().getString("homee_ip");
            if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(homeeIP)){
                setWifiURL = "http://" + homeeIP + ":" + AppSettings.getSettingsRef().getOldHubWebPort() + "/wlan";
            }else{
                // finish() only marks the activity to close; the rest of onCreate still runs, so
                // the views and client below are set up either way.
                finish();
            }
        } catch (Exception e) {
            uid = "";
            homeeIP = "";
            finish();
        }

        progressBar = findViewById(R.id.activity_old_homee_support_connect_to_wifi_progressbar);
        myWebView = findViewById(R.id.activity_old_homee_support_connect_to_wifi_webview);

        myWebView.setWebViewClient(new MyBrowser());

        myWebView.getSettings().setJavaScriptEnabled(true);

        final ActionBar abar = getSupportActionBar();

        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
            abar.setHomeButtonEnabled(true);

            abar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.node_main_color)));
            abar.setTitle(R.string.SETUP_SCREEN_PHONEWIFI_TITLE);
            abar.setDisplayShowHomeEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                abar.setElevation(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.node_main_statusbar_color));
        }
    }

    private class MyBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // The match is exact but ignores case, so the bar hides only when the setup page
            // itself finishes, not when the WebView ends on some other page.
            if (url.equalsIgnoreCase(setWifiURL)) {
                progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            super.shouldOverrideUrlLoading(view,url);
            // Returning false lets the WebView load every navigation in place instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            // The hub page signals a confirmed Wi-Fi choice by loading a resource whose URL
            // contains this fragment; each such load builds and shows a new dialog and hides the
            // WebView.
            if(url.contains("wlan#confirm")){

                AlertDialog.Builder builder = new AlertDialog.Builder(OldHomeeSupportConnectToWifiScreen.this);
                builder.setTitle(getString(R.string.SETUP_SCREEN_HOMEEWIFI_PROCESSING_ANDROID_HEADER));
                builder.setMessage(getString(R.string.SETUP_SCREEN_HOMEEWIFI_PROCESSING_ANDROID_DESCRIPTION));
                builder.setInverseBackgroundForced(true);

                final AlertDialog alertDialog = builder.create();

                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Confirming the dialog opens the login screen and closes this one, which
                        // ends the Wi-Fi step.
                        alertDialog.cancel();
                        Intent mIntent = new Intent(OldHomeeSupportConnectToWifiScreen.this,LoginScreenFragmentActivity.class);
                        OldHomeeSupportConnectToWifiScreen.this.startActivity(mIntent);
                        OldHomeeSupportConnectToWifiScreen.this.finish();
                    }
                });
                alertDialog.show();
                myWebView.setVisibility(View.GONE);
            }

            super.onLoadResource(view, url);
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                Intent startIntent = new Intent(OldHomeeSupportConnectToWifiScreen.this,CreateNewHomeeFirstScreenFragmentActivity.class);
                startActivity(startIntent);
                finish();
                break;
            default:
                break;
        }

        // Returns true for every item, so the event counts as handled even for ids other than
        // home.
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent startIntent = new Intent(OldHomeeSupportConnectToWifiScreen.this,CreateNewHomeeFirstScreenFragmentActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the setup page reloads from its start whenever the user comes
        // back to this screen.
        myWebView.loadUrl(setWifiURL);
    }

}
