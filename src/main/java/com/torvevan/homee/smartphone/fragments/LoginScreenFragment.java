/*
 * Shows a login form with a device identifier (typed, or filled from the barcode scanner), a user
 * name and a password, and authenticates on a background thread. The reply is a list of
 * key-prefixed strings, and its "code" entry picks the outcome. 200 saves the token and user data
 * to shared preferences and to a Homee record, clears local data, starts the websocket connection
 * and opens the main screen. 401 locks the login button behind a countdown, 418 retries
 * authentication once with a flag set, and 900 opens the update screen for the reported address.
 * Dialogs, the timer and the snackbar are kept in fields so lifecycle callbacks and later posted
 * runnables can dismiss or cancel them.
 */
package com.torvevan.homee.smartphone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportLoginToHomeeAndStartUpdateScreen;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.elements.Homee;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.CountDownTimer;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.google.android.material.snackbar.Snackbar;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A fragment whose views are looked up once in onCreateView, so every view field stays null until
 * that method has run.
 */
public class LoginScreenFragment extends Fragment {

    private final static String TAG = "LoginScreen";
    /**
     * Request code passed to startActivityForResult for the scanner; onActivityResult acts only on
     * results that carry this code.
     */
    private static int BARCODE_SCANNER_CALL = 10;
    /**
     * How long, in milliseconds, each error alert stays up before the background thread dismisses
     * it, here 4000 ms.
     */
    private static int TIME_BETWEEN_DIALOG_IN_MSEC = 4000;

    private LinearLayout macAddressEditTextUnderline;
    private LinearLayout userNameEditTextUnderline;
    private LinearLayout passwordEditTextUnderline;
    private EditText macAddressEditText;
    private EditText userNameEditText;
    private EditText passwordEditText;
    private Button camButton;
    private Button allForgotButton;
    private Button loginButton;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;
    /**
     * Guards the 418 path so it makes at most one extra authentication attempt. It is set after a
     * retried call no longer answers 418 and cleared when 418 comes back again.
     */
    private boolean startedThePasswordChangeBefore = false;
    /**
     * Written by the background thread in the 900 branch before a runnable is posted that reads it
     * on the UI thread.
     */
    private String homeeIP;

    // timer
    private CountDownTimer timer = null;

    //snackbar
    private Snackbar snackbar;

    //root view
    View rootView;

