/*
 * Runs a checklist before a configured unit is handed over to a customer. At start it reads local
 * API data: network state, owned nodes, homeegrams, a group and a second user. Each result is kept
 * in a flag and shown as a green or red image. The update flag is set later by a websocket warning
 * sent in reply to the update request. Committing a six-character customer number reveals the
 * handover button, but only once all six flags are true. Pressing it fetches a login token on a
 * worker thread, then posts the unit id, customer number and stored password. The numeric reply is
 * shown as a snackbar; reply "1" also pushes user and settings changes and hides the handover
 * buttons.
 */
package com.torvevan.homee.smartphone.fragments.Settings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SettingsScreen;
import com.torvevan.homee.smartphone.customizedviews.CustomEditText;
import com.torvevan.homee.smartphone.fragmentactivity.Settings.SettingsHomeeVersionFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.helperclasses.WebsocketQueueHandler;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Group;
import com.torvevan.smartphone.library.elements.HomeeSettings;
import com.torvevan.smartphone.library.elements.Homeegram;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.elements.Warning;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SettingsHandoverFragment extends Fragment {

    private View rootView;
    private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver;
    /**
     * Starts empty and is replaced only by the commit button. The handover needs exactly six
     * characters. The websocket no-update path checks for at least six before calling
     * showHandoverButton, which then checks again for exactly six.
     */
    String customerNumber = "";
    //input fields
    CustomEditText homeeNameEditText;
    //shared preference object
    SharedPreferences pref;
    /**
     * One editor is shared by the whole fragment. deletePassword only stages removal of the
     * password key in it. The removal reaches the preferences file only when editor.apply() runs,
     * either after a reply of "1" or in the delayed logout.
     */
    SharedPreferences.Editor editor;

    //Custom Buttons
    Button editTextCommitButton, logoutButton, handover;
    //String variables
    String homeeName, token;

    //int variables
    int homeeColor;

    //RelativeLayout objects
    RelativeLayout logoutLayout, handoverButtonLayout;
    /**
     * Read once, when the fragment instance is created. Both handover requests build their URLs
     * from it, so this instance does not see a later change in AppSettings.
     */
    public final String baseUrl = AppSettings.getSettingsRef().getHandoverBaseUrl();

    /**
     * Set by checkUser to the first other user with role 2. setHomeeData edits and pushes it. The
     * handover button is only reachable when checkUser returned true, so it is set by the time
     * setHomeeData runs.
     */
    User customerUser;
    HomeeSettings settings;
    // boolean values
    boolean isNewUser, isGroupAdded, isAppOnline, allHomeegrams, allDevices, updateInstalled;

    //imageview

    ImageView appOnlineImage, allDevicesAddedImage, allHomeegramsAddedImage, groupAddedImage, newUserAddedImage,
            updateImage;


    /**
     * Only inflates the view. All view lookups and listeners are wired in onActivityCreated, which
     * relies on rootView having been set here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //inflate the layout

        rootView = inflater.inflate(R.layout.fragment_settings_handover, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The receiver is registered before getUpdate is called below, so the warning that answers
        // that request can be received. RECEIVER_NOT_EXPORTED limits it to broadcasts from inside
        // the app. It is unregistered in onDestroy.
        ContextCompat.registerReceiver(getActivity(), notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any exception in this block is only logged and the flags stay as they were. This
                // includes a null action or extras, or a call to getActivity or getString after
                // the fragment is detached.
                try {

                    if (intent.getAction().equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)) {
                        String messageType = intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");
                        if (messageType != null && messageType.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)) {
                            // The API classifies the payload JSON. Only type 2 is acted on below;
                            // every other message type is ignored.
                            int type = APICoreCommunication.getAPIReference(getActivity().getApplicationContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                            JSONObjectBuilder jsonBuilder = new JSONObjectBuilder();
                            // warning message
                            if (type == 2) {
                                Warning warning = jsonBuilder.createWarning(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                                // 400: update available, 409: no update available
                                if (warning.getCode() == 400) {
                                    // A pending update forces the flag to false, so
                                    // showHandoverButton cannot pass until a later 409 warning
                                    // arrives.
                                    updateInstalled = false;
                                    setImage(updateImage, updateInstalled);
                                    checkForUpdate(getString(R.string.UPDATE_AVAILABLE_NOTIFICATION));

                                } else if (warning.getCode() == 409) {
                                    updateInstalled = true;
                                    setImage(updateImage, updateInstalled);
                                    setSuccessSnackbar(getString(R.string.UPDATE_NONEAVAILABLE));
                                    // Covers the case where the customer number was committed
                                    // before the update answer arrived. Without this call, the
                                    // button would only appear on the next commit-button press.
                                    if (customerNumber.length() >= 6) {
                                        showHandoverButton();
                                    }
                                }


                            }

                        }
                    }
                } catch (Exception e) {
                    Log.e("HomeeVersionFragment", "Websocket broadcast receiver trough exception.");
                }
            }
        }, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);


        //initialise the layouts
        getLayouts();


        //initialise the preference object
        pref = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        editor = pref.edit();


        // The update state is not read back here. updateInstalled stays false until a 409 warning
        // reaches the receiver above.
        APICoreCommunication.getAPIReference(getContext()).getHomeeSettings(AppSettings.getSettingsRef().getIsSimulationMode());
        APICoreCommunication.getAPIReference(getContext()).getUpdate(AppSettings.getSettingsRef().getIsSimulationMode());

        // Read straight after the requests and kept in a field. addHomee later takes the unit id
        // from it through getUid.
        settings = APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings();

        // Each check's result is stored in a field because showHandoverButton combines all of them
        // later. The checks run once, here, and are not repeated while the fragment lives.
        isAppOnline = haveNetworkConnection();
        setImage(appOnlineImage, isAppOnline);

        allDevices = checkDevices();
        setImage(allDevicesAddedImage, allDevices);

        allHomeegrams = checkHomeegrams();
        setImage(allHomeegramsAddedImage, allHomeegrams);

        isGroupAdded = checkGroup();
        setImage(groupAddedImage, isGroupAdded);

        isNewUser = checkUser();
        setImage(newUserAddedImage, isNewUser);


        //check if any field has got focus, if so clear the focus on it
        if (homeeNameEditText.hasFocus()) {
            homeeNameEditText.clearFocus();
        }

        //keep the soft keyboard hidden until the editText gets focus
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        //set change listener to editText and the click listener to the button

        homeeNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // homeeColor was already filled by setCommitButtonColor, which getLayouts
                    // called earlier in this method.
                    homeeNameEditText.getBackground().setColorFilter(homeeColor, PorterDuff.Mode.SRC_ATOP);
                    //make the button visible
                    editTextCommitButton.setVisibility(View.VISIBLE);
                } else {
                    homeeNameEditText.getBackground().clearColorFilter();
                }
            }
        });

        // keyboard "done" action; returns true when the action was handled
        homeeNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done action never changes customerNumber. Only the commit button copies
                    // the text into it, so pressing Done alone never enables the handover.
                    if (homeeNameEditText.getText().toString().length() != 0) {
                        editTextCommitButton.setVisibility(View.GONE);
                        //clean the focus
                        homeeNameEditText.clearFocus();
                        //close the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(homeeNameEditText.getWindowToken(), 0);
                    } else {
                        // Empty text is replaced by the hint text, so the field is not left blank
                        // after Done.
                        homeeNameEditText.setText(homeeNameEditText.getHint());
                        homeeNameEditText.clearFocus();
                        editTextCommitButton.setVisibility(View.GONE);

                        //close the soft keyboard
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(homeeNameEditText.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        editTextCommitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, "12345" has five characters and shows the failure snackbar.
                // "123456" calls showHandoverButton, which still shows nothing unless every
                // checklist flag is also true.
                customerNumber = homeeNameEditText.getText().toString();
                editTextCommitButton.setVisibility(View.GONE);

                //clean the focus
                homeeNameEditText.clearFocus();
                //close the soft keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(homeeNameEditText.getWindowToken(), 0);
                if (customerNumber.length() == 6) {
                    showHandoverButton();
                } else {
                    setFailureSnackbar("Bitte überprüfe die Kundennummer");
                }
            }
        });
    }


    /**
     * Reached from the commit button and from the no-update warning. When any condition fails,
     * nothing changes and a layout already shown stays visible.
     */
    public void showHandoverButton() {
        if (isAppOnline && allDevices && allHomeegrams && isGroupAdded && isNewUser && updateInstalled && customerNumber.length() == 6) {

            handoverButtonLayout.setVisibility(View.VISIBLE);
            // Each successful call sets a new listener that replaces the previous one, so one
            // click starts exactly one getToken.
            handover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getToken();
                }
            });
        }

    }

    /**
     * attaching the layout and defining the view references
     */
    public void getLayouts() {


        appOnlineImage = rootView.findViewById(R.id.fragment_settings_handover_app_online_image);
        allDevicesAddedImage = rootView.findViewById(R.id.fragment_settings_handover_all_devices_image);
        allHomeegramsAddedImage = rootView.findViewById(R.id.fragment_settings_handover_all_Homeegrams_image);
        groupAddedImage = rootView.findViewById(R.id.fragment_settings_handover_all_groups_image);
        newUserAddedImage = rootView.findViewById(R.id.fragment_settings_handover_new_user_image);
        updateImage = rootView.findViewById(R.id.fragment_settings_handover_update_image);
        homeeNameEditText = rootView.findViewById(R.id.activity_settings_homee_name_row_edittext);
        homeeNameEditText.setStyle(2);
        editTextCommitButton = rootView.findViewById(R.id.edittextcommitbutton);
        // set the color of edit text commit button here
        setCommitButtonColor();
        //get the buttonlayout id
        handoverButtonLayout = rootView.findViewById(R.id.activity_settings_handover_button_layout);
        //get the handover button id
        handover = rootView.findViewById(R.id.activity_settings_handover_button);

    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onActivityCreated. Without it, the receiver would outlive
        // the fragment and still call getActivity.
        getActivity().unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
        super.onDestroy();
    }

    /**
     * Stores homeeColor in the field as well, because the focus listener reuses it to tint the
     * edit text.
     */
    private void setCommitButtonColor() {
        // set the homee color here
        homeeColor = HelperFunctions.getActionbarColorDepandentOfHomeeImage(getContext(),"");

        Drawable background = getResources().getDrawable(R.drawable.fab_mini_chop_green);
        // SRC_ATOP keeps the drawable's shape and alpha and replaces its colour with homeeColor.
        background.setColorFilter(homeeColor, PorterDuff.Mode.SRC_ATOP);
        editTextCommitButton.setBackground(background);
    }

    /**
     * Returns true when any network whose type name is WIFI or MOBILE, ignoring case, reports
     * connected. Other network types do not count. The value is taken once, at start, and not
     * updated when connectivity changes.
     */
    private boolean haveNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();

        boolean haveConnectedWifi = false;
        boolean haveConnectedMobile = false;
        for (NetworkInfo ni : networkInfos) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    haveConnectedWifi = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    haveConnectedMobile = true;
        }
        return haveConnectedWifi || haveConnectedMobile;
    }


    /**
     * Counts the nodes whose owner equals the user returned by getNew40User and needs at least
     * four. Example: five nodes with three owned gives false. Three nodes skip the loop, leave
     * count at 0 and also give false.
     */
    private boolean checkDevices() {

        ArrayList<Node> nodes = APILocalData.getAPILocalDataReference(getContext()).getNodes();
        User new40User = HelperFunctions.getNew40User(getContext());
        int count = 0;
        if (nodes.size() >= 4) {
            for (Node node : nodes) {
                if (node.getOwner() == new40User.getUserID()) {
                    count++;
                }
            }
        }
        return count >= 4;
    }

    /**
     * Requires exactly two homeegrams in total, both owned by that user. Example: three homeegrams
     * with two owned fails the size check and returns false.
     */
    private boolean checkHomeegrams() {
        ArrayList<Homeegram> homeegrams = APILocalData.getAPILocalDataReference(getContext()).getHomeegrams();
        User new40User = HelperFunctions.getNew40User(getContext());
        int count = 0;

        if (homeegrams.size() == 2) {

            for (Homeegram homeegram : homeegrams) {
                if (homeegram.getOwner() == new40User.getUserID()) {
                    count++;
                }
            }
        }

        return count == 2;
    }

    /**
     * True only for exactly one group whose owner is that user. Zero or two groups give false.
     */
    private boolean checkGroup() {
        ArrayList<Group> groups = APILocalData.getAPILocalDataReference(getContext()).getGroups();
        User new40User = HelperFunctions.getNew40User(getContext());
        return groups.size() == 1 && groups.get(0).getGroupOwner() == new40User.getUserID();
    }

    /**
     * Needs more than one user. It returns on the first non-null user whose ID differs from the
     * logged-in user and whose role is 2, and stores that user in customerUser. A null logged-in
     * user always gives false.
     */
    private boolean checkUser() {
        ArrayList<User> users = APILocalData.getAPILocalDataReference(getContext()).getUsers();
        User currentLogedUser = HelperFunctions.getCurrentLogedUser(getContext());
        if (users.size() > 1) {
            for (User user : users) {
                if (user != null && currentLogedUser != null) {
                    // another user than the logged in one with role 2
                    if (user.getUserID() != currentLogedUser.getUserID() && user.getRole() == 2) {
                        customerUser = user;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Also makes the image visible; it may be hidden until its check has run. The connected
     * drawable marks a passed check and the cancel drawable a failed one.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void setImage(ImageView image, boolean fulfilled) {
        image.setVisibility(View.VISIBLE);
        //if they are available then set the green images else set red images
        if (fulfilled) {


            image.setBackground(getResources().getDrawable(R.drawable.connected));

        } else {
            image.setBackground(getResources().getDrawable(R.drawable.cancel));

        }
    }

    /**
     * The network calls run on a new thread. logOut runs at once on the calling thread and does
     * not wait for them. Its deletePassword only stages the removal in the editor, and
     * SharedPreferences reads still return committed values until apply, so addHomee on the worker
     * thread can still read the password.
     */
    public void getToken() {

        Runnable run = new Runnable() {
            @Override
            public void run() {

                OkHttpClient client = new OkHttpClient();
                // NO_WRAP keeps the Base64 value free of line breaks, which an HTTP header value
                // must not contain.
                String encoding = Base64.encodeToString(("api_user:API_PASSWORD").getBytes(), Base64.NO_WRAP);

                okhttp3.RequestBody formBody = new FormBody.Builder()
                        .build();
                Request request = new okhttp3.Request.Builder()
                        .url(baseUrl + "/api/account/login")
                        .post(formBody)
                        .header("Authorization", "Basic " + encoding)
                        .build();

                Response response = null;
                String resp = "";
                try {
                    // On failure response stays null. The null pointer catch below then leaves
                    // resp empty, so the request ends silently with no message.
                    response = client.newCall(request).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    resp = response.body().string();
                } catch (NullPointerException | IOException e) {
                    e.printStackTrace();
                }
                // The whole response body is used as the token without parsing. The HTTP status is
                // not checked here, so any non-empty body moves on to addHomee.
                if (resp.length() > 0) {
                    token = resp;
                    if (token.length() > 0) {
                        addHomee();
                    }
                }
            }
        };
        new Thread(run).start();


        //show the log out option for the installer

        logOut();

    }

    /**
     * Runs on getToken's worker thread. It needs a non-empty password, unit id and customer
     * number, and otherwise returns without any message. These three values go into the URL as
     * path segments, and the token is sent as a Bearer header.
     */
    public void addHomee() {


        String homeeMAC = settings.getUid();
        String password = pref.getString("password", "");
        if (password.length() > 0) {
            if (homeeMAC.length() > 0) {
                if (customerNumber.length() > 0) {
                    OkHttpClient client = new OkHttpClient();
                    String address = baseUrl + "/api/homee/" + homeeMAC + "/" + customerNumber + "/" + password;
                    okhttp3.RequestBody formBody = new FormBody.Builder()
                            .build();
                    Request request = new okhttp3.Request.Builder()
                            .url(address)
                            .post(formBody)
                            .header("Authorization", "Bearer " + token)
                            .build();

                    String resp = "";
                    try {
                        Response response = null;
                        try {
                            response = client.newCall(request).execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only HTTP 200 reads the body. Any other status just closes the response
                        // with no snackbar. A null response from a failed call throws here and is
                        // caught by the outer catch.
                        if (response.code() == 200) {
                            try {
                                resp = response.body().string();
                            } catch (NullPointerException | IOException e) {
                                e.printStackTrace();
                            }
                            if (resp.length() > 0) {

                                // Reply "1" is the only one that changes state. Every reply shows
                                // its code in brackets. "4", "5" and "7" use the success snackbar;
                                // "2", "3", "6" and "9" use the probably-ok snackbar; "8", "10",
                                // "11", "12" and any other value use the failure snackbar.
                                if (resp.equalsIgnoreCase("1")) {
                                    setSuccessSnackbar("Die Daten wurden abgespeichert und der Verbindungsaufbau war erfolgreich" + " " + "(" + resp + ")");
                                    setHomeeData();
                                    // Staging the removal and then applying it actually deletes
                                    // the stored password from the preferences file.
                                    deletePassword();
                                    editor.apply();
                                    // This code runs on a worker thread, so both visibility
                                    // changes are posted to the views' threads. The second one
                                    // hides the static layout held by SettingsScreen.
                                    rootView.post(() -> handoverButtonLayout.setVisibility(View.GONE));
                                    SettingsScreen.handoverButtonLayout.post(() -> SettingsScreen.handoverButtonLayout.setVisibility(View.GONE));
                                } else if (resp.equalsIgnoreCase("2")) {
                                    setProbablyOkSnackbar("Die Daten wurden abgespeichert jedoch war der Verbindungsaufbau nicht erfolgreich" + " " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("3")) {
                                    setProbablyOkSnackbar("Das Passwort und die Kundennummer wurden erneuert. Es konnte jedoch keine Verbindung aufgebaut werden. " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("4")) {
                                    setSuccessSnackbar("Das Passwort und die Kundennummer wurden erneuert. Verbindung konnte erfolgreich aufgebaut werden " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("5")) {
                                    setSuccessSnackbar("Die Verbindung wurde erfolgreich aufgebaut. Die Kundennummer wurde geändert. " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("6")) {
                                    setProbablyOkSnackbar("Mit den alten Daten konnte eine Verbindung aufgebaut werden. Die neuen Daten werden nicht gespeichert. " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("7")) {
                                    setSuccessSnackbar("Die bereits gespeicherten Parameter stimmen mit den neuen überein. " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("8")) {
                                    setFailureSnackbar("Die eingegebene homee-ID ist keine gültige MAC Adresse" + " " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("9")) {
                                    setProbablyOkSnackbar("Der homee wurde bereits angelegt und ist einem anderem Kunden zugeordnet " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("10")) {
                                    setFailureSnackbar("Es handelt sich um keine gültige Kundennummer" + " " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("11")) {
                                    setFailureSnackbar("Es fehlen Daten" + " " + "(" + resp + ")");
                                } else if (resp.equalsIgnoreCase("12")) {
                                    setFailureSnackbar("Während des Prozesses ist ein Fehler aufgetreten" + " " + "(" + resp + ")");
                                } else {
                                    setFailureSnackbar("Unbekannter Fehler: " + "(" + resp + ")");
                                }
                            }
                        } else {
                            response.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The three snackbar methods differ only in the background colour resource. Each uses
     * LENGTH_LONG and centred 16sp message and action text.
     */
    public void setSuccessSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_action)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        int snackbarColor = getResources().getColor(R.color.notification_background_connection_etstablished);
        snackbarView.setBackgroundColor(snackbarColor);
        snackbar.show();
    }

    public void setProbablyOkSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_action)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        int snackbarColor = getResources().getColor(R.color.notification_background_connection_lost_try);
        snackbarView.setBackgroundColor(snackbarColor);
        snackbar.show();
    }

    public void setFailureSnackbar(String text) {
        Snackbar snackbar = Snackbar.make(rootView, text, Snackbar.LENGTH_LONG);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        ((TextView) snackbar.getView().findViewById(R.id.snackbar_action)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        snackbar.setActionTextColor(getResources().getColor(R.color.white));
        View snackbarView = snackbar.getView();
        int snackbarColor = getResources().getColor(R.color.notification_background_connection_lost_no_connection);
        snackbarView.setBackgroundColor(snackbarColor);
        snackbar.show();
    }

    /**
     * Called after reply "1". It sets the language to "de" when settings exist, copies the
     * logged-in user's decoded name onto customerUser and pushes it, enables API push
     * notifications with 1, renames the unit to the same name, and finally schedules the role
     * change. customerUser must be non-null here; checkUser guarantees that before the handover
     * button can appear.
     */
    public void setHomeeData() {

        //set the homee language
        HomeeSettings settings = APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings();
        if (settings != null) {
            settings.setLanguage("de");
            APICoreCommunication.getAPIReference(getContext()).updateHomeeSettings(settings, AppSettings.getSettingsRef().getIsSimulationMode());
        }
        homeeName = Functions.decodeUTF(HelperFunctions.getCurrentLogedUser(getContext()).getHomeeName());
        customerUser.setHomeeName(homeeName);
        APICoreCommunication.getAPIReference(getContext()).updateUser(customerUser, "", AppSettings.getSettingsRef().getIsSimulationMode(), getContext());

        //Enable the api push notifications
        customerUser.setApiPushNotifications(1);
        APICoreCommunication.getAPIReference(getContext()).updateUserApiPushNotification(customerUser, AppSettings.getSettingsRef().getIsSimulationMode());

        //set the new homee name
        APICoreCommunication.getAPIReference(getContext()).updateHomeeName(homeeName, AppSettings.getSettingsRef().getIsSimulationMode());


        //update the user role
        final User currentLoggedUser = HelperFunctions.getCurrentLogedUser(getContext());
        // The role is changed on the local object at once but sent only 500 ms later. Handler on
        // the main looper lets this delayed post work even though this method runs on the worker
        // thread.
        currentLoggedUser.setRole(5);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                APICoreCommunication.getAPIReference(getContext()).updateUserRole(currentLoggedUser, AppSettings.getSettingsRef().getIsSimulationMode());

            }
        }, 500);


        // The shared list is cleared only when it exists; a null list is left as it is.
        if (WebsocketQueueHandler.new40NodeIDs != null) {
            WebsocketQueueHandler.new40NodeIDs.clear();
        }


    }

    /**
     * Reveals the logout layout and stages the password removal. A click waits 500 ms on the main
     * thread's Handler, then runs changeWlanSettings, commits the editor and logs out. Because
     * apply runs before HelperFunctions.logout, the password is gone by the time the logout
     * starts.
     */
    public void logOut() {
        logoutLayout = rootView.findViewById(R.id.activity_settings_handover_logout_button_layout);
        logoutButton = rootView.findViewById(R.id.activity_settings_handover_logout_button);
        logoutLayout.setVisibility(View.VISIBLE);

        deletePassword(); // removes the password in the preference editor

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        changeWlanSettings();
                        editor.apply();
                        HelperFunctions.logout(getActivity(), getContext(), pref);
                    }
                }, 500);
            }
        });
    }

    public void deletePassword() {
        editor.remove("password");
    }

    /**
     * Sends a value of 0 to setWlanEnabled only when the cached settings report LAN enabled as 1.
     * Otherwise no request is sent.
     */
    public void changeWlanSettings() {


        int enableWlan = 0;
        if (APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getLanEnabled() == 1) {
            APICoreCommunication.getAPIReference(getContext()).setWlanEnabled(enableWlan);
        }
    }

    /**
     * Shows an indefinite snackbar on the coordinatorLayout found in rootView, so it stays until
     * dismissed. Its Ok action opens the version screen with a slide transition. Text height comes
     * from the snackbar_height dimension at 14sp.
     */
    private void checkForUpdate(String message) {

        Snackbar snackbar = Snackbar.make((CoordinatorLayout) rootView.findViewById(R.id.coordinatorLayout), message, Snackbar.LENGTH_INDEFINITE)
                .setActionTextColor(getResources().getColor(R.color.white))
                .setAction("Ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(getContext(), SettingsHomeeVersionFragmentActivity.class);
                        startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                    }
                });

        int snackbarColor = getResources().getColor(R.color.notification_background_update_available);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(snackbarColor);
        snackbarView.setElevation(1);
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams lp = textView.getLayoutParams();
        lp.height = getResources().getDimensionPixelSize(R.dimen.snackbar_height);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        snackbar.show();
    }

}
