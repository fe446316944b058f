/*
 * Runs a login to a hub's web interface inside a WebView and, once the hub has issued a session
 * cookie, offers to start an update through the hub's API. onCreate builds the login URL from the
 * "uid" and "homee_ip" intent extras and the port in AppSettings, and onResume loads it.
 * MyBrowser.onPageFinished follows the callback URL to the webapp page, then reads its cookies; a
 * sessionID cookie hides the WebView and shows the update prompt. Confirming runs startHomeeUpdate
 * on a worker thread, which sends the PUT and posts its result dialog or navigation back to the UI
 * thread. The fields homeeIP, homeeUserID and cookies carry state between these callbacks.
 */
package com.torvevan.homee.smartphone.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.settings.AppSettings;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class OldHomeeSupportLoginToHomeeAndStartUpdateScreen extends AppCompatActivity {

    private final static String TAG = "OldHomeeSupportLog";
    WebView myWebView;
    ProgressBar progressBar;
    /**
     * Built in onCreate and used twice: onResume loads it, and onPageFinished compares against it
     * to decide when to hide the progress bar.
     */
    String setLoginURL;
    String uid = "";
    String homeeIP = "";
    String homeeUserID = "";
    /**
     * Raw cookie header for the webapp page, written by MyBrowser on the UI thread and later split
     * by the update thread.
     */
    String cookies = "";
    private AlertDialog alertDialogHomeeUpdate;
    private AlertDialog alertUpdateStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_homee_support_login_to_homee_and_start_update_screen);

        // A missing extras bundle makes getExtras() return null; the resulting exception lands in
        // the catch, which clears both values and finishes.
        try {
            uid = getIntent().getExtras().getString("uid");
            homeeIP = getIntent().getExtras().getString("homee_ip");

            // finish() only schedules the close, so the view and action bar setup below still runs
            // even when an extra is missing.
            if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(homeeIP)) {
                setLoginURL = "http://" + homeeIP + ":" + AppSettings.getSettingsRef().getOldHubWebPort() + "/login";
            } else {
                finish();
            }
        } catch (Exception e) {
            uid = "";
            homeeIP = "";
            finish();
        }

        progressBar = this.findViewById(R.id.activity_old_homee_support_login_to_ald_homee_and_start_update_progressbar);
        myWebView = this.findViewById(R.id.activity_old_homee_support_login_to_ald_homee_and_start_update_webview);
        // All login-flow decisions come from MyBrowser's page callbacks, so this client must be
        // set before onResume loads the first page.
        myWebView.setWebViewClient(new MyBrowser());
        myWebView.getSettings().setJavaScriptEnabled(true);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.node_main_color)));
            actionBar.setTitle(R.string.SETUP_SCREEN_LOGIN_TITLE);
            actionBar.setDisplayShowHomeEnabled(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setElevation(0f);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.node_main_statusbar_color));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up behaves like Back and returns to the start screen; the method returns true for every
        // item, so no item reaches the superclass.
        if (item.getItemId() == android.R.id.home) {
            Intent startwithFragmentActivity = new Intent(this, CreateNewHomeeFirstScreenFragmentActivity.class);
            startActivity(startwithFragmentActivity);
            finish();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        Intent startwithFragmentActivity = new Intent(this, CreateNewHomeeFirstScreenFragmentActivity.class);
        startActivity(startwithFragmentActivity);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the foreground reloads the login page, restarting the flow from the first
        // step.
        myWebView.loadUrl(setLoginURL);
    }

    /**
     * Network calls run on a new thread because Android rejects network access on the main thread;
     * UI changes from it are posted with runOnUiThread.
     */
    private void startHomeeUpdate() {

        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // Keeps the last entry that contains "sessionID", without trimming: "lang=de;
                // sessionID=abc" yields " sessionID=abc", which is sent as the Cookie header.
                String cookies[] = OldHomeeSupportLoginToHomeeAndStartUpdateScreen.this.cookies.split(";");
                String parsedCookie = "";

                for (String singleCookie : cookies) {
                    if (singleCookie.contains("sessionID")) {
                        parsedCookie = singleCookie;
                    }
                }

                // With no sessionID entry no request is made and the screen returns to the start
                // activity.
                if (!TextUtils.isEmpty(parsedCookie)) {
                    HttpClient httpClient = new DefaultHttpClient();
                    String targetURL = "http://" + homeeIP + ":" + AppSettings.getSettingsRef().getOldHubWebPort() + "/api/1/version";
                    HttpPut putRequest = new HttpPut(targetURL);
                    // The PUT carries only headers; the session cookie is what authorises it.
                    putRequest.addHeader("content-type", "application/x-www-form-urlencoded");
                    putRequest.addHeader("Cookie", parsedCookie);
                    // A refused update and a hub that can't be reached both lead back to the start screen.
                    Runnable backToStartScreen = new Runnable() {
                        @Override
                        public void run() {
                            Intent startwithFragmentActivity = new Intent(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.this, CreateNewHomeeFirstScreenFragmentActivity.class);
                            startActivity(startwithFragmentActivity);
                            finish();
                        }
                    };
                    try {
                        HttpResponse httpResponse = httpClient.execute(putRequest);
                        // Only status 200 counts as a started update; any other code returns to
                        // the start screen without a message.
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showUpdateOnGoingAlertDialog();
                                }
                            });
                        } else {
                            runOnUiThread(backToStartScreen);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "No cookie found.");
                        runOnUiThread(backToStartScreen);
                    }
                    // Runs after both the success and the exception path, releasing the client's
                    // connections.
                    httpClient.getConnectionManager().shutdown();
                } else {
                    // This branch starts the activity and finishes straight from the worker
                    // thread, unlike the request branch, which posts to the UI thread.
                    Intent startwithFragmentActivity = new Intent(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.this, CreateNewHomeeFirstScreenFragmentActivity.class);
                    startActivity(startwithFragmentActivity);
                    finish();
                }
            }
        };

        Thread updateThread = new Thread(updateRunnable);
        updateThread.start();
    }

    /**
     * Shown on the UI thread after the hub accepted the update; its single confirm button returns
     * to the start screen.
     */
    private void showUpdateOnGoingAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.SETTINGS_SCREEN_UPDATE_HEADER));
        builder.setMessage(getString(R.string.ERROR_LOGIN_UPDATE));
        builder.setInverseBackgroundForced(true);
        alertUpdateStarted = builder.create();
        alertUpdateStarted.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertUpdateStarted.cancel();
                Intent startwithFragmentActivity = new Intent(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.this, CreateNewHomeeFirstScreenFragmentActivity.class);
                startActivity(startwithFragmentActivity);
                finish();
            }
        });
        alertUpdateStarted.show();
    }

    /**
     * Raised once a session cookie is seen; Update starts the request, while Cancel returns to the
     * start screen without sending anything.
     */
    private void showUpdateAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.UPDATE_AVAILABLE_PROMPT_HEADER));
        builder.setMessage(getString(R.string.UPDATE_AVAILABLE_PROMPT_HEADER));
        builder.setInverseBackgroundForced(true);
        alertDialogHomeeUpdate = builder.create();
        alertDialogHomeeUpdate.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_UPDATE), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                startHomeeUpdate();
            }
        });
        alertDialogHomeeUpdate.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialogHomeeUpdate.cancel();
                Intent startwithFragmentActivity = new Intent(OldHomeeSupportLoginToHomeeAndStartUpdateScreen.this, CreateNewHomeeFirstScreenFragmentActivity.class);
                startActivity(startwithFragmentActivity);
                finish();
            }
        });
        alertDialogHomeeUpdate.show();
    }

    /**
     * Watches finished page loads to move the login along: callback page, then webapp page, then
     * cookie check.
     */
    private class MyBrowser extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // A URL with user_id but no "webapp" is taken as the login callback; stripping the
            // fixed callback prefix from one ending "?user_id=7" leaves "7", which is passed on as
            // "/webapp?user_id=7". A URL with any other prefix is not shortened by replace.
            if (url.contains("user_id=") && !url.contains("webapp")) {
                homeeUserID = url.replace("homee://hom.ee/callback?user_id=", "");
                myWebView.loadUrl("http://" + homeeIP + ":" + AppSettings.getSettingsRef().getOldHubWebPort() + "/webapp?user_id=" + homeeUserID);
            } else if (url.contains("user_id=") && url.contains("webapp")) {
                // CookieManager returns null when the page set no cookie, hence the null check
                // before contains.
                cookies = CookieManager.getInstance().getCookie(url);

                // check if cookie is valid
                if (cookies != null && cookies.contains("sessionID")) {
                    // Hiding the WebView leaves only the update dialog on screen.
                    myWebView.setVisibility(View.GONE);
                    showUpdateAlertDialog();
                }
            }

            // Matching ignores case, so a login URL reported with a differently cased host still
            // hides the bar; the bar stays visible for all other pages.
            if (url.equalsIgnoreCase(setLoginURL)) {
                progressBar.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets this WebView load each navigated URL itself, so the follow-up
            // pages still reach onPageFinished.
            super.shouldOverrideUrlLoading(view, url);
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }
}
