/*
 * Drives a setup screen where the user types or scans a device uid and the app then works out how
 * to reach the device that uid names. On creation it checks location permission and, if allowed,
 * runs one Wi-Fi scan whose open networks with the fixed SSID prefix are collected in a shared
 * list by a worker thread. Pressing the commit button queries the device's connection state off
 * the UI thread through Functions and, depending on the status strings in the returned array,
 * opens the first-user screen or the Wi-Fi support screen, or shows one of several popups. If the
 * device's open network was seen in the scan, one popup offers to join it: a worker adds and
 * enables that network while a second worker polls the current SSID and re-queries the device once
 * it matches.
 */
package com.torvevan.homee.smartphone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportConnectToWifiScreen;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.customizedviews.FloatingActionButton;
import com.torvevan.homee.smartphone.fragmentactivity.CreateFirstUserScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

/**
 * Several background threads read and write fields of this fragment, so shared state such as the
 * scanned SSID list and the client-mode flag outlives any single request and stays set for later
 * retries.
 */
public class CreateNewHomeePutMACAddressScreenFragment extends Fragment {
    View rootView;
    ImageView brainCubeImage;
    private FloatingActionButton commitButton;
    /**
     * Request code passed to startActivityForResult for the barcode screen and matched again in
     * onActivityResult to tell that result apart.
     */
    private static int BARCODE_SCANNER_CALL = 10;
    private LinearLayout macAddressEditTextUnderline;
    private EditText uidEditText;
    private PopupWindow noHomeeFoundPopupWindow;
    private PopupWindow whereYouFindTheHomeeIDPopupWindow;
    private PopupWindow homeeAlreadyEstablishedPopupWindow;
    private PopupWindow unidentifyErrorPopupWindow;
    private PopupWindow uninitializedHomeeInRangePopupWindow;
    /**
     * Content view of the in-range popup, kept in a field so changeWifiNetwork can later swap its
     * buttons for the progress bar and status text.
     */
    private View uninitializedHomeeInRangePopupWindowView;

    private PopupWindow changeWifiErrorPopupWindow;


    /**
     * Stays null unless startWifiScan actually registered it, which is how onDestroy knows whether
     * there is anything to unregister.
     */
    WifiReceiver receiverWifi;
    private static final int REQUEST_FINE_LOCATION_CODE = 125;
    private AlertDialog alertDialog;
    private WifiManager wifiManager;
    /**
     * Filled by a worker thread in WifiReceiver while the UI thread reads it in
     * getSSIDFromToAddedHomeeInRange; a copy-on-write list lets that read iterate without locking
     * while adds happen. It is empty until the first scan result arrives, and stays empty if
     * permission is denied or Wi-Fi is off.
     */
    private List<String> foundedHommesWithOpenWifi = new CopyOnWriteArrayList<String>();
    /**
     * Set true just before a scan starts and cleared by the first broadcast handled, so only one
     * batch of scan results is ever processed even though the receiver stays registered.
     */
    private boolean isFirstWifiScan;
    /**
     * Together with the next constant this bounds how long monitorWifiChange waits for the phone
     * to join the device network: 4 polls × 5 seconds = 20 seconds before it gives up.
     */
    private static int TIME_MONITORE_WIFI_CHANGE_PERIODE_COUNT = 4;
    private static int TIME_MONITORE_WIFI_CHANGE_PERIODE_IN_SEC = 5;
    /**
     * Only ever set to true in the shown code, so once a query reports the secondary status as
     * initialized it stays true for every later attempt and is passed as the clientMode extra.
     */
    public boolean isClientMode = false;
    /**
     * Inflates the layout, wires the help, camera and commit buttons plus the uid field, and
     * finally starts the permission check that may trigger the one-time Wi-Fi scan.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_create_new_homee_put_mac_address_screen, container, false);

        macAddressEditTextUnderline = rootView.findViewById(R.id.fragment_create_new_homee_put_mac_address_edittext_underline);
        Button testAppButton = rootView.findViewById(R.id.fragment_create_new_homee_put_mac_address_screen_test_app_button);
        Button camButton = rootView.findViewById(R.id.fragment_create_new_homee_put_mac_address_screen_cam_button);
        commitButton = rootView.findViewById(R.id.view_pager_non_swipable_with_button_button);
        uidEditText = rootView.findViewById(R.id.fragment_create_new_homee_put_mac_address_edittext);
        brainCubeImage = rootView.findViewById(R.id.activity_create_new_homee_put_mac_address_braincube_image);

        // The help button does not start a test flow; it only opens the popup explaining where the
        // uid can be found.
        testAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWhereYouFindTheHomeeIDPopupWindow();
            }
        });

        camButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The barcode screen's result comes back through onActivityResult under
                // BARCODE_SCANNER_CALL.
                Intent barcodeScanner = new Intent(getContext(), BarcodeViewActivity.class);
                startActivityForResult(barcodeScanner, BARCODE_SCANNER_CALL);
            }
        });

        // Each click starts a new worker thread with a fresh query; nothing stops a second click
        // from running a second query in parallel.
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBroadcast();
            }
        });

        // Hidden until the field holds at least one character, so a query is never started with an
        // empty uid from the button.
        commitButton.setVisibility(View.INVISIBLE);

        // Visibility follows the text length after every edit: an empty field hides the commit
        // button and any non-empty text shows it; the INVISIBLE check only avoids redundant calls.
        uidEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                if (uidEditText.getText().length() == 0){
                    commitButton.setVisibility(View.INVISIBLE);
                }else {
                    if (commitButton.getVisibility() == View.INVISIBLE)
                        commitButton.setVisibility(View.VISIBLE);
                }
            }
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        uidEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A focused field gets a green underline and a delayed scroll; losing focus
                // restores the normal underline color.
                if (hasFocus){
                    macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                    final ScrollView scrollView = rootView.findViewById(R.id.activity_create_new_homee_put_mac_address_scrollview);
                    // The ScrollView is scrolled to its bottom 500 ms after focus arrives rather
                    // than immediately.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);

                        }
                    }, 500);
                }else{
                    macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                }
            }
        });
        // The layout's own image is kept only when the default locale language is German; every
        // other language, for example "en" or "fr", gets the English drawable.
        if (!Locale.getDefault().getLanguage().equalsIgnoreCase("de")){
            brainCubeImage.setImageDrawable(getResources().getDrawable(R.drawable.setup_braincube_en));
        }
        // Runs on every view creation; with permission already granted this starts the scan
        // straight away, otherwise it shows the explanation dialog first.
        checkLocationPersmission();

        return rootView;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The receiver was registered on the activity, so it must be unregistered there before the
     * fragment goes away, otherwise the activity would keep a receiver pointing at this fragment.
     */
    @Override
    public void onDestroy() {
        if (receiverWifi != null) {
            getActivity().unregisterReceiver(receiverWifi);
        }
        super.onDestroy();
    }