    /**
     * Inflates the layout, caches the fields and form views, and wires the listeners; only the
     * login button starts authentication.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_login_screen, container, false);

        macAddressEditTextUnderline = rootView.findViewById(R.id.fragment_login_mac_id_edittext_underline);
        userNameEditTextUnderline = rootView.findViewById(R.id.fragment_login_user_name_edittext_underline);
        passwordEditTextUnderline = rootView.findViewById(R.id.fragment_login_password_edittext_underline);
        macAddressEditText = rootView.findViewById(R.id.fragment_login_mac_id_edittext);
        userNameEditText = rootView.findViewById(R.id.fragment_login_user_name_edittext);
        passwordEditText = rootView.findViewById(R.id.fragment_login_password_edittext);
        allForgotButton = rootView.findViewById(R.id.fragment_login_screen_all_forgot_button);
        camButton = rootView.findViewById(R.id.fragment_login_cam_button);
        loginButton = rootView.findViewById(R.id.fragment_login_login_button);

        // Each of the three fields colours its own underline green while focused and returns it to
        // the list underline colour when focus leaves.
        macAddressEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                }
            }
        });
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    userNameEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    userNameEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                }
            }
        });
        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passwordEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                } else {
                    passwordEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                }
            }
        });
        allForgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the current text of the identifier field to the reset screen as "uid",
                // even when it is empty.
                Intent intent = new Intent(getActivity(), RemoveAllUsersFromHomeeScreenFragmentActivity.class);
                intent.putExtra("uid", macAddressEditText.getText().toString());
                startActivity(intent);
            }
        });

        camButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /* change to new activity */
                Intent intent = new Intent(getActivity(), BarcodeViewActivity.class);
                // The result comes back in onActivityResult under BARCODE_SCANNER_CALL.
                startActivityForResult(intent, BARCODE_SCANNER_CALL);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAuthentificationProcess();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Dismisses any progress or alert dialog that is still showing, so none stays attached after
     * the fragment stops. Any exception here is only logged.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Cancels the countdown before the views go away, because its callbacks change rootView's
     * views and the login button.
     */
    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Copies the scanned "uid" extra into the identifier field, or an empty string when that key
     * is missing. The resultCode is not read, so any returned intent counts. An intent with no
     * extras throws, and the exception is caught and printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            if (requestCode == BARCODE_SCANNER_CALL) {
                if (macAddressEditText != null && intent != null) {
                    macAddressEditText.setText(intent.getExtras().getString("uid", ""), TextView.BufferType.EDITABLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an alert that the user cannot cancel and keeps it in alertDialog. That lets the
     * background thread close it after TIME_BETWEEN_DIALOG_IN_MSEC, and lets onStop dismiss it.
     * Each call replaces the stored reference.
     */
    public void showAlertDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setInverseBackgroundForced(true);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shows the progress dialog on the calling (UI) thread, then runs the authentication call and
     * all reply handling on a new thread. Every UI change inside is posted back through
     * runOnUiThread.
     */
    @SuppressLint("InflateParams")
    private void startAuthentificationProcess() {
        // Reuses a progress dialog that is already showing. The 418 retry calls this method again
        // while the first dialog is still up, and this check keeps a second one from stacking on
        // top.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.GENERAL_LOGIN), getString(R.string.SETUP_SCREEN_LOGIN_HEADER), true);
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Stays true unless a branch clears it. A null reply, an unknown code, or an
                // exception thrown before a branch finishes therefore all end in the general error
                // alert.
                boolean showGeneralError = true;
                try {
                    SharedPreferences preferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // Empty string when no registration id has been stored yet.
                    String regId = preferences.getString("gcm_reg_id", "");
                    // The identifier is sent untrimmed, while user name and password are trimmed.
                    // The last argument is false here and true only for the 418 retry.
                    ArrayList<String> responseArray = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).authentification(macAddressEditText.getText().toString(), "", "homee", userNameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), "", regId, AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"), false);
                    if (responseArray != null) {
                        Iterator it = responseArray.iterator();
                        int code = 0;
                        int seconds = 0;
                        while (it.hasNext()) {
                            String tempString = (String) it.next();
                            // Each entry is the key, one separator character, then the value, so
                            // for the four-letter key "code" the value starts at index 5. Any
                            // entry containing "code" is parsed, and a later match overwrites an
                            // earlier one.
                            if (tempString.contains("code")) {
                                code = Functions.stringToIntReturnInt(tempString.substring(("code".length() + 1), tempString.length()));
                            }
                            if (code == 401) {
                                // Once the code is 401, the last list entry is read as the lock
                                // time in seconds on this and every later pass. If that entry is
                                // not a number, the exception reaches the outer catch and the
                                // general error is shown.
                                seconds = Integer.valueOf(responseArray.get(responseArray.size() - 1));
                            }
                        }

                        // Success: the reply is scanned again, and each recognised entry is
                        // written both to preferences and to the new Homee record.
                        if (code == 200) {
                            Homee homee = new Homee();
                            it = responseArray.iterator();
                            while (it.hasNext()) {
                                String tempString = (String) it.next();
                                // The checks run in this order, so an entry whose text contains
                                // more than one key is stored only under the first key that
                                // matches.
                                if (tempString.contains("access_token")) {
                                    // apply() updates the in-memory preferences at once, so the
                                    // websocket start further down can read access_token and uid
                                    // back from the same preferences object.
                                    editor.putString("access_token", tempString.substring(("access_token".length() + 1), tempString.length()));
                                    editor.apply();
                                    homee.setAccessToken(tempString.substring(("access_token".length() + 1), tempString.length()));
                                } else if (tempString.contains("user_id")) {
                                    editor.putString("user_id", tempString.substring(("user_id".length() + 1), tempString.length()));
                                    editor.apply();
                                    // user_id and expires go through Integer.parseInt. A
                                    // non-numeric value throws to the outer catch, which leaves
                                    // the general error flag set.
                                    homee.setUserID(Integer.parseInt(tempString.substring(("user_id".length() + 1), tempString.length())));
                                } else if (tempString.contains("device_id")) {
                                    editor.putString("device_id", tempString.substring(("device_id".length() + 1), tempString.length()));
                                    editor.apply();
                                    homee.setDeviceID(tempString.substring(("device_id".length() + 1), tempString.length()));
                                } else if (tempString.contains("expires")) {
                                    editor.putString("expires", tempString.substring(("expires".length() + 1), tempString.length()));
                                    editor.apply();
                                    homee.setExpires(Integer.parseInt(tempString.substring(("expires".length() + 1), tempString.length())));
                                }
                            }

                            // The timestamp is stored in whole seconds by integer division, for
                            // example 12345678 ms becomes "12345". The record gets the same value
                            // cast to int.
                            editor.putString("get_access_token_timestamp_in_sec", ((Long) (System.currentTimeMillis() / 1000)).toString());
                            editor.apply();
                            homee.setGetAccessTokenTimestampInSec((int) (System.currentTimeMillis() / 1000));
                            editor.putString("user_name", userNameEditText.getText().toString().trim());
                            editor.apply();
                            homee.setUserName(userNameEditText.getText().toString().trim());
                            editor.putString("uid", macAddressEditText.getText().toString());
                            editor.apply();
                            editor.putInt("device_app", AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"));
                            editor.apply();
                            homee.setUid(macAddressEditText.getText().toString());

                            // the general error is only shown afterwards if hashing the password failed
                            boolean passwordHashFailed = true;
                            // Hashes the trimmed password with SHA-512 and stores it on the record
                            // as lowercase hex.
                            try {
                                String password = passwordEditText.getText().toString().trim();
                                MessageDigest md = MessageDigest.getInstance("SHA-512");
                                md.update(password.getBytes());
                                byte byteData[] = md.digest();
                                //convert the bytes to hex format
                                StringBuilder passwordHashed = new StringBuilder();
                                for (int i = 0; i < byteData.length; i++) {
                                    // Adding 0x100 forces three hex digits, and substring(1) drops
                                    // the leading 1, leaving two digits with a leading zero. For
                                    // example, byte 0x0A gives 10 + 256 = 266, which is "10a",
                                    // then "0a".
                                    passwordHashed.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
                                }
                                homee.setUserPassword(passwordHashed.toString());
                                passwordHashFailed = false;

                            } catch (Exception e) {
                            }
                            // The record is saved whether or not hashing succeeded. If hashing
                            // failed, it carries no password.
                            APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(getActivity().getApplicationContext()).addHomee(homee);

                            // clear local database before we can start a fresh setup
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearGroupsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearHomeegramsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearNodesLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearRelationshipsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearUsersLocal();

                            // websocket connection startup
                            ((MyApplication) getActivity().getApplicationContext()).startWebsocketConnection(preferences.getString("access_token", ""), preferences.getString("uid", ""));
                            // After the websocket start, simulation mode is turned off so the main
                            // screen opens on the real connection.
                            AppSettings.getSettingsRef().setIsSimulationMode(false);

                            Intent intent = new Intent(getActivity().getApplicationContext(), MainFragmentActivity.class);
                            startActivity(intent);
                            // Finishing the hosting activity takes the login screen off the back
                            // stack, and the slide animation is applied right after.
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                            showGeneralError = passwordHashFailed;

                        } else if (code == 401) {
                            // The progress dialog is dismissed before the snackbar and countdown
                            // are posted. The final copies below let the UI runnable use the texts
                            // and the seconds parsed above.
                            progressDialog.dismiss();

                            final String notificationText = getString(R.string.ERROR_LOGIN_AUTHENTICATION_BLOCKED_FOR);
                            final String notificationForSnackbar = getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION);
                            final int timeInSeconds = seconds;

                            // The snackbar and countdown are created on the UI thread, because
                            // both touch views. An exception from startTimer is printed so that it
                            // does not escape the posted runnable.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showSnackbar(notificationForSnackbar);
                                    try {
                                        startTimer(timeInSeconds, notificationText);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            showGeneralError = false;

                        } else if (code == 418) {
                            // On the first 418 the call is repeated with the last flag true. If
                            // the flag is already set, meaning a retry has happened, the code
                            // skips to the error alert below instead.
                            if (!startedThePasswordChangeBefore) {
                                // Only the code is read from this second reply, and the same
                                // contains/substring rule as above applies.
                                ArrayList<String> array = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).authentification(macAddressEditText.getText().toString(), "", "homee", userNameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), "", preferences.getString("gcm_reg_id", ""), AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"), true);
                                // without an answer the general error below is shown
                                showGeneralError = array == null;
                                if (array != null) {
                                    Iterator it2 = array.iterator();
                                    int status_code = 0;

                                    while (it2.hasNext()) {
                                        String tempString = (String) it2.next();
                                        if (tempString.contains("code")) {
                                            status_code = Functions.stringToIntReturnInt(tempString.substring((("code".length() + 1)), tempString.length()));
                                        }
                                    }

                                    // Check if now we correctly logged in
                                    if (status_code == 418) {
                                        // not successful
                                        getActivity().runOnUiThread(new Runnable() {
                                            // The retry still answered 418, so the login is
                                            // reported as failed.
                                            public void run() {
                                                progressDialog.dismiss();
                                                showAlertDialog(getString(R.string.ERROR_LOGIN_AUTHENTICATION_HEADER), getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION));
                                            }
                                        });
                                        // Sleeps on the background thread, so the alert stays
                                        // visible for TIME_BETWEEN_DIALOG_IN_MSEC before being
                                        // dismissed.
                                        Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                                        getActivity().runOnUiThread(new Runnable() {
                                            public void run() {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        // Clears the guard so a later button press can again make
                                        // one retry.
                                        startedThePasswordChangeBefore = false;
                                    } else {
                                        // successful
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The retry succeeded, so the whole process runs
                                                // again from the UI thread with the same field
                                                // values. The progress dialog is still showing and
                                                // is reused.
                                                startAuthentificationProcess();
                                            }
                                        });
                                        // Marks the retry as done, so a 418 on the next run goes
                                        // straight to the error branch instead of looping.
                                        startedThePasswordChangeBefore = true;
                                    }
                                }
                            } else {
                                // A second 418 after a retry shows the authentication error for
                                // TIME_BETWEEN_DIALOG_IN_MSEC, then resets the guard. The general
                                // alert is suppressed.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        progressDialog.dismiss();
                                        showAlertDialog(getString(R.string.ERROR_LOGIN_AUTHENTICATION_HEADER), getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION));
                                    }
                                });
                                Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        alertDialog.dismiss();
                                    }
                                });
                                startedThePasswordChangeBefore = false;
                                showGeneralError = false;
                            }

                        } else if (code == 900) {
                            // Takes the address from any entry containing "homee_ip", using the
                            // same separator rule; the last match wins.
                            it = responseArray.iterator();
                            while (it.hasNext()) {
                                String tempString = (String) it.next();
                                if (tempString.contains("homee_ip")) {
                                    homeeIP = tempString.substring(("homee_ip".length() + 1), tempString.length());
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    progressDialog.dismiss();
                                    // Opens the update screen with the address and identifier,
                                    // then finishes the hosting activity.
                                    Intent intent = new Intent(getActivity(), OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class);
                                    intent.putExtra("homee_ip", homeeIP);
                                    intent.putExtra("uid", macAddressEditText.getText().toString());
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            });
                            showGeneralError = false;
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, Log.getStackTraceString(e));
                }
                // The fragment may already be detached, in which case getActivity() returns null
                // and the alert is skipped.
                if (showGeneralError && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            showAlertDialog(getString(R.string.ERROR_GENERAL_HEADER), getString(R.string.ERROR_GENERAL_DESCRIPTION));
                        }
                    });
                    try {
                        Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                    } catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    // getActivity() is checked again, because the fragment can detach during the
                    // sleep.
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            alertDialog.dismiss();
                        }
                    });
                }
            }
        };

        Thread thread = new Thread(r);
        thread.start();
    }

    /**
     * Disables the login button and half-fades it to alpha 128 of 255, then counts down from
     * timeInSeconds. A timer that is already running is cancelled first, so only one countdown
     * drives the views.
     */
    public void startTimer(int timeInSeconds, String text) {
        loginButton.setClickable(false);
        loginButton.getBackground().setAlpha(128);
        final String finalText = getString(R.string.ERROR_LOGIN_AUTHENTICATION_BLOCKED_FOR);
        // Layout for the next login tick every second
        final RelativeLayout nextLoginLayout = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_layout);
        final TextView nextLoginText = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        if (timer != null) {
            timer.cancel();
        }
        // Takes total and interval in milliseconds, so 30 seconds gives 30000 and one tick per
        // 1000 ms.
        timer = new CountDownTimer(timeInSeconds * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                nextLoginLayout.setVisibility(View.VISIBLE);
                nextLoginText.setVisibility(View.VISIBLE);
                // Integer division turns the remaining time into whole seconds, for example 29500
                // ms shows as 29.
                String nextLoginTime = finalText + " " + String.valueOf(millisUntilFinished / 1000) + " " + getString(R.string.CALENDAR_SECONDS);
                nextLoginText.setText(nextLoginTime);
            }

            // Hides the countdown, re-enables the button at full alpha, and dismisses the
            // indefinite snackbar that showSnackbar left showing.
            public void onFinish() {
                nextLoginLayout.setVisibility(View.GONE);
                nextLoginText.setVisibility(View.GONE);
                loginButton.setClickable(true);
                loginButton.getBackground().setAlpha(255);
                if (snackbar != null) {
                    snackbar.dismiss();
                }
            }
        }.start();
    }

    /**
     * The snackbar is indefinite and stored in a field. It stays until the countdown's onFinish
     * dismisses it.
     */
    public void showSnackbar(String text) {
        snackbar = Snackbar.make(rootView.findViewById(R.id.coordinatorLayout), text, Snackbar.LENGTH_INDEFINITE);

        // Message and action text are both set to 12 sp, and the message is centred both ways. The
        // layout params are read and set back unchanged.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        final ViewGroup.LayoutParams tvParams = tv.getLayoutParams();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
        tv.setLayoutParams(tvParams);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        TextView tvAction = snackbar.getView().findViewById(R.id.snackbar_action);
        tvAction.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);

        snackbar.setActionTextColor(getResources().getColor(R.color.white));

        View snackbarView = snackbar.getView();
        // A red background and white action colour set it apart as an error notice.
        snackbarView.setBackgroundColor(getResources().getColor(R.color.popup_window_red_color));

        snackbar.show();
    }
}
