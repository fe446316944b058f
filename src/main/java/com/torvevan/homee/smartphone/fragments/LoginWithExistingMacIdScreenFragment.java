/*
 * Lets the user log in to a homee chosen by its uid, either picked from the homees in the local
 * database, typed in, or scanned with the barcode screen, with the label kept as "name (uid)" or
 * as a bare uid. The login button cuts the uid out of that label and stores the per-uid proxy
 * choice. It then runs the authentication on a new thread, which reads the "key=value" lines of
 * the answer and branches on the code: 200 stores the session and opens the main screen, 401
 * blocks the login button with a countdown, 418 retries once with the password change flag, and
 * 900 opens the update screen. Results reach the views through runOnUiThread. The fields
 * progressDialog, alertDialog, snackbar and timer are shared between that thread, the UI callbacks
 * and the lifecycle methods that dismiss or cancel them. Six taps on a hidden layout open a
 * developer screen, and a proxy switch is shown only when the developer flags in the shared
 * preferences allow it.
 */
package com.torvevan.homee.smartphone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.OldHomeeSupportLoginToHomeeAndStartUpdateScreen;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.barcodescanner.BarcodeViewActivity;
import com.torvevan.homee.smartphone.elements.Homee;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.LoginWithExistingMacIdScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.RemoveAllUsersFromHomeeScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.SecretDevModeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeIDScreenFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.CountDownTimer;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class LoginWithExistingMacIdScreenFragment extends Fragment{

    private static final String TAG = "LoginWithExistingMacId";

    /**
     * Inflated in onCreateView and used for the developer, proxy and countdown views and as the
     * snackbar parent, so onCreateView must have run before onActivityCreated, startTimer or
     * showSnackbar use it.
     */
    View rootView;
    /**
     * Holds the selected homee label: "name (uid)" when set from the database or the popup menu,
     * or a bare uid when set from the add popup. The forgot, login and 900 paths read it back and
     * cut the uid out of the parentheses.
     */
    private TextView macAddressTextView;
    private LinearLayout macAddressTextViewUnderline;
    private Button addNewHomeeButton;
    private Button arrowDown;
    private Button allForgotButton;
    private Button loginButton;
    private Button createHomeeButton;
    private Button testHomeeButton;
    private EditText userNameEditText;
    private EditText passwordEditText;

    /**
     * Rebuilt on every opening of the list and set to null once an entry is picked.
     */
    private PopupMenu macIdsPopUpMenu;
    private PopupWindow macIdsPopUpWindow;
    /**
     * Last dialog built by showAlertDialog; the background thread dismisses it after
     * TIME_BETWEEN_DIALOG_IN_MSEC, and onStop dismisses it if it is still showing.
     */
    private AlertDialog alertDialog;
    /**
     * Last snackbar from showSnackbar; it is shown indefinitely and only dismissed when the login
     * countdown finishes.
     */
    private Snackbar snackbar;

    /**
     * Shown while an authentication attempt runs and dismissed by the branch that ends the
     * attempt, or by onStop when the screen goes to the background.
     */
    private ProgressDialog progressDialog;
    /**
     * Filled from the homee_ip line of a 900 answer and handed to the update screen as the
     * "homee_ip" extra.
     */
    private String homeeIP;
    /**
     * True once the 418 retry with the password change flag has been started, so a further 418
     * shows the error instead of retrying again; it is set back to false after that error is
     * shown.
     */
    private boolean startedThePasswordChangeBefore = false;

    /**
     * Countdown that keeps the login button disabled after a 401; startTimer cancels any previous
     * one before starting a new one, and onDestroyView cancels it.
     */
    private CountDownTimer timer = null;

    //MAC ADD POPUP WINDOW STUFF
    private Button readyHomeeButton;
    /**
     * Add popup used from Android O (API 26) on; the older releases use newHomeePopUpWindow
     * instead.
     */
    private PopupWindow androidO;
    private PopupWindow newHomeePopUpWindow;
    /**
     * Content views of the two add popups; onActivityResult writes a scanned uid into whichever
     * one exists, checking newPopUpWindowView first.
     */
    private View androidOview;
    private View newPopUpWindowView;
    private Button camButton;
    /**
     * Request code for the barcode scanner; onActivityResult only handles results that carry this
     * code.
     */
    private static  int BARCODE_SCANNER_CALL = 10;
    /**
     * How long the background thread sleeps while an error dialog stays visible before it posts
     * the dismissal, so 3000 ms gives three seconds.
     */
    private static  int TIME_BETWEEN_DIALOG_IN_MSEC = 3000;

    /**
     * Hidden tap target: counted taps on it open the developer screen.
     */
    private RelativeLayout superSecretDevMode;
    private RelativeLayout newProxyLayout;
    private Switch newProxySwitch;
    /**
     * Taps on the hidden layout. The developer screen opens only when the count equals exactly 6,
     * so later taps do nothing until onResume resets the count to zero.
     */
    private int clickCount = 0;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_login_with_existing_mac_id_screen, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        // Coming back to this screen restarts the hidden tap count and rereads the proxy flags, so
        // changes written to the shared preferences file meanwhile are reflected in the proxy row.
        if(clickCount>0){
            clickCount=0;
        }
        checkNewProxyToggle();
        super.onResume();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups go through the activity's view hierarchy, so they only find the controls
        // once the fragment view has been attached to it; the developer, proxy and switch views
        // below are looked up in rootView instead.
        macAddressTextViewUnderline = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_text_view_underline);

        addNewHomeeButton = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_add_new_mac_id_button);

        arrowDown = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_arrow_down_button);

        allForgotButton = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_screen_all_forgot_button);

        loginButton = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_login_button);

        createHomeeButton = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_screen_create_homee_button);

        testHomeeButton = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_screen_test_homee_button);

        macAddressTextView = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_mac_id_text_view);

        userNameEditText =getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_user_name_edittext);

        passwordEditText = getActivity().findViewById(R.id.fragment_login_with_existing_mac_id_password_edittext);

        superSecretDevMode = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_super_secret_dev_mode);

        newProxyLayout = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_new_proxy_layout);

        newProxySwitch = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_new_proxy_layout_switch);

        addNewHomeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddNewHomeePopUpWindow();
            }
        });

        arrowDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMacIdsPopUpWindow(v);
            }
        });

        allForgotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the remove-all-users screen for the selected homee, passing the uid in the
                // "uid" extra.
                String uid = macAddressTextView.getText().toString();

                if(uid.contains("(")&&uid.contains(")")){
                    // The label has the form "name (uid)". Everything after the last " (" up to the last
                    // character is kept. For example, "Kitchen (ABC123)" has " (" at index 7, so
                    // this takes substring(9, 15), which is "ABC123". Text typed by hand without
                    // parentheses is used unchanged as the uid.
                    uid = uid.substring(uid.lastIndexOf(" (")+2,uid.length()-1); //cut out uid
                }

                Intent intent = new Intent(getActivity().getApplicationContext(), RemoveAllUsersFromHomeeScreenFragmentActivity.class);
                intent.putExtra("uid",uid);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.bottom_up_animation, android.R.anim.fade_out);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = macAddressTextView.getText().toString();

                // Same uid extraction as for the forgot button, so a bare uid typed in the add
                // popup passes through unchanged.
                if(uid.contains("(")&&uid.contains(")")){
                    uid = uid.substring(uid.lastIndexOf(" (")+2,uid.length()-1); //cut out uid
                }
                // Preference key per homee, e.g. uid ABC123 gives "ABC123_proxy"; it records
                // whether that homee was last logged in with the new proxy switched on.
                String proxyUID = uid+""+"_proxy";
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // A missing switch and an unchecked switch both store false, so both the global
                // proxy setting and the per-uid flag follow the switch state at the moment of
                // login.
                if (newProxySwitch != null && newProxySwitch.isChecked()){
                    HelperFunctions.setNewProxy(true,getContext());
                    editor.putBoolean(proxyUID, true).apply();

                }else{
                    HelperFunctions.setNewProxy(false,getContext());
                    editor.putBoolean(proxyUID, false).apply();
                }

                // The proxy choice is written before the authentication thread is started.
                startAuthentificationProcess(uid);

            }
        });

        createHomeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leaves this screen for the homee id setup; finish() drops it from the back
                // stack.
                Intent intent = new Intent(getActivity().getApplicationContext(), homeeIDScreenFragmentActivity.class);
                startActivity(intent);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.bottom_up_animation, android.R.anim.fade_out);
            }
        });

        testHomeeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns simulation mode on before opening the main screen without any login; a
                // successful real login sets it back to false.
                AppSettings.getSettingsRef().setIsSimulationMode(true);
                Intent intent = new Intent(getActivity().getApplicationContext(), MainFragmentActivity.class);
                startActivity(intent);
            }
        });

        macAddressTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the label opens the same list as the arrow and turns the underline
                // green; the menu's dismiss listener restores the underline color.
                showMacIdsPopUpWindow(view);
                macAddressTextViewUnderline.setBackgroundColor(getResources().getColor(R.color.green));
            }
        });

        //uid or name of the current homee in database is automatically shown in macIdTextView
        Homee h = new Homee();
        // Preselects the first homee returned by the database. An exception such as get(0) on an
        // empty list is printed, and h stays the newly constructed Homee, which is only shown if
        // it has a non-empty uid.
        try{
            h = APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(getActivity().getApplicationContext()).getHomeesOnceConnectedFromDatabase().get(0);
        }catch(Exception e){
            e.printStackTrace();
        }

        if (h != null && !TextUtils.isEmpty(h.getUid())){
            // Both label forms end in " (uid)", which the login and forgot paths rely on to cut
            // the uid out again.
            String name = "";
            if (!TextUtils.isEmpty(h.getHomeeName())){
                name = Functions.decodeUTF(h.getHomeeName())+" ("+h.getUid()+")";
            }else{
                name = Functions.decodeUTF(h.getHomeeName())+" "+getString(R.string.GENERAL_HOMEE)+" ("+h.getUid()+")";
            }
            macAddressTextView.setText(name);
        }


        superSecretDevMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count keeps growing past 6, so only the sixth tap starts the developer
                // screen.
                clickCount +=1;
                if(clickCount ==6){
                    Intent intent = new Intent(getActivity(), SecretDevModeFragmentActivity.class);
                    getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                    startActivity(intent);
                }
            }
        });
        // Sets the proxy row visibility from the preferences before the screen is first shown;
        // onResume repeats this on every return.
        checkNewProxyToggle();
        // When the "activity_name" extra equals the simple name of MainFragmentActivity, the
        // screen was opened from the main screen and the Up button gets a close icon. A host
        // activity of another type makes the cast throw, and that exception is only logged.
        try {
            if (getActivity().getIntent().getExtras() != null) {
                String activity = getActivity().getIntent().getExtras().getString("activity_name", "");
                if (activity!= null && !TextUtils.isEmpty(activity)){
                    if (activity.equalsIgnoreCase(MainFragmentActivity.class.getSimpleName())) {
                        if (((LoginWithExistingMacIdScreenFragmentActivity) getActivity()).getSupportActionBar() != null)
                            ((LoginWithExistingMacIdScreenFragmentActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_close_white);
                    }
                }
            }


        }catch (Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Shows the proxy row when both the secret_dev_Mode and the show_proxy flags are true and
     * hides it when show_proxy is false; with show_proxy true but developer mode off, the current
     * visibility is left as it was.
     */
    private void checkNewProxyToggle() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        boolean dev_mode = sharedPreferences.getBoolean("secret_dev_Mode", false);
        boolean show_proxy = sharedPreferences.getBoolean("show_proxy", false);
        if (dev_mode&&show_proxy) {
            newProxyLayout.setVisibility(View.VISIBLE);
        }else if(!show_proxy){
            newProxyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Dialogs still open when the screen stops are dismissed here; the background thread
            // may still post its own dismiss of the same dialog later.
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

    @Override
    public void onDestroyView() {
        // Stops the countdown so that its callbacks no longer update the views of the destroyed
        // layout.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, but only Up/Home acts. It goes back to the main screen through
        // onBackPressed when the screen was opened from there, and otherwise to the first
        // create-homee screen; missing extras throw and take that same fallback.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                try {
                    String activity = getActivity().getIntent().getExtras().getString("activity_name");
                    if (activity != null && activity.equalsIgnoreCase(MainFragmentActivity.class.getSimpleName())) {
                        onBackPressed();
                    }else{
                        startActivity(new Intent(getActivity().getApplicationContext(), CreateNewHomeeFirstScreenFragmentActivity.class));
                        getActivity().overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_out_right);
                    }

                }catch (Exception e){
                    startActivity(new Intent(getActivity().getApplicationContext(), CreateNewHomeeFirstScreenFragmentActivity.class));
                    getActivity().overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_out_right);
                }
                // Runs for both branches; onBackPressed has already called finish() itself on its
                // path.
                getActivity().finish();

        }
        return true;
    }

    @SuppressLint("InflateParams")
    private void showMacIdsPopUpWindow(final View view) {
        // Builds a new menu on each call with one item per connected homee: item id and order are
        // the list index, and the title is "name (uid)", or the generic homee string plus " (uid)"
        // when the name is empty.
        if(macIdsPopUpWindow == null || !macIdsPopUpWindow.isShowing()){

            macIdsPopUpMenu = new PopupMenu(getActivity().getApplicationContext(), view);

            ArrayList<Homee> homees = APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(getActivity().getApplicationContext()).getHomeesOnceConnectedFromDatabase();

            final ArrayList<String> macIdStrings = new ArrayList<>();
            for(Homee h : homees){
                if (!TextUtils.isEmpty(h.getHomeeName())){
                    macIdStrings.add(Functions.decodeUTF(h.getHomeeName())+" ("+h.getUid()+")");
                }else{
                    macIdStrings.add(getString(R.string.GENERAL_HOMEE) + " ("+ h.getUid()+")");
                }
            }

            for (int i=0; i<macIdStrings.size(); i++){
                macIdsPopUpMenu.getMenu().add(1, i, i,  macIdStrings.get(i));
            }

            macIdsPopUpMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The chosen title becomes the label, keeping the parentheses so the uid can
                    // later be cut out of it.
                    macAddressTextView.setText(item.getTitle());
                    macIdsPopUpMenu.dismiss();
                    macIdsPopUpMenu = null;
                    return false;
                }
            });
            macIdsPopUpMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu popupMenu) {
                    // Restores the normal underline color whether an entry was picked or the menu
                    // was closed without a choice.
                    macAddressTextViewUnderline.setBackgroundColor(getResources().getColor(R.color.underline_mac_adress));
                }
            });
            macIdsPopUpMenu.show();
        }
    }

    @SuppressLint("InflateParams")
    private void showAddNewHomeePopUpWindow() {

        // The guard only looks at the pre-O popup. Both branches inflate the same layout and wire
        // the same text field, ready button and camera button; they differ in the fields that hold
        // the popup and in how it is positioned.
        if(newHomeePopUpWindow == null || !newHomeePopUpWindow.isShowing()){
            Log.e("OS Version:",Build.VERSION.RELEASE);
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                newPopUpWindowView = inflater.inflate(R.layout.popup_login_with_existing_mac_id_screen_add_new_homee_layout, null);

                //get the location of the button in the window
                int [] location = new int[] { 0, 0 };
                // Fills location with the button's x and y on screen; only the y value is used as
                // the popup's vertical offset.
                addNewHomeeButton.getLocationOnScreen(location);

                int yPos = location[1];

                // The popup width is the user name field's measured width, which is 0 if that
                // field has not been measured yet.
                newHomeePopUpWindow = new PopupWindow(newPopUpWindowView, userNameEditText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                newHomeePopUpWindow.setContentView(newPopUpWindowView);

                newHomeePopUpWindow.showAsDropDown(newPopUpWindowView, (int) getResources().getDimension(R.dimen.activity_horizontal_margin), yPos);

                // These settings are changed after the popup is already showing, and they only
                // take effect through the update() call that follows.
                newHomeePopUpWindow.setFocusable(true);
                newHomeePopUpWindow.setOutsideTouchable(true);
                newHomeePopUpWindow.update();

                final LinearLayout macAddressEditTextUnderline = newPopUpWindowView.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext_underline);

                final EditText macAddressEditText =  newPopUpWindowView.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext);
                macAddressEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Green underline while the field has text, the list underline color when
                        // it is empty.
                        if(macAddressEditText.getText().length() == 0){
                            macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                        }else{
                            macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                    }
                });

                readyHomeeButton = newPopUpWindowView.findViewById(R.id.activity_login_with_existing_mac_id_screen_ready_button);
                readyHomeeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty field leaves the current label unchanged; otherwise the typed
                        // text becomes the label as a bare uid, which the later uid extraction
                        // leaves unchanged because it has no parentheses.
                        if (macAddressEditText.getText().toString().length() > 0) {
                            macAddressTextView.setText(macAddressEditText.getText().toString());
                        }

                        newHomeePopUpWindow.dismiss();
                    }
                });
                camButton = newPopUpWindowView.findViewById(R.id.activity_login_with_existing_mac_id_screen_cam_button);
                camButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The scanner result comes back through onActivityResult under
                        // BARCODE_SCANNER_CALL and is written into this popup's text field.
                        Intent intent = new Intent(getActivity().getApplicationContext(), BarcodeViewActivity.class);
                        startActivityForResult(intent, BARCODE_SCANNER_CALL);
                        getActivity().overridePendingTransition(R.anim.bottom_up_animation, android.R.anim.fade_out);
                    }
                });
            }else{
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                androidOview = inflater.inflate(R.layout.popup_login_with_existing_mac_id_screen_add_new_homee_layout, null);

                androidO = new PopupWindow(androidOview, userNameEditText.getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                // From O on, the popup drops down under the uid label, shifted 10 px left and 80
                // px up; focusable and outside touch take effect through the update() below.
                androidO.showAsDropDown(macAddressTextView,-10,-80);
                androidO.setFocusable(true);
                androidO.setOutsideTouchable(true);

                androidO.setContentView(androidOview);
                androidO.update();
                final LinearLayout macAddressEditTextUnderline = androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext_underline);

                final EditText macAddressEditText =  androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext);
                macAddressEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Same underline coloring rule as in the pre-O popup.
                        if(macAddressEditText.getText().length() == 0){
                            macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.list_view_underline_color));
                        }else{
                            macAddressEditTextUnderline.setBackgroundColor(getResources().getColor(R.color.green));
                        }
                    }
                });

                readyHomeeButton = androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_ready_button);
                readyHomeeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same rule as the pre-O ready button: an empty field keeps the current
                        // label.
                        if (macAddressEditText.getText().toString().length() > 0) {
                            macAddressTextView.setText(macAddressEditText.getText().toString());
                        }

                        androidO.dismiss();
                    }
                });
                camButton = androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_cam_button);
                camButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity().getApplicationContext(), BarcodeViewActivity.class);
                        startActivityForResult(intent, BARCODE_SCANNER_CALL);
                        getActivity().overridePendingTransition(R.anim.bottom_up_animation, android.R.anim.fade_out);
                    }
                });

            }

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try{
            // Writes the scanned "uid" extra into the add popup's text field, whose watcher then
            // recolors the underline. resultCode is not checked, and results without data or with
            // another request code are ignored. A missing extras bundle throws and is only logged.
            if (requestCode == BARCODE_SCANNER_CALL && data!= null){
                if(newPopUpWindowView != null){
                    EditText editText = newPopUpWindowView.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext);
                    editText.setText(data.getExtras().getString("uid",""), TextView.BufferType.EDITABLE);
                }else if(androidOview != null){
                    EditText editText = androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext);
                    editText.setText(data.getExtras().getString("uid",""), TextView.BufferType.EDITABLE);
                }else{
                    // With neither popup view created yet, a new copy of the popup layout is
                    // inflated into androidOview and filled; it is not attached to any popup
                    // window here.
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    androidOview = inflater.inflate(R.layout.popup_login_with_existing_mac_id_screen_add_new_homee_layout, null);

                    EditText editText = androidOview.findViewById(R.id.activity_login_with_existing_mac_id_screen_mac_id_edittext);
                    editText.setText(data.getExtras().getString("uid",""), TextView.BufferType.EDITABLE);
                }

            }
        }catch(Exception e){
            Log.e(TAG, Log.getStackTraceString(e));
        }


    }

    /**
     * Fragment has no back callback of its own, so this runs only when called, as the Up handler
     * does. It returns to the main screen if the screen was opened from there, and otherwise, also
     * when the extras are missing, to the first create-homee screen; the activity is finished in
     * every case.
     */
    public void onBackPressed(){

        try {
            String activity = getActivity().getIntent().getExtras().getString("activity_name");
            if (activity != null && activity.equalsIgnoreCase(MainFragmentActivity.class.getSimpleName())) {
                Intent intent = new Intent(getActivity().getApplicationContext(), MainFragmentActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_down_animation);
            }else{
                Intent intent = new Intent(getActivity().getApplicationContext(), CreateNewHomeeFirstScreenFragmentActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_out_right);
            }

        }catch (Exception e){
            Intent intent = new Intent(getActivity(), CreateNewHomeeFirstScreenFragmentActivity.class);
            startActivity(intent);
            getActivity().overridePendingTransition(R.anim.activity_enter_from_left, R.anim.activity_exit_out_right);
        }
        getActivity().finish();
    }

    @SuppressLint("InflateParams")
    private void startAuthentificationProcess(final String uid){

        // A dialog that is already showing, as during the 418 retry that calls this method again,
        // is kept instead of a second one being stacked on top.
        if(progressDialog == null || !progressDialog.isShowing()){
            progressDialog = ProgressDialog.show(getActivity(), getString(R.string.GENERAL_LOGIN), getString(R.string.SETUP_SCREEN_LOGIN_PROGRESS_ANDROID), true);
        }

        // The request runs on a new thread so it does not block the UI thread; dialogs, navigation
        // and the countdown are posted back with runOnUiThread.
        final Runnable masterHomeeThread = new Runnable() {
            @Override
            public void run() {
                // Starts true and is cleared by each handled outcome; anything still true at the
                // end falls through to the general error dialog.
                boolean errorOccured = true;
                try {
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    String gcm_reg_id = sharedPreferences.getString("gcm_reg_id","");
                    // First attempt with the last argument false; the 418 path repeats the same
                    // call with true.
                    ArrayList<String> content = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).authentification(
                            uid,"","homee", userNameEditText.getText().toString().trim(),passwordEditText.getText().toString().trim(),
                            "", gcm_reg_id,
                            AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"), false);
                    if (content != null) {
                        int code = 0;
                        String message = "";
                        int block_time = 0;
                        // Every answer line has the form "key=value", and the value starts after
                        // the key and the "=" sign, e.g. "code=401" gives substring(5), which is
                        // "401". Any line containing "code" is parsed, and the last such line
                        // wins.
                        for (String line : content) {
                            String code_line ="code";
                            if (line.contains(code_line)) {
                                code = Functions.stringToIntReturnInt(line.substring(code_line.length() + 1));
                                // For a 401 the answer is read as ending in the message and then
                                // the block time in seconds, e.g. a last line "30" gives
                                // block_time 30. A non-numeric last line throws and ends in the
                                // general error.
                                if(code == 401) {
                                    //second last index is message, last index is block_time
                                    message =  content.get(content.size()-2);
                                    block_time =  Integer.valueOf(content.get(content.size()-1));
                                }

                            }
                        }
                        // A 200 answer is copied both into the shared preferences and into a
                        // temporary Homee, which is then added to the homee database.
                        if (code == 200) {
                            Homee tmp = new Homee(); //interim database storage
                            String access_token_line = "access_token";
                            String user_id_line = "user_id";
                            String device_id_line = "device_id";
                            String expires_line = "expires";
                            for (String line : content) {
                                // The checks form an else-if chain on contains(), so a line is
                                // stored only under the first key it contains.
                                if (line.contains(access_token_line)) {
                                    editor.putString(access_token_line, line.substring(access_token_line.length() + 1, line.length())); //+1 is the length of equal character "="!
                                    editor.apply();
                                    tmp.setAccessToken(line.substring(access_token_line.length() + 1, line.length()));
                                } else if (line.contains(user_id_line)) {
                                    editor.putString(user_id_line, line.substring(user_id_line.length() + 1, line.length())); //+1 is the length of equal character "="!
                                    editor.apply();
                                    // user_id and expires are parsed as integers; a non-numeric
                                    // value throws and the attempt ends in the general error.
                                    tmp.setUserID(Integer.parseInt(line.substring(user_id_line.length() + 1, line.length())));
                                } else if (line.contains(device_id_line)) {
                                    editor.putString(device_id_line, line.substring(device_id_line.length() + 1, line.length())); //+1 is the length of equal character "="!
                                    editor.apply();
                                    tmp.setDeviceID(line.substring(device_id_line.length() + 1, line.length()));
                                } else if (line.contains(expires_line)) {
                                    editor.putString(expires_line, line.substring(expires_line.length() + 1, line.length())); //+1 is the length of equal character "="!
                                    editor.apply();
                                    tmp.setExpires(Integer.parseInt(line.substring(expires_line.length() + 1, line.length())));
                                }
                            }
                            // Stored as whole seconds since the epoch, e.g. 12,345 ms becomes
                            // "12"; the Homee gets the same value as an int.
                            editor.putString("get_access_token_timestamp_in_sec", System.currentTimeMillis()/1000+""); //save the timestamp when the access_token was requested in [s]
                            editor.apply();

                            tmp.setGetAccessTokenTimestampInSec((int)(System.currentTimeMillis()/1000));
                            editor.putString("user_name", userNameEditText.getText().toString().trim());
                            editor.apply();
                            tmp.setUserName(userNameEditText.getText().toString().trim());

                            // The uid and device app written here are read back below as the
                            // websocket parameters.
                            editor.putString("uid", uid);
                            editor.apply();
                            editor.putInt("device_app", AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"));
                            editor.apply();
                            tmp.setUid(uid);
                            APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(getActivity().getApplicationContext()).addHomee(tmp);

                            //clear the locally cached data before the new session starts
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearGroupsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearHomeegramsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearNodesLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearRelationshipsLocal();
                            APILocalData.getAPILocalDataReference(getActivity().getApplicationContext()).clearUsersLocal();

                            (((MyApplication) getActivity().getApplicationContext())).startWebsocketConnection(sharedPreferences.getString("access_token", ""), sharedPreferences.getString("uid", ""));

                            AppSettings.getSettingsRef().setIsSimulationMode(false);

                            // Static flag set on the main screen class before it is started.
                            MainFragmentActivity.hideDrawer = true;
                            Intent intent = new Intent(getActivity().getApplicationContext(), MainFragmentActivity.class);
                            startActivity(intent);
                            getActivity().finish();
                            getActivity().overridePendingTransition(android.R.anim.fade_in, R.anim.bottom_down_animation);
                            errorOccured = false;

                        } else if (code == 401) {
                            // A message equal to "Deactivated user." (case ignored) shows a fixed
                            // text with no countdown. Any other 401 shows the blocked description
                            // and disables the login button for block_time seconds.
                            final int secondsToWait = block_time;
                            progressDialog.dismiss();
                            String deactivated = "Deactivated user.";
                            if(message.equalsIgnoreCase(deactivated)){
                                final String waitTimeText =  getString(R.string.CONNECTION_CLOSECODE_4423);
                               showSnackbar(waitTimeText);
                            }else{
                                final String waitTimeText =  getString(R.string.ERROR_LOGIN_AUTHENTICATION_BLOCKED_FOR);
                                final String descriptionForSnackbar = getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION);
                                //Show snackbar and block the login button for the remaining time
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSnackbar(descriptionForSnackbar);
                                        startTimer(secondsToWait,waitTimeText);
                                    }
                                });

                            }

                            errorOccured = false;
                        } else if (code == 418) {
                            //on the first 418, retry the login once with the password change flag set

                            if(!startedThePasswordChangeBefore) {
                                // Same credentials as the first attempt, this time with the
                                // password change flag set to true.
                                ArrayList<String> password_change_content = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).authentification(
                                        uid, "", "homee", userNameEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(),
                                        "", sharedPreferences.getString("gcm_reg_id", ""),
                                        AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"), true);
                                // without an answer the general error at the end of run() is shown
                                errorOccured = password_change_content == null;

                                if (password_change_content != null) {
                                    int password_change_code = 0;
                                    for (String line : password_change_content) {
                                        String code_line = "code";
                                        if (line.contains(code_line)) {
                                            password_change_code = Functions.stringToIntReturnInt(line.substring(code_line.length() + 1, line.length())); //+1 is the length of equal character "="!
                                        }
                                    }
                                    // If this call also answers 418, the authentication error is
                                    // shown for three seconds and the flag is cleared. Any other
                                    // code reruns the whole login on the UI thread with the flag
                                    // set, so a 418 on that rerun takes the else branch below.
                                    if (password_change_code == 418) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                                showAlertDialog(getString(R.string.ERROR_LOGIN_AUTHENTICATION_HEADER), getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION));
                                            }
                                        });
                                        //show AlertDialog for 3 seconds waiting for the error to be displayed to the user
                                        Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                                        //dismiss the AlertDialog and go back to  the LoginScreen
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                alertDialog.dismiss();
                                            }
                                        });
                                        startedThePasswordChangeBefore = false;
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                //retry the login
                                                startAuthentificationProcess(uid);
                                            }
                                        });
                                        startedThePasswordChangeBefore = true; // get to the else case if retried after the first 418 attempt
                                    }
                                }
                            }else{ //418 again after the retry: show the error and reset the flag
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        showAlertDialog(getString(R.string.ERROR_LOGIN_AUTHENTICATION_HEADER), getString(R.string.ERROR_LOGIN_AUTHENTICATION_DESCRIPTION));
                                    }
                                });
                                //show AlertDialog for x amount of seconds waiting for the error to be displayed to the user
                                Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                                //dismiss the AlertDialog and go back to  the LoginScreen
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        alertDialog.dismiss();
                                    }
                                });
                                startedThePasswordChangeBefore = false;
                                errorOccured = false;
                            }
                        } else if(code == 900){
                            // Takes the value of the homee_ip line, with the last matching line
                            // winning, for the update screen started below.
                            for (String line : content) {
                                String ip_line ="homee_ip";
                                if (line.contains(ip_line)) {
                                    homeeIP = line.substring(ip_line.length() + 1, line.length());
                                }
                            }
                            getActivity().runOnUiThread(new Runnable(){
                                @Override public void run() {
                                    progressDialog.dismiss();
                                    // The uid is cut from the label again on the UI thread, in the
                                    // same way as in the login click handler.
                                    String macIdText = macAddressTextView.getText().toString();
                                    if(macIdText.contains("(")&&macIdText.contains(")")){
                                        macIdText = macIdText.substring(macIdText.lastIndexOf(" (")+2,macIdText.length()-1); //cut out uid
                                    }
                                    Intent updateHomeeDeviceScreenIntent = new Intent(getActivity().getApplicationContext(), OldHomeeSupportLoginToHomeeAndStartUpdateScreen.class);
                                    updateHomeeDeviceScreenIntent.putExtra("homee_ip", homeeIP);
                                    updateHomeeDeviceScreenIntent.putExtra("uid", macIdText);
                                    startActivity(updateHomeeDeviceScreenIntent);
                                    getActivity().finish();
                                    getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);;
                                }
                            });
                            errorOccured = false;
                        }
                    }
                }catch (Exception e){
                    Log.e(TAG, Log.getStackTraceString(e));
                }

                // This is reached on any exception, when content or the password change answer is
                // null, or when the code is none of 200, 401, 418 or 900. The general error is
                // shown for TIME_BETWEEN_DIALOG_IN_MSEC and then dismissed. It is skipped when the
                // screen has been left meanwhile.
                if (errorOccured && getActivity() != null){
                    // Dismisses the progress dialog and replaces it with the general error, which
                    // is not cancelable and is closed by the dismiss posted after the sleep.
                    getActivity().runOnUiThread(new Runnable(){
                        @Override public void run() {
                            progressDialog.dismiss();
                            showAlertDialog(getString(R.string.ERROR_GENERAL_HEADER), getString(R.string.ERROR_GENERAL_DESCRIPTION));

                        }
                    });
                    try {
                        //show AlertDialog for 3 seconds waiting for the error to be displayed to the user
                        Thread.sleep(TIME_BETWEEN_DIALOG_IN_MSEC);
                    } catch (InterruptedException e) {
                        Log.e(TAG, Log.getStackTraceString(e));
                    }
                    //dismiss the AlertDialog and go back to  the LoginScreen
                    if (getActivity() != null) getActivity().runOnUiThread(new Runnable(){
                        @Override public void run() {
                            alertDialog.dismiss();
                        }
                    });

                }
            }
        };
        // A new thread is created for every attempt, the 418 retry included.
        Thread t = new Thread(masterHomeeThread);
        t.start();
    }

    /**
     * Not cancelable, so the dialog only closes through the dismiss the background thread posts
     * after the delay, or through onStop. Each call overwrites the alertDialog field with the new
     * dialog.
     */
    public void showAlertDialog(String title, String description){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(description);
        alertDialogBuilder.setInverseBackgroundForced(true);
        alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Must run on the UI thread, as the 401 branch does through runOnUiThread. It disables the
     * login button and draws its background at alpha 128 of 255, replaces any running countdown,
     * and shows the remaining seconds on each tick; onFinish restores the button.
     */
    public void startTimer(int waitingTimeInSeconds, String timeText) {
        loginButton.setClickable(false);
        loginButton.getBackground().setAlpha(128);
        final String waitingTimeText = getString(R.string.ERROR_LOGIN_AUTHENTICATION_BLOCKED_FOR);
        final int CONVERT_TO_MILLISECONDS = 1000;
        // With the subtraction at 0, the duration is exactly waitingTimeInSeconds * 1000, e.g. 30
        // seconds gives 30,000 ms, ticking every 1000 ms.
        final int MINUS_SO_THAT_COUNTDOWN_AS_SHOWN_NEEDED = 0;
        final RelativeLayout nextLoginRemainingTimeLayout = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_layout);
        final TextView   nextLoginRemainingTextView = rootView.findViewById(R.id.fragment_login_with_existing_mac_id_next_login_text);
        if (timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer((waitingTimeInSeconds-MINUS_SO_THAT_COUNTDOWN_AS_SHOWN_NEEDED) * CONVERT_TO_MILLISECONDS, 1000) {

            public void onTick(long millisUntilFinished) {

                nextLoginRemainingTimeLayout.setVisibility(View.VISIBLE);
                nextLoginRemainingTextView.setVisibility(View.VISIBLE);
                // Whole seconds left, truncated, e.g. 29,500 ms shows as 29.
                String timeText =  waitingTimeText+" "+String.valueOf(millisUntilFinished/CONVERT_TO_MILLISECONDS)+" "+getString(R.string.CALENDAR_SECONDS);
                nextLoginRemainingTextView.setText(timeText);
            }

            // Hides the countdown, makes the button clickable again at full alpha and closes the
            // blocked snackbar shown with the 401.
            public void onFinish() {
                nextLoginRemainingTimeLayout.setVisibility(View.GONE);
                nextLoginRemainingTextView.setVisibility(View.GONE);
                loginButton.setClickable(true);
                loginButton.getBackground().setAlpha(255);
                if(snackbar != null){
                    snackbar.dismiss();
                }

            }

        }.start();


    }

    /**
     * Needs a view with id coordinatorLayout inside rootView. The snackbar stays until it is
     * dismissed, which startTimer's onFinish does; its text is set to 12sp and centered, the
     * action text to 14sp, on a red background.
     */
    public void showSnackbar(String description) {
        snackbar = Snackbar.make(rootView.findViewById(R.id.coordinatorLayout), description, Snackbar.LENGTH_INDEFINITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams params = textView.getLayoutParams();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        textView.setLayoutParams(params);
        textView.setGravity(Gravity.CENTER);
        TextView textUndo = snackbar.getView().findViewById(R.id.snackbar_action);
        textUndo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(getResources().getColor(R.color.popup_window_red_color));
        snackbar.show();

    }
}
