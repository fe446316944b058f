/*
 * Shows the hub's user-initialization web page in a WebView and, when that page moves on to the
 * web app with a user id, checks the hub's state to pick the next setup screen. onCreate builds
 * the page URL from the "uid" and "homee_ip" extras and the old-hub web port, onResume loads it,
 * and the nested WebViewClient intercepts the hand-off URL. startBroadcast then queries the hub on
 * a worker thread and opens the login/update screen, the Wi-Fi screen or the first create-hub
 * screen, passing the same extras on. Back and up both return to the first create-hub screen.
 */
package com.torvevan.homee.smartphone.activities;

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
import com.torvevan.smartphone.library.helperclasses.Functions;

public class OldHomeeSupportCreataNewUserScreen extends AppCompatActivity{

    private static final String TAG = "OldHomeeSupportCre";

    WebView myWebView;
    ProgressBar progressBar;
    String createNewUserURL;

    String uid = "";
    String homeeIP = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_homee_support_create_new_user_screen);

        try {
            // Missing extras make getExtras() null; the resulting exception is caught below, which
            // clears the fields and closes the screen.
            uid = this.getIntent().getExtras().getString("uid");
            homeeIP = this.getIntent().getExtras().getString("homee_ip");
            if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(homeeIP)){
                createNewUserURL = "http://" + homeeIP + ":" + AppSettings.getSettingsRef().getOldHubWebPort() + "/api/1/users/initialize";
            }else{
                // finish() does not stop onCreate, so the WebView setup below still runs.
                finish();
            }
        } catch (Exception e) {
            uid = "";
            homeeIP = "";
            finish();
        }

        progressBar = findViewById(R.id.activity_old_homee_support_create_new_user_progressbar);
        myWebView = findViewById(R.id.activity_old_homee_support_create_new_user_webview);

        myWebView.setWebViewClient(new MyBrowser());

        myWebView.getSettings().setJavaScriptEnabled(true);

        final ActionBar abar = getSupportActionBar();

        if (abar != null) {
            abar.setDisplayHomeAsUpEnabled(true);
            abar.setHomeButtonEnabled(true);

            abar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.node_main_color)));
            abar.setTitle(R.string.SETUP_SCREEN_LOGIN_TITLE);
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
            // Progress is hidden only once the initialize page itself has finished, matched
            // without regard to case.
            if (url.equalsIgnoreCase(createNewUserURL)) {
                progressBar.setVisibility(View.GONE);
            }
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Once the page moves on to the web app with a user id, user creation is taken as
            // done: returning true keeps the WebView from loading that URL and the hub is queried
            // instead. Each such navigation starts its own query thread.
            if(url.contains("webapp?user_id=")){
                startBroadcast();
                return true;
            }

            super.shouldOverrideUrlLoading(view,url);
            // Any other URL is loaded inside the WebView.
            return false;
        }
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch ( item.getItemId() )
        {
            case android.R.id.home:
                Intent startIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this,CreateNewHomeeFirstScreenFragmentActivity.class);
                startActivity(startIntent);
                finish();
                break;
            default:
                break;
        }

        // Every item is reported as handled, including ids other than home.
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent startIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this,CreateNewHomeeFirstScreenFragmentActivity.class);
        startActivity(startIntent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the initialize page on each resume, restarting the flow shown in the WebView.
        myWebView.loadUrl(createNewUserURL);
    }

    // Asks the box for its state in the background and opens the matching next screen
    private void startBroadcast( ) {
        Runnable task = new Runnable()
        {
            public void run() {

                // Starts true so that every path not cleared below, whether a null result, a
                // status other than the two handled ones or an exception, ends on the first
                // create-hub screen.
                boolean isError = true;
                String[] resultStringArray = null;

                try{
                    // Blocking lookup against the hub, hence the worker thread; element 1 of the
                    // result carries the hub's status string.
                    resultStringArray = Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(getApplicationContext(), uid, "", "homee", "");
                    if (resultStringArray != null) {
                        // Read on the worker thread and captured as final so the UI runnable can
                        // pick the route without checking again.
                        final boolean enabledInternet = Functions.isConnectedToInternet(getApplicationContext());
                        // If the array has fewer than two elements, this index throws, the catch
                        // swallows it, and isError keeps its true value.
                        if (resultStringArray[1].equalsIgnoreCase("initialized")) {
                            isError = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // With internet the flow goes on to logging in and updating
                                    // the hub; without it the user first sets up the hub's Wi-Fi.
                                    if (enabledInternet) {

                                        Intent mIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this, OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class);
                                        // These are the same "uid" and "homee_ip" keys the next
                                        // screens read in onCreate, so they receive the values
                                        // this screen was started with.
                                        mIntent.putExtra("uid", uid);
                                        mIntent.putExtra("homee_ip", homeeIP);
                                        startActivity(mIntent);
                                        finish();

                                    } else {

                                        Intent mIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this, OldHomeeSupportConnectToWifiScreen.class);
                                        mIntent.putExtra("uid", uid);
                                        mIntent.putExtra("homee_ip", homeeIP);
                                        startActivity(mIntent);
                                        finish();

                                    }
                                }
                            });
                        }else if(resultStringArray[1].equalsIgnoreCase("wlan_failed")){
                            // A "wlan_failed" status sends the user straight to the Wi-Fi screen,
                            // whatever the phone's internet state.
                            isError = false;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this, OldHomeeSupportConnectToWifiScreen.class);
                                    mIntent.putExtra("uid", uid);
                                    mIntent.putExtra("homee_ip", homeeIP);
                                    startActivity(mIntent);
                                    finish();
                                }
                            });
                        }
                    }
                }catch (Exception e){

                }

                // Reached after the status branches have posted their runnables too, but isError
                // is false then, so the error route is skipped whenever a status route was chosen.
                if (isError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent mIntent = new Intent(OldHomeeSupportCreataNewUserScreen.this, CreateNewHomeeFirstScreenFragmentActivity.class);
                            startActivity(mIntent);
                            finish();
                        }
                    });

                }
            }
        };
        // The task runs on its own thread so the blocking lookup does not hold up the UI thread.
        Thread thread = new Thread(task);
        thread.start();
    }

}