    /**
     * Copies the scanned uid into the field; a missing intent or missing extras leaves the field
     * unchanged, and any exception is only printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        try {
            if (requestCode == BARCODE_SCANNER_CALL) {
                if (data != null) {
                    if (data.getExtras() != null){
                        // Setting the text fires the TextWatcher, so a non-empty scanned uid also
                        // makes the commit button visible; a missing "uid" extra writes an empty
                        // string and hides it.
                        uidEditText.setText(data.getExtras().getString("uid", ""), TextView.BufferType.EDITABLE);
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Not a Fragment override, so it acts only when the host calls it. A back press first closes
     * whichever of the checked popups are showing; only when none of them was open does it leave
     * the screen.
     */
    public void onBackPressed(){
        boolean popupIsVisible = false;
        if (noHomeeFoundPopupWindow != null){
            if (noHomeeFoundPopupWindow.isShowing()){
                noHomeeFoundPopupWindow.dismiss();
                popupIsVisible = true;
            }
        }

        if (homeeAlreadyEstablishedPopupWindow != null){
            if (homeeAlreadyEstablishedPopupWindow.isShowing()){
                homeeAlreadyEstablishedPopupWindow.dismiss();
                popupIsVisible = true;
            }
        }
        if (unidentifyErrorPopupWindow != null){
            if (unidentifyErrorPopupWindow.isShowing()){
                unidentifyErrorPopupWindow.dismiss();
                popupIsVisible = true;
            }
        }
        if (uninitializedHomeeInRangePopupWindow != null){
            if (uninitializedHomeeInRangePopupWindow.isShowing()){
                uninitializedHomeeInRangePopupWindow.dismiss();
                popupIsVisible = true;
            }
        }
        if (whereYouFindTheHomeeIDPopupWindow != null) {
            if (whereYouFindTheHomeeIDPopupWindow.isShowing()) {
                whereYouFindTheHomeeIDPopupWindow.dismiss();
                popupIsVisible = true;
            }
        }
        // The "already_logged_in" argument picks the destination: true returns to the main screen,
        // false goes back to the first setup screen, each with its own transition pair.
        if (!popupIsVisible) {
            if (getArguments().getBoolean("already_logged_in", false)) {
                startActivity(new Intent(getActivity(), MainFragmentActivity.class));
                getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_down_animation);
            } else {
                startActivity(new Intent(getActivity(), CreateNewHomeeFirstScreenFragmentActivity.class));
                getActivity().overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_out_right);
            }
            // Finishing the host activity removes this setup screen from the back stack, so going
            // back from the new screen does not return here.
            getActivity().finish();
        }
    }

    /**
     * Runs the device query on a new worker thread because the Functions call blocks. Index 1 of
     * the response is checked first, then index 0, and any UI work is posted back with
     * runOnUiThread. isError starts true and is cleared only by a handled status, so a null
     * response, an unknown status or an exception all end in the fallback popup below.
     */
    private void startBroadcast(){
        Runnable myRunnable = new Runnable() {
            public void run() {
                boolean isError = true;
                try {
                    // Called with the uid currently in the field; the response array is read at
                    // indexes 0, 1, 2 and 4, so every handled branch relies on it having at least
                    // five entries.
                    final String response[] = Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(getContext(), uidEditText.getText().toString() , "", "homee", "");

                    if (response != null) {
                        Log.e("response1", response[1]);
                        Log.e("response4", response[4]);
                        // Status initialized at index 1: if index 4 is also initialized the flow
                        // continues to first-user creation in client mode, otherwise the device is
                        // treated as already set up and the warning popup is shown.
                        if (response[1].equalsIgnoreCase("initialized")) {
                            if(response[4].equalsIgnoreCase("initialized")){
                                // Written from the worker thread, then passed along as the
                                // clientMode extra.
                                isClientMode=true;
                                Log.i("ClientMode","true");
                                Intent createFirstUser = new Intent(getContext(), CreateFirstUserScreenFragmentActivity.class);
                                Log.d("uid PUTMACAdresse", uidEditText.getText().toString());
                                createFirstUser.putExtra("uid", uidEditText.getText().toString());
                                createFirstUser.putExtra("clientMode",isClientMode);
                                startActivity(createFirstUser);
                                getActivity().finish();
                            }else {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        showHomeeAlreadyEstablishedPopUpWindow();
                                    }
                                });
                            }
                            isError = false;

                        } else if (response[1].equalsIgnoreCase("uninitialized")) {
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    if (response[4].equalsIgnoreCase("initialized")) {
                                        isClientMode=true;
                                        Log.i("ClientMode","true");
                                    }
                                    Intent createFirstUser = new Intent(getContext(), CreateFirstUserScreenFragmentActivity.class);
                                    Log.d("uid PUTMACAdresse", uidEditText.getText().toString());
                                    createFirstUser.putExtra("uid", uidEditText.getText().toString());
                                    createFirstUser.putExtra("clientMode",isClientMode);
                                    startActivity(createFirstUser);
                                    getActivity().finish();
                                }
                            });
                            isError = false;
                        } else if (response[1].equalsIgnoreCase("wlan_failed")) {
                            // strip protocol and port from the local connection path
                            final String homeeIP = response[2].substring("ws://".length()).replace(":" + Functions.HUB_PORT, "");
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Intent oldHomeeSupportConnectToWifiScreen = new Intent(getActivity().getApplicationContext(), OldHomeeSupportConnectToWifiScreen.class);
                                    oldHomeeSupportConnectToWifiScreen.putExtra("uid",  uidEditText.getText().toString());
                                    oldHomeeSupportConnectToWifiScreen.putExtra("homee_ip", homeeIP);
                                    startActivity(oldHomeeSupportConnectToWifiScreen);
                                    getActivity().finish();
                                }
                            });
                            isError = false;
                        } else if (response[0].equalsIgnoreCase("internet")) {
                            // Index 0 equal to internet means the device was not reached over the
                            // current connection; the popup then depends on whether the earlier
                            // scan saw the device's open network.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    String homeeSSID = getSSIDFromToAddedHomeeInRange(uidEditText.getText().toString());
                                    if (!TextUtils.isEmpty(homeeSSID)) {
                                        showUninitializedHomeeInRangePopUpWindow(homeeSSID);
                                    } else{
                                        showNoHomeeFoundPopUpWindow();
                                    }
                                }
                            });
                            isError = false;
                        }
                    }
                }catch (Exception ex){
                }
                // Fallback for every unhandled outcome: if the scan saw an open network for this
                // uid the user is offered to join it, otherwise a general error popup appears.
                if (isError){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            String homeeSSID = getSSIDFromToAddedHomeeInRange(uidEditText.getText().toString());
                            if (!TextUtils.isEmpty(homeeSSID)){
                                showUninitializedHomeeInRangePopUpWindow(homeeSSID);
                            }else {
                                showUnidentifyErrorPopUpWindow();
                            }
                        }
                    });
                }
            }
        };

        // A plain thread with no handle kept, so the query cannot be cancelled and finishes even
        // if the user leaves the screen meanwhile.
        Thread myThread = new Thread(myRunnable);
        myThread.start();
    }

    /**
     * Shown when the device could not be reached and no matching open network was scanned; offers
     * retry, Wi-Fi settings or cancel. Must run on the UI thread, which every shown caller ensures
     * with runOnUiThread.
     */
    @SuppressLint("InflateParams")
    private void showNoHomeeFoundPopUpWindow() {
        // Closes the in-range popup first so the two full-screen popups are never stacked.
        if (uninitializedHomeeInRangePopupWindow != null) {
            if (uninitializedHomeeInRangePopupWindow.isShowing()) {
                uninitializedHomeeInRangePopupWindow.dismiss();
            }
        }
        // Skips building a second copy while this popup is already on screen; otherwise a new
        // PopupWindow and view are created each time, replacing the old reference.
        if (noHomeeFoundPopupWindow == null || !noHomeeFoundPopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_warning_layout, null);

            // set header
            TextView headerTextView = popupView.findViewById(R.id.popup_warning_header_text);
            headerTextView.setText(getString(R.string.ERROR_HOMEEWIFI_HEADER));

            // set body
            String bodyText = getString(R.string.ERROR_HOMEEWIFI_DESCRIPTION) + "\n\n" + getString(R.string.ANDROID_SETUP_DISABLE_MOBILE_DATA);
            TextView bodyTextView = popupView.findViewById(R.id.popup_warning_body_text);
            bodyTextView.setText(bodyText);

            // set confirm button
            Button confirmButton = popupView.findViewById(R.id.popup_warning_commit_button);
            confirmButton.setText(getString(R.string.GENERAL_RETRY));
            // Retry dismisses this popup and runs the whole query again with the current field
            // text.
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    noHomeeFoundPopupWindow.dismiss();
                    startBroadcast();
                }
            });

            // set wlan settings button
            Button wlanSettingsButton = popupView.findViewById(R.id.popup_warning_more_informations_button);
            wlanSettingsButton.setText(getString(R.string.GENERAL_WIFISETTINGS));
            // Opens the system Wi-Fi picker, then a worker sleeps 400 ms and posts the dismissal
            // back to the UI thread, because a PopupWindow may only be touched there.
            wlanSettingsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                Log.e("CreateNewHomee", "Thread sleep");
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    noHomeeFoundPopupWindow.dismiss();
                                }
                            });
                        }
                    };
                    Thread myThread = new Thread(myRunnable);
                    myThread.start();
                }
            });

            // set cancel button
            View cancelButtonLayout = popupView.findViewById(R.id.popup_warning_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    noHomeeFoundPopupWindow.dismiss();
                }
            });

            // show popup
            noHomeeFoundPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            // The click listeners above read this field when clicked, and no click can happen
            // before this assignment, so they always dismiss the window created here.
            noHomeeFoundPopupWindow.setContentView(popupView);
            noHomeeFoundPopupWindow.showAsDropDown(popupView);
            // Focusability is changed after the window is shown, and the following update() call
            // is what applies that change to the window already on screen.
            noHomeeFoundPopupWindow.setFocusable(false);
            noHomeeFoundPopupWindow.setOutsideTouchable(true);
            noHomeeFoundPopupWindow.update();
        }
    }

    /**
     * Help popup for the uid field; it uses the information layout and needs no interplay with the
     * other popups beyond the show-once guard.
     */
    @SuppressLint("InflateParams")
    private void showWhereYouFindTheHomeeIDPopupWindow() {
        if (whereYouFindTheHomeeIDPopupWindow == null || !whereYouFindTheHomeeIDPopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_information_layout, null);

            // set header
            TextView headerTextView = popupView.findViewById(R.id.popup_information_header_text);
            headerTextView.setText(getString(R.string.SETUP_SCREEN_UID_HELP_TITLE));

            // set body
            String bodyText = getString(R.string.SETUP_SCREEN_UID_HELP_DESCRIPTION);
            TextView bodyTextView = popupView.findViewById(R.id.popup_information_body_text);
            bodyTextView.setText(bodyText);

            // set confirm button
            Button confirmButton = popupView.findViewById(R.id.popup_information_commit_button);
            confirmButton.setText(getString(R.string.GENERAL_CONFIRM));
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    whereYouFindTheHomeeIDPopupWindow.dismiss();
                }
            });

            // hide more information button
            View hiddenButton = popupView.findViewById(R.id.popup_information_more_informations_button);
            // INVISIBLE rather than GONE keeps the unused button's space in the layout.
            hiddenButton.setVisibility(View.INVISIBLE);

            // set cancel button
            View cancelButtonLayout = popupView.findViewById(R.id.popup_information_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    whereYouFindTheHomeeIDPopupWindow.dismiss();
                }
            });

            // show popup
            whereYouFindTheHomeeIDPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            whereYouFindTheHomeeIDPopupWindow.setContentView(popupView);
            whereYouFindTheHomeeIDPopupWindow.showAsDropDown(popupView);
            whereYouFindTheHomeeIDPopupWindow.setFocusable(false);
            whereYouFindTheHomeeIDPopupWindow.setOutsideTouchable(true);
            whereYouFindTheHomeeIDPopupWindow.update();
        }
    }

    /**
     * Shown when the queried device reports itself as already initialized; all three of its
     * buttons only close it.
     */
    @SuppressLint("InflateParams")
    private void showHomeeAlreadyEstablishedPopUpWindow() {
        if (uninitializedHomeeInRangePopupWindow != null) {
            if (uninitializedHomeeInRangePopupWindow.isShowing()) {
                uninitializedHomeeInRangePopupWindow.dismiss();
            }
        }
        if (homeeAlreadyEstablishedPopupWindow == null || !homeeAlreadyEstablishedPopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_warning_layout, null);

            // set header
            TextView headerTextView = popupView.findViewById(R.id.popup_warning_header_text);
            headerTextView.setText(getString(R.string.ERROR_HOMEEESTABLISHED_HEADER));

            // set body
            String bodyText = getString(R.string.ERROR_HOMEEESTABLISHED_DESCRIPTION);
            TextView bodyTextView = popupView.findViewById(R.id.popup_warning_body_text);
            bodyTextView.setText(bodyText);

            // set confirm button
            Button confirmButton = popupView.findViewById(R.id.popup_warning_commit_button);
            confirmButton.setText(getString(R.string.GENERAL_CONFIRM));
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    homeeAlreadyEstablishedPopupWindow.dismiss();
                }
            });

            // set help button
            Button wlanSettingsButton = popupView.findViewById(R.id.popup_warning_more_informations_button);
            wlanSettingsButton.setText(getString(R.string.ERROR_HOMEEESTABLISHED_HELP));
            // Despite its help label, this button only dismisses the popup, the same as confirm
            // and cancel.
            wlanSettingsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    homeeAlreadyEstablishedPopupWindow.dismiss();
                }
            });

            // set cancel button
            View cancelButtonLayout = popupView.findViewById(R.id.popup_warning_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    homeeAlreadyEstablishedPopupWindow.dismiss();
                }
            });

            // show popup
            homeeAlreadyEstablishedPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            homeeAlreadyEstablishedPopupWindow.setContentView(popupView);
            homeeAlreadyEstablishedPopupWindow.showAsDropDown(popupView);
            homeeAlreadyEstablishedPopupWindow.setFocusable(false);
            homeeAlreadyEstablishedPopupWindow.setOutsideTouchable(true);
            homeeAlreadyEstablishedPopupWindow.update();
        }
    }

    /**
     * General error popup reached from the query fallback when no matching open network was
     * scanned; only confirm and cancel remain active.
     */
    @SuppressLint("InflateParams")
    private void showUnidentifyErrorPopUpWindow() {
        if (uninitializedHomeeInRangePopupWindow != null) {
            if (uninitializedHomeeInRangePopupWindow.isShowing()) {
                uninitializedHomeeInRangePopupWindow.dismiss();
            }
        }
        if (unidentifyErrorPopupWindow == null || !unidentifyErrorPopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_warning_layout, null);

            // set header
            TextView headerTextView = popupView.findViewById(R.id.popup_warning_header_text);
            headerTextView.setText(getString(R.string.ERROR_GENERAL_HEADER));

            // set body
            String bodyText = getString(R.string.ERROR_GENERAL_DESCRIPTION);
            TextView bodyTextView = popupView.findViewById(R.id.popup_warning_body_text);
            bodyTextView.setText(bodyText);

            // set confirm button
            Button confirmButton = popupView.findViewById(R.id.popup_warning_commit_button);
            confirmButton.setText(getString(R.string.GENERAL_CONFIRM));
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    unidentifyErrorPopupWindow.dismiss();
                }
            });

            // hide help button
            Button wlanSettingsButton = popupView.findViewById(R.id.popup_warning_more_informations_button);
            wlanSettingsButton.setVisibility(View.INVISIBLE);

            // set cancel button
            View cancelButtonLayout = popupView.findViewById(R.id.popup_warning_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unidentifyErrorPopupWindow.dismiss();
                }
            });

            // show popup
            unidentifyErrorPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            unidentifyErrorPopupWindow.setContentView(popupView);
            unidentifyErrorPopupWindow.showAsDropDown(popupView);
            unidentifyErrorPopupWindow.setFocusable(false);
            unidentifyErrorPopupWindow.setOutsideTouchable(true);
            unidentifyErrorPopupWindow.update();
        }
    }
    /**
     * Shown by monitorWifiChange when the phone did not join the device network within the polling
     * window; its main button leads to the Wi-Fi settings.
     */
    @SuppressLint("InflateParams")
    private void showChangeWifiErrorPopUpWindow() {
        if (uninitializedHomeeInRangePopupWindow != null) {
            if (uninitializedHomeeInRangePopupWindow.isShowing()) {
                uninitializedHomeeInRangePopupWindow.dismiss();
            }
        }
        if (changeWifiErrorPopupWindow == null || !changeWifiErrorPopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.popup_warning_layout, null);

            // set header
            TextView headerTextView = popupView.findViewById(R.id.popup_warning_header_text);
            headerTextView.setText(getString(R.string.ERROR_HOMEEWIFICONNECTION_HEADER));

            // set body
            String bodyText = getString(R.string.ERROR_HOMEEWIFICONNECTION_DESCRIPTION) + "\n\n" + getString(R.string.ANDROID_SETUP_DISABLE_MOBILE_DATA);
            TextView bodyTextView = popupView.findViewById(R.id.popup_warning_body_text);
            bodyTextView.setText(bodyText);

            // set confirm button
            Button confirmButton = popupView.findViewById(R.id.popup_warning_commit_button);
            confirmButton.setText(getString(R.string.GENERAL_WIFISETTINGS));
            // Same settings-then-delayed-dismiss sequence as in the no-device popup, here on the
            // confirm button.
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                Log.e("CreateNewHomee", "Thread sleep");
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    changeWifiErrorPopupWindow.dismiss();
                                }
                            });
                        }
                    };
                    Thread myThread = new Thread(myRunnable);
                    myThread.start();
                }
            });

            // hide help button
            Button wlanSettingsButton = popupView.findViewById(R.id.popup_warning_more_informations_button);
            wlanSettingsButton.setVisibility(View.INVISIBLE);

            // set cancel button
            View cancelButtonLayout = popupView.findViewById(R.id.popup_warning_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeWifiErrorPopupWindow.dismiss();
                }
            });

            // show popup
            changeWifiErrorPopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            changeWifiErrorPopupWindow.setContentView(popupView);
            changeWifiErrorPopupWindow.showAsDropDown(popupView);
            changeWifiErrorPopupWindow.setFocusable(false);
            changeWifiErrorPopupWindow.setOutsideTouchable(true);
            changeWifiErrorPopupWindow.update();
        }
    }

    /**
     * Offers to join the open network whose SSID was found in the scan; the ssid argument is
     * captured for the connect button. The view is stored in a field so changeWifiNetwork can
     * switch it into a progress state.
     */
    @SuppressLint("InflateParams")
    private void showUninitializedHomeeInRangePopUpWindow(final String ssid) {
        if (uninitializedHomeeInRangePopupWindow == null || !uninitializedHomeeInRangePopupWindow.isShowing()) {
            // close the keyboard
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(uidEditText.getWindowToken(), 0);

            // inflate the custom popup layout
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            uninitializedHomeeInRangePopupWindowView = inflater.inflate(R.layout.popup_information_with_progressbar_layout, null);

            // set header
            TextView headerTextView = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_header_text);
            headerTextView.setText(getString(R.string.ERROR_HOMEEFOUND_HEADER));

            // set body
            String bodyText = getString(R.string.ERROR_HOMEEFOUND_DESCRIPTION);
            TextView bodyTextView = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_body_text);
            bodyTextView.setText(bodyText);

            // set connect button
            Button confirmButton = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_commit_button);
            confirmButton.setText(getString(R.string.ERROR_HOMEEWIFICONNECTION_SUBMIT));
            // Connect starts the join attempt with the captured SSID; the popup stays open and
            // changes into its progress state.
            confirmButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    changeWifiNetwork(ssid);
                }
            });

            // set wlan settings button
            Button wlanSettingsButton = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_more_informations_button);
            wlanSettingsButton.setText(getString(R.string.GENERAL_WIFISETTINGS));
            wlanSettingsButton.setOnClickListener(new Button.OnClickListener() {
                public void onClick(View v) {
                    startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    Runnable myRunnable = new Runnable() {
                        public void run() {
                            try {
                                Thread.sleep(400);
                            } catch (InterruptedException e) {
                                Log.e("CreateNewHomee", "Thread sleep");
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    uninitializedHomeeInRangePopupWindow.dismiss();
                                }
                            });
                        }
                    };
                    Thread myThread = new Thread(myRunnable);
                    myThread.start();
                }
            });

            // set cancel button
            View cancelButtonLayout = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_cancel_button_layout);
            cancelButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    uninitializedHomeeInRangePopupWindow.dismiss();
                }
            });

            // set progressbar
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_progressbar).setVisibility(View.INVISIBLE);
            // The progress bar and its caption start hidden and are only shown by
            // changeWifiNetwork.
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_text_below_progressbar_text).setVisibility(View.INVISIBLE);

            // show popup
            uninitializedHomeeInRangePopupWindow = new PopupWindow(uninitializedHomeeInRangePopupWindowView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            uninitializedHomeeInRangePopupWindow.setContentView(uninitializedHomeeInRangePopupWindowView);
            uninitializedHomeeInRangePopupWindow.showAsDropDown(uninitializedHomeeInRangePopupWindowView);
            uninitializedHomeeInRangePopupWindow.setFocusable(false);
            uninitializedHomeeInRangePopupWindow.setOutsideTouchable(true);
            uninitializedHomeeInRangePopupWindow.update();
        }
    }

    /**
     * Looks up the scanned open network for a uid: an SSID matches when it equals the fixed prefix
     * followed by the uid, ignoring case. For uid abc123 an SSID with that prefix and ABC123
     * matches, and the scanned spelling is returned; no match gives an empty string, which callers
     * test with TextUtils.isEmpty.
     */
    private String getSSIDFromToAddedHomeeInRange(String uid){
        for (String ssid : foundedHommesWithOpenWifi){
            // Concatenating with an empty string turns a null entry into the text null, so the
            // comparison cannot throw.
            if (("" + ssid).equalsIgnoreCase("homee - " + uid)){
                return ssid;
            }
        }
        return "";
    }
    /**
     * Switches the in-range popup into its progress state if it is showing, then on a worker
     * thread starts the SSID monitor and asks WifiManager to join the open network. The monitor is
     * started first so its 20-second window runs while the join is in progress; it alone decides
     * which popup or screen follows.
     */
    private void changeWifiNetwork(final String ssid){
        // The loop further down can break before reaching a match, so the UI state set here is the
        // only immediate feedback; the popup's buttons stay hidden until it is dismissed.
        if (uninitializedHomeeInRangePopupWindow != null && uninitializedHomeeInRangePopupWindow.isShowing()){
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_progressbar).setVisibility(View.VISIBLE);
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_commit_button).setVisibility(View.INVISIBLE);
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_more_informations_button).setVisibility(View.INVISIBLE);
            uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_cancel_button_layout).setVisibility(View.INVISIBLE);
            TextView textbelowProgressbar = uninitializedHomeeInRangePopupWindowView.findViewById(R.id.popup_information_text_below_progressbar_text);
            textbelowProgressbar.setVisibility(View.VISIBLE);
            textbelowProgressbar.setText(getString(R.string.GENERAL_CONNECTING));
        }
        Runnable myRunnable = new Runnable() {
            public void run() {
                monitorWifiChange(ssid);

                WifiConfiguration wifiConfig = new WifiConfiguration();
                // WifiConfiguration expects an ASCII SSID wrapped in double quotes, and the
                // configured-network search below compares against the same quoted form.
                wifiConfig.SSID = "\"" + ssid + "\"";
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    // Adds an open configuration with no key management; the network id it returns
                    // is not used, so the loop below finds the entry again by SSID.
                    wifiManager.addNetwork(wifiConfig);

                    List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
                    // Entries with a null SSID are skipped before the quoted comparison.
                    for (WifiConfiguration i : list) {
                        if (i.SSID == null){
                            continue;
                        }
                        if (i.SSID != null && i.SSID.equals("\"" + ssid + "\"")) {
                            // BitSet.length() is the highest set bit plus one, so entries with a
                            // bit at index 3 or above are passed over. For the others the first
                            // digit in toString() is parsed: a set holding only bit 0 prints as
                            // {0}, giving 0, which equals KeyMgmt.NONE.
                            if (i.allowedKeyManagement.length() > 3) {

                            } else if (Integer.valueOf(i.allowedKeyManagement.toString().substring(1, 2)) == WifiConfiguration.KeyMgmt.NONE) {
                                // Disconnect, enable with disableOthers set to true, then
                                // reconnect, so the phone moves to the device network; the loop
                                // stops at the first matching open entry.
                                wifiManager.disconnect();
                                wifiManager.enableNetwork(i.networkId, true);
                                wifiManager.reconnect();
                                break;
                            }
                        }
                    }
                }
            }
        };
        Thread myThread = new Thread(myRunnable);
        myThread.start();
    }
    /**
     * Polls on its own thread up to 4 times, 5 seconds apart. When the current SSID equals the
     * device SSID, ignoring case, it queries the device and acts on the status; handled statuses
     * end the loop. If no poll ever saw the SSID, the change-Wi-Fi error popup is shown.
     */
    private void monitorWifiChange(final String ssidOfHomee){
        Runnable myRunnable = new Runnable() {
            public void run() {
                boolean wifiChanged = false;
                for (int i = 0; i < TIME_MONITORE_WIFI_CHANGE_PERIODE_COUNT; i++){
                    try {
                        Thread.sleep(TIME_MONITORE_WIFI_CHANGE_PERIODE_IN_SEC * 1000);
                    } catch (Exception ex) {
                        Log.e("CreateNewHomee", "Thread sleep");
                    }
                    // getCurrentSsid is read again on every poll, so a join that completes late
                    // within the window is still noticed.
                    String wifiSsidLowerCase = Functions.getCurrentSsid(getContext()).toLowerCase();
                    if (ssidOfHomee.equalsIgnoreCase(wifiSsidLowerCase)){
                        wifiChanged = true;
                        // Once the SSID has matched, wifiChanged stays true even if this query
                        // returns null or an unhandled status; the loop then keeps polling, and no
                        // error popup appears after the last poll.
                        final String response[] = Functions.getConnectionPathFromTheBoxAtStartOrAfterConectionChanged(getContext(), uidEditText.getText().toString() , "", "homee" , "");
                        if (response != null){
                            // On the device network an initialized status means it is already set
                            // up, so the warning popup is shown and polling stops.
                            if (response[1].equalsIgnoreCase("initialized")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        showHomeeAlreadyEstablishedPopUpWindow();
                                    }
                                });
                                break;
                            } else if (response[1].equalsIgnoreCase("uninitialized")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {

                                        // On Lollipop and later it requests a Wi-Fi network and,
                                        // once one is available, binds this process to it, so the
                                        // app's sockets use that network rather than another
                                        // default route. API 23 and above use
                                        // bindProcessToNetwork, older versions the static
                                        // setProcessDefaultNetwork.
                                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                            final ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                                            NetworkRequest.Builder builder = new NetworkRequest.Builder();
                                            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
                                            manager.requestNetwork(builder.build(),
                                                    new ConnectivityManager.NetworkCallback() {
                                                        @Override
                                                        public void onAvailable(Network network) {
                                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                                manager.bindProcessToNetwork(network);
                                                            } else {
                                                                ConnectivityManager.setProcessDefaultNetwork(network);
                                                            }
                                                            // The callback removes itself after the first
                                                            // onAvailable, so the binding is applied once per
                                                            // request.
                                                            manager.unregisterNetworkCallback(this);
                                                        }
                                                    }
                                            );
                                        }

                                        // This launch is posted in the same runnable right after
                                        // the network request, so it does not wait for
                                        // onAvailable; unlike startBroadcast it passes only the
                                        // uid extra, without clientMode.
                                        Intent createFirstUser = new Intent(getContext(), CreateFirstUserScreenFragmentActivity.class);
                                        createFirstUser.putExtra("uid", uidEditText.getText().toString());
                                        startActivity(createFirstUser);
                                        getActivity().finish();
                                    }
                                });
                                break;
                            } else if (response[0].equalsIgnoreCase("internet")) {
                                // Index 0 internet on the joined network leads to the same
                                // in-range or no-device choice as in startBroadcast.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        String homeeSSID = getSSIDFromToAddedHomeeInRange(uidEditText.getText().toString());
                                        if (!TextUtils.isEmpty(homeeSSID)) {
                                            showUninitializedHomeeInRangePopUpWindow(homeeSSID);
                                        } else {
                                            showNoHomeeFoundPopUpWindow();
                                        }
                                    }
                                });
                                break;
                            }
                        }
                    }
                }


                // Reached only when none of the polls saw the device SSID; the in-range popup,
                // still in its progress state, is closed before the error popup appears.
                if (!wifiChanged){
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (uninitializedHomeeInRangePopupWindow != null && uninitializedHomeeInRangePopupWindow.isShowing()) {
                                uninitializedHomeeInRangePopupWindow.dismiss();
                            }
                            showChangeWifiErrorPopUpWindow();
                        }
                    });
                }
            }
        };
        Thread myThread = new Thread(myRunnable);
        myThread.start();
    }

    /**
     * Ask for location permission
     */
    public void checkLocationPersmission(){
        // Fine location permission is needed before scan results can be read; without it no scan
        // is started and the open-network list stays empty.
        int permissionCheck = ContextCompat.checkSelfPermission(getActivity(), ACCESS_FINE_LOCATION);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getString(R.string.SETUP_SCREEN_HOMEEWIFI_PERMISSION_ANDROID));
            alertDialogBuilder.setInverseBackgroundForced(true);
            alertDialog = alertDialogBuilder.create();
            // The dialog's single button only asks for the permission; the outcome arrives in
            // onRequestPermissionsResult under REQUEST_FINE_LOCATION_CODE.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(new String[]{ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION_CODE);
                    alertDialog.cancel();
                }
            });
            alertDialog.show();
        }
        else{
            startWifiScan();
        }
    }

    /**
     * Starts the scan only for this fragment's request code and only when the first result is
     * granted; a denial or an empty result array leaves Wi-Fi unscanned.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_FINE_LOCATION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startWifiScan();
            }
        }
    }

    /**
     * Starts a single Wi-Fi scan unless the phone is already on the device network for the uid in
     * the field. The receiver is registered only when WifiManager exists and Wi-Fi is enabled, so
     * with Wi-Fi off nothing is scanned and receiverWifi stays null.
     */
    private void startWifiScan(){
        String currentSSID = Functions.getCurrentSsid(getActivity().getApplicationContext());
        // The comparison uses the field's text at call time, which is whatever the field holds
        // right after inflation when onCreateView triggers it.
        if (currentSSID.equalsIgnoreCase("homee - " + uidEditText.getText().toString()) == false) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Set before registration so the first SCAN_RESULTS_AVAILABLE_ACTION broadcast after
            // this point is the one processed.
            isFirstWifiScan = true;
            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                receiverWifi = new WifiReceiver();
                // Registered on the activity and kept until onDestroy, even though only its first
                // delivery does any work.
                getActivity().registerReceiver(receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
                wifiManager.startScan();
            }
        }
    }

    /**
     * Inner receiver that turns the first scan-result broadcast into entries in
     * foundedHommesWithOpenWifi, reading the fragment's wifiManager and isFirstWifiScan fields
     * directly.
     */
    class WifiReceiver extends BroadcastReceiver {
        public void onReceive(Context c, Intent intent) {
            // Clearing the flag here, on the main thread, means any later scan broadcast,
            // including ones started by other apps, is ignored.
            if (wifiManager != null && isFirstWifiScan) {
                isFirstWifiScan = false;
                // The results are fetched on the receiving thread and the list is then filtered on
                // a worker, so onReceive returns quickly.
                final List<ScanResult> wifiList = wifiManager.getScanResults();
                Runnable myRunnable = new Runnable() {
                    public void run() {
                        for (int i = 0; i < wifiList.size(); i++) {
                            String ssid = wifiList.get(i).SSID;
                            // The SSID must contain the prefix in any letter case, and the network
                            // counts as open only when its capabilities mention none of WEP, PSK,
                            // EAP or WPA.
                            if (ssid.toLowerCase().contains("homee - ".toLowerCase())){
                                if // check if network is open
                                ((!(wifiList.get(i).capabilities.contains("WEP") == true ||
                                        wifiList.get(i).capabilities.contains("PSK") == true ||
                                        wifiList.get(i).capabilities.contains("EAP") == true ||
                                        wifiList.get(i).capabilities.contains("WPA") == true))) {
                                    // The same SSID can be added more than once if several access
                                    // points broadcast it; lookups return the first match, so
                                    // duplicates do not change the result.
                                    foundedHommesWithOpenWifi.add(wifiList.get(i).SSID);
                                }
                            }
                        }
                    }
                };
                Thread myThread = new Thread(myRunnable);
                myThread.start();
            }
        }
    }
}
