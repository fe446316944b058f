package com.torvevan.homee.smartphone.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.activities.SetUpWifiNetworkScreen;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.customizedviews.CustomEditText;
import com.torvevan.homee.smartphone.elements.Homee;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeFirstScreenFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;
import com.torvevan.homee.smartphone.userdatabase.APIHomeesDatabase;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.google.android.material.snackbar.Snackbar;

import java.security.SecureRandom;
import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class CreateFirstUserScreenFragment extends Fragment {

    View rootView;
    private CustomEditText userNameEditText;
    private CustomEditText passwordEditText;
    private CustomEditText passwordCommitEditText;
    private String uid;
    public PopupWindow dontforgetUsernamePopUpWindow;
    boolean isNew40App;
    boolean isInstallerSetup;
    boolean nextScreen;
    String passwordString;
    String passwordRepeatString;
    boolean firstTime = true;
    boolean isClientMode = false;
    boolean isGeneralError = false;
    // number of failed authentication attempts
    private int countWebsocketconnetcionStarts;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        if (getArguments() != null) {
            isClientMode = getArguments().getBoolean("clientMode");
        }
        if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") != 8) {
            rootView = inflater.inflate(R.layout.fragment_create_first_user_screen, container, false);
            isNew40App = false;
            isInstallerSetup = false;
        } else {
            rootView = inflater.inflate(R.layout.fragment_create_first_user_screen_new40, container, false);
            isNew40App = true;
            isInstallerSetup = false;
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!isNew40App) {
            setScreenContent();
        } else {
            setScreenContentNew40();
        }
    }

    public void setScreenContent() {

        Button createFirstUserButton
                                    = rootView.findViewById(R.id.fragment_create_first_user_create_first_user_button);
        Button createInstallerButton = rootView.findViewById(R.id.fragment_create_first_user_create_installer_button);
        passwordCommitEditText = rootView
                .findViewById(R.id.fragment_create_first_user_password_commit_edittext);
        userNameEditText = rootView
                .findViewById(R.id.fragment_create_first_user_user_name_edittext);
        passwordEditText = rootView
                .findViewById(R.id.fragment_create_first_user_password_edittext);
        uid = getArguments().getString("uid");

        // colors used to mark the input fields as valid or invalid
        final int red = getResources().getColor(R.color.popup_window_red_color);
        final int green = getResources().getColor(R.color.notification_background_connection_etstablished);

        // set the visual appearance of the user interface
        setTextViewColors(green, red);
        setUsernameColor(green, red);
        setPasswordColor(green, red);
        setPasswordRepeatColor(green, red);
        createFirstUserButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myPassword = passwordEditText.getText().toString();
                String myPassword2 = passwordCommitEditText.getText().toString();
                String myUserName = userNameEditText.getText().toString();

                if (TextUtils.isEmpty(myUserName)) {

                    // error user name is empty
                    showSnackbar(getString(R.string.ERROR_USERNAME_EMPTY), 14);
                } else if (TextUtils.isEmpty(myPassword)) {
                    // error password is empty
                    showSnackbar(getString(R.string.ERROR_PASSWORD_EMPTY), 14);
                } else if (!(TextUtils.isEmpty(myPassword)) && myPassword.trim().length() < 8) {
                    // error password to short
                    showSnackbar(getString(R.string.ERROR_PASSWORD_TOSHORT), 14);
                } else if (TextUtils.isEmpty(myPassword2)) {
                    // error password repeat is empty
                    showSnackbar(getString(R.string.ERROR_PASSWORDREPEAT_EMPTY), 14);
                } else if (!myPassword.equals(myPassword2)) {
                    // error the password does not match
                    showSnackbar(getString(R.string.ERROR_PASSWORD_MISMATCH_DESCRIPTION), 14);
                } else {
                    // create button was pressed, initiate the create first user process
                    startCreateFirstUserProcess(myUserName.trim(), "", myPassword.trim(), 0);
                }
            }
        });
        // set the uid / mac address
        ((TextView) rootView.findViewById(R.id.fragment_create_new_user_mac_address_text))
                .setText(getString(R.string.GENERAL_UID) + ": " + uid);

        // variable to control how many iterations the websocket connection
        // has done, so we can reach later if the connection is possible or not
        countWebsocketconnetcionStarts = 0;

        createInstallerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // installer button pressed
                installerSetup();
            }
        });

    }

    // set the right text view background and color for the given edittext
    public void setTextViewColors(final int green, final int red) {
        userNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    // check if the given text is empty if yes change the background (color) else change the background (color) to another color
                    if (userNameEditText.getText().toString().length() == 0) {

                        userNameEditText.getBackground().setColorFilter(
                                red,
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        userNameEditText.getBackground().setColorFilter(
                                green,
                                PorterDuff.Mode.SRC_ATOP);
                    }

                } else {
                    // remove the background color filter
                    userNameEditText.getBackground().clearColorFilter();
                }
            }
        });

        passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    // check if the password has the minimum length
                    if (passwordEditText.getText().toString().length() < 8) {
                        passwordEditText.getBackground().setColorFilter(
                                red,
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordEditText.getBackground().setColorFilter(
                                green,
                                PorterDuff.Mode.SRC_ATOP);
                    }

                } else {
                    // remove the background color filter
                    passwordEditText.getBackground().clearColorFilter();
                }
            }
        });

        passwordCommitEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {

                if (hasFocus) {
                    // check if the repeated password has the minimum length and matches the password
                    if (passwordCommitEditText.getText().toString().length() < 8 || !passwordCommitEditText.getText().toString().equals(passwordString)) {
                        passwordCommitEditText.getBackground().setColorFilter(
                                red,
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordCommitEditText.getBackground().setColorFilter(
                                green,
                                PorterDuff.Mode.SRC_ATOP);
                    }

                } else {
                    // remove the background color filter
                    passwordCommitEditText.getBackground().clearColorFilter();
                }

            }
        });
    }

    public void setUsernameColor(final int green, final int red) {
        userNameEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // check if the given text is empty if yes change the background (color) else change the background (color) to another color
                if(userNameEditText.getText().toString().length() > 0) {
                    userNameEditText.getBackground().setColorFilter(
                            green,
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    userNameEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                userNameEditText.getBackground().setColorFilter(
                        red,
                        PorterDuff.Mode.SRC_ATOP);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // check if the given text is empty if yes change the background (color) else change the background (color) to another color
                if(userNameEditText.getText().toString().length() > 0) {
                    userNameEditText.getBackground().setColorFilter(
                            green,
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    userNameEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }

            }
        });
    }

    // set the color for the edittext depending if the password for the user is correct
    public void setPasswordColor(final int green, final int red) {
        passwordString = "";
        passwordEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // check if the password has the minimum length
                if(passwordEditText.getText().toString().length() >= 8) {
                    passwordEditText.getBackground().setColorFilter(
                            green,
                            PorterDuff.Mode.SRC_ATOP);

                    passwordString = passwordEditText.getText().toString();
                } else {
                    passwordEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordEditText.getBackground().setColorFilter(
                        red,
                        PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // check if the password has the minimum length
                if(passwordEditText.getText().toString().length() >= 8) {
                    passwordEditText.getBackground().setColorFilter(
                            green,
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    passwordEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }

            }
        });
    }

    // set the color for the edittext depending if the password for the user is correct
    public void setPasswordRepeatColor(final int green, final int red) {
        passwordCommitEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

                // check if the repeated password has the minimum length and matches the password
                if(passwordCommitEditText.getText().toString().length() >= 8) {
                    if(!passwordCommitEditText.getText().toString().equals(passwordString)) {
                        passwordCommitEditText.getBackground().setColorFilter(
                                red,
                                PorterDuff.Mode.SRC_ATOP);
                    } else {
                        passwordCommitEditText.getBackground().setColorFilter(
                                green,
                                PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    passwordCommitEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                passwordCommitEditText.getBackground().setColorFilter(
                        red,
                        PorterDuff.Mode.SRC_ATOP);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                passwordRepeatString = passwordCommitEditText.getText().toString();
                // check if the repeated password has the minimum length and matches the password
                if(passwordCommitEditText.getText().toString().length() >= 8 && passwordRepeatString.equals(passwordString)) {
                    passwordCommitEditText.getBackground().setColorFilter(
                            green,
                            PorterDuff.Mode.SRC_ATOP);
                } else {
                    passwordCommitEditText.getBackground().setColorFilter(
                            red,
                            PorterDuff.Mode.SRC_ATOP);
                }

            }
        });
    }

    public void setScreenContentNew40() {


        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showPopUp();
            }
        }, 500);

        TextView welcomeText = rootView.findViewById(R.id.new40_welcome_text);
        welcomeText.setText("Wenn du diesen Screen siehst bist du ein Teilnehmer des New4.0 Projekts." +
                "Um euch die Installation etwas zu erleichtern, haben wir ein paar Sachen umgebaut. \n\n" +
                "Du musst nur noch auf den Button \"Anmelden\" klicken. Dadurch wirst du automatisch, " +
                "mit einem zufällig erstellten Benutzernamen und Passwort, eingeloggt.\n\n Viel Spaß mit homee!");
        welcomeText.setGravity(Gravity.CENTER);
        uid = getArguments().getString("uid");

        // variable to control how many iterations the websocket connection
        // has done, so we can reach later if the connection is possible or not
        countWebsocketconnetcionStarts = 0;
    }

    public void showPopUp() {

        final EditText edittext = new EditText(getContext());
        edittext.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        edittext.setTransformationMethod(PasswordTransformationMethod.getInstance());

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(32, 32, 32, 32);
        edittext.setLayoutParams(lp);

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Password für new40 eingeben");

        // Build the alert dialog
        alert.setInverseBackgroundForced(true);
        alert.setView(edittext);

        // create the alert dialog
        final AlertDialog m_Dialog = alert.create();

        // create the left button
        m_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // read out the password, the user has typed in
                String password = edittext.getText().toString();

                // cancel the dialog
                m_Dialog.cancel();

                checkNew40password(password);
            }
        });

        // create the right button
        m_Dialog.setButton( AlertDialog.BUTTON_NEUTRAL, "Abbrechen", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user has cancelled input of password, dismiss the dialog
                m_Dialog.cancel();
            }
        });

        m_Dialog.show();
    }

    public void checkNew40password(String password) {

        // read out the views, so we can show or hide the necessary views
        Button createFirstUserButton
                = rootView.findViewById(R.id.fragment_create_first_user_create_first_user_button);
        Button requestPasswordButton = rootView.findViewById(R.id.fragment_create_first_user_create_first_user_request_password);

        if (password != null && password.equalsIgnoreCase("new4000")) {
            // password is correct, show the button so the user can login with
            // a generated new username and password
            createFirstUserButton.setVisibility(View.VISIBLE);
            requestPasswordButton.setVisibility(View.GONE);

            // connect button with listener, create the username and password and
            // start the connection process to login the user
            createFirstUserButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    char[] chars = "0123456789".toCharArray();
                    StringBuilder sb = new StringBuilder();
                    SecureRandom random = new SecureRandom();
                    for (int i = 0; i < 8; i++) {
                        char c = chars[random.nextInt(chars.length)];
                        sb.append(c);
                    }
                    String myPassword = sb.toString();

                    // create user is starting with user role 5
                    startCreateFirstUserProcess("new40", "NEW 4.0", myPassword, 5);
                }
            });
        } else {
            // password is false, show the error message
            Toast.makeText(getContext(), "Password falsch! Erneut versuchen", Toast.LENGTH_LONG).show();

            // hide create user button and show the request again password button
            createFirstUserButton.setVisibility(View.GONE);
            requestPasswordButton.setVisibility(View.VISIBLE);

            requestPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopUp();
                }
            });
        }
    }

    public void onBackPressed() {
        getActivity().finish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void startCreateFirstUserProcess(final String userName, final String description, final String myPassword,
                                             final int userRole) {

        Runnable runnableCode = new Runnable() {
            boolean createFristUserGeneralError = false;

            @Override
            public void run() {

                // start the process to create the frist user on the homee
                int errorCode = 0;

                try {
                    // getting API communication reference
                    APICoreCommunication api = APICoreCommunication.getAPIReference(getContext());


                    // variable for storing the message after the call to the api
                    ArrayList<String> mlist;

                    // get the time on this device
                    long unixTime = System.currentTimeMillis() / 1000L;

                    mlist = api.createFirstUser(userName,
                            description,
                            "",
                            "",
                            myPassword,
                            uid,
                            "homee",
                            unixTime,
                            userRole);
                    if (mlist != null) {
                        // check if the createFirst User call succeeded
                        for (String item : mlist) {
                            if (item.contains("code")) {

                                errorCode = Functions.stringToIntReturnInt(item.substring("code".length() + 1, item.length()));
                            }
                        }

                        if (errorCode == 200) {
                            // this is a response from the server
                            // starting authentication call to the API for the created user

                            // need to be executed on the UI Thread, so we jump back there
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {

                                    if (!isNew40App) {
                                        if (isInstallerSetup)
                                            dontForgetUsernameAlertDialogInstaller("Installer");
                                        else
                                            dontForgetUsernameAlertDialog(userName);
                                    }
                                    startAuthentificationProcess(userName, myPassword);
                                }
                            });
                        } else {
                            // if the error code 200 is not contained then there is an error on the server -> alert or else to the user
                            createFristUserGeneralError = true;
                        }
                    } else {
                        // if createFirstUser returns null then there was an error
                        createFristUserGeneralError = true;
                    }
                } catch (Exception exp) {
                    createFristUserGeneralError = true;
                }

                // if a general error is known, then the createFristUserGeneralError value is true,
                // depending on that we show an error message to the user or not
                if (createFristUserGeneralError && !isNew40App && getActivity() != null) {

                    // need to be executed on the UI Thread, so we jump back there
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dontforgetUsernamePopUpWindow != null) {
                                if (dontforgetUsernamePopUpWindow.isShowing()) {
                                    dontforgetUsernamePopUpWindow.dismiss();
                                }
                            }

                            // show a general error message to the user, to show him
                            // that something went wrong
                            showSnackbar(getString(R.string.ERROR_CREATEUSER_DESCRIPTION), 12);

                        }
                    });
                }
            }
        };
        Thread myThread = new Thread(runnableCode);
        myThread.start();
    }

    // start process that rise after the user has successfully create an user on the auth server
    @SuppressLint("InflateParams")
    private void startAuthentificationProcess(final String myUserName, final String myPassword) {
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                isGeneralError = false;
                try {
                    // get access to shared preferences
                    SharedPreferences prefs = getActivity().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
                    final SharedPreferences.Editor editor = prefs.edit();

                    // read out the gcm_reg_id from shared preferences
                    String gcm_reg_id = prefs.getString("gcm_reg_id", "");

                    APICoreCommunication api = APICoreCommunication.getAPIReference(getContext());
                    // variable for storing the message after the call to the api
                    ArrayList<String> mlist;

                    mlist = api.authentification(uid, "", "homee",
                            myUserName, myPassword, "", gcm_reg_id,
                            AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb"), false);

                    if (mlist != null) {
                        // check if the authentication call succeeded
                        int errorCode = 0;
                        for (String item : mlist) {
                            if (item.contains("code")) {
                                errorCode = Functions.stringToIntReturnInt(item.substring("code".length() + 1, item.length()));
                            }
                        }

                        if (errorCode == 200) {
                            // this is a response from the server
                            Homee homee = new Homee();

                            // if the error code 200 is contained then there have been no error
                            for (String item : mlist) {
                                if (item.contains("access_token")) {
                                    // set the access tocken provided by the server to the auth call
                                    editor.putString("access_token", item.substring("access_token".length() + 1, item.length()));
                                    editor.apply();
                                    homee.setAccessToken(item.substring("access_token".length() + 1, item.length()));
                                } else if (item.contains("user_id")) {
                                    // get userid
                                    editor.putString("user_id", item.substring("user_id".length() + 1, item.length()));
                                    editor.apply();
                                    homee.setUserID(Integer.parseInt(item.substring("user_id".length() + 1, item.length())));
                                } else if (item.contains("device_id")) {
                                    // get device id
                                    editor.putString("device_id", item.substring("device_id".length() + 1, item.length()));
                                    editor.apply();
                                    homee.setDeviceID(item.substring("device_id".length() + 1, item.length()));
                                } else if (item.contains("expires")) {
                                    // get expiry of the access token
                                    editor.putString("expires", item.substring("expires".length() + 1, item.length()));
                                    editor.apply();
                                    homee.setExpires(Integer.parseInt(item.substring("expires".length() + 1, item.length())));
                                }
                            }

                            editor.putString("get_access_token_timestamp_in_sec", Long.valueOf(System.currentTimeMillis() / 1000L).toString());
                            editor.apply();
                            homee.setGetAccessTokenTimestampInSec((int) (System.currentTimeMillis() / 1000L));

                            // get user_name and write it to shared preferences
                            editor.putString("user_name", myUserName);
                            editor.apply();
                            homee.setUserName(myUserName);

                            // get uid and write it to shared preferences
                            editor.putString("uid", uid);
                            editor.apply();
                            // these settings are needed for the new40 setup, so wie can
                            // login the user again, the user at this moment is already
                            // created with that password
                            if (isNew40App) {
                                editor.putString("password", myPassword);
                                editor.apply();
                            }
                            homee.setUid(uid);

                            homee.setUserPassword("");
                            // initiate the start process of the websocket connection
                            ((MyApplication) getActivity().getApplicationContext()).startWebsocketConnection(
                                    prefs.getString("access_token", ""),
                                    prefs.getString("uid", ""));

                            // leave the simulation mode
                            AppSettings.getSettingsRef().setIsSimulationMode(false);

                            // store homee in database, so it can be shown in the connect to homee screen next time
                            APIHomeesDatabase.getHomeeDatabaseAPIServiceInstance(getActivity().
                                    getApplicationContext()).addHomee(homee);
                        } else {
                            // if the error code 200 is not contained then there is an error on the server -> alert or else to the user
                            isGeneralError = true;

                        }
                    } else {
                        // if authentification returns null then there was an error
                        isGeneralError = true;
                    }
                } catch (Exception exp) {
                    isGeneralError = true;
                }

                if (isGeneralError && getActivity() != null) {
                    // need to be executed on the UI Thread, so we jump back there
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            countWebsocketconnetcionStarts++;
                            if (countWebsocketconnetcionStarts < 3) {
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        startAuthentificationProcess(myUserName, myPassword);
                                    }
                                }, 1000);
                            } else {
                                Intent intent = new Intent(getActivity().getApplicationContext(), CreateNewHomeeFirstScreenFragmentActivity.class);
                                startActivity(intent);
                                getActivity().finish();
                            }
                        }
                    });
                }

                if (isNew40App && !isGeneralError) {
                    if (firstTime) {
                        // first connection attempt, update the homee time and
                        // restart the authentication

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // get the time from this device in seconds
                        int time = (int) (System.currentTimeMillis() / 1000L);
                        // getting API communication reference
                        APICoreCommunication api = APICoreCommunication.getAPIReference(getContext());

                        // initiate api call for time request
                        api.updateHomeeTime(time);

                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        restartAuthProcess(myUserName, myPassword);
                    } else {
                        // go to chose name and icon fragment screen
                        try {
                            Intent intent = new Intent(getActivity().getApplicationContext(),
                                    CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class);
                            intent.putExtra("clientMode", isClientMode);
                            startActivity(intent);
                            getActivity().finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        Thread myThread = new Thread(runnableCode);
        myThread.start();

        if (isInstallerSetup) {
            // setup as installer is on going, so wait for the authentication
            // and then show the connections screen
            try {
                myThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!isGeneralError) {
                // no general error -> show connections
                selectConnection();
            } else {
                // authentication failed, show an error message to the user
                try {
                    showSnackbar(getString(R.string.ERROR_LOGIN_AUTHENTICATION_HEADER), 12);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void restartAuthProcess(final String myUserName, final String myPassword) {

        // when the app is started the first time, restart the websocket connection
        // so we can log in the user properly to the homee again
        ((MyApplication) getActivity().getApplicationContext()).stoppWebsocketConnection();
        startAuthentificationProcess(myUserName, myPassword);
        firstTime = false;
    }

    // show alert dialog
    public void dontForgetUsernameAlertDialogInstaller(String userName) {
        // display string
        String titleString = getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_INSTALLER_HEADER);
        String bodyString = getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_INSTALLER_DESCRIPTION);

        // check if the user name is empty if not prepend it to the body string
        if (userName != null && userName.length() > 0) {
            bodyString = userName + " " + bodyString;
        }

        // Build an Alert Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(titleString);
        alert.setMessage(bodyString);

        alert.setInverseBackgroundForced(true);

        // create the alert dialog
        final AlertDialog m_Dialog = alert.create();

        // create the left button
        m_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel the dialog
                m_Dialog.cancel();
                selectHomeeIconAndName();
            }
        });

        // create the right button
        m_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user has cancelled, dismiss the dialog
                m_Dialog.cancel();
                selectHomeeIconAndName();
            }
        });
        m_Dialog.show();
    }

    // show alert dialog
    public void dontForgetUsernameAlertDialog(String userName) {
        // display string
        String titleString = getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_HEADER);
        String bodyString = getString(R.string.SETUP_SCREEN_CREATUSER_SUBMIT_DESCRIPTION);

        // check if the user name is empty if not prepend it to the body string
        if (userName != null && userName.length() > 0) {
            bodyString = userName + " " + bodyString;
        }

        // Build an Alert Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(titleString);
        alert.setMessage(bodyString);

        alert.setInverseBackgroundForced(true);

        // create the alert dialog
        final AlertDialog m_Dialog = alert.create();

        // create the left button
        m_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_CONFIRM), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // cancel the dialog
                m_Dialog.cancel();
                selectHomeeIconAndName();
            }
        });

        // create the right button
        m_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user has cancelled, dismiss the dialog
                m_Dialog.cancel();
                selectHomeeIconAndName();
            }
        });
        m_Dialog.show();
    }

    public void showSnackbar(String text, int textSize) {
        // customize body text view color and the size
        Snackbar snackbar = Snackbar.make(rootView.findViewById(R.id.coordinatorLayout), text, Snackbar.LENGTH_LONG);
        TextView snackbarTextView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        ViewGroup.LayoutParams params = snackbarTextView.getLayoutParams();
        snackbarTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        snackbarTextView.setLayoutParams(params);

        // set the body text to be centered
        snackbarTextView.setGravity(Gravity.CENTER);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.popup_window_red_color));
        snackbar.show();
    }

    // show dialog to start the installer setup with a generated password
    public void installerSetup() {

        char[] chars = "0123456789".toCharArray();
        StringBuilder sb = new StringBuilder();
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < 8; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        final String random_string = sb.toString();

        // display string
        String titleString = getString(R.string.SETUP_SCREEN_CREATEUSER_INSTALLER);
        String bodyString = getString(R.string.SETUP_SCREEN_CREATEUSER_INSTALLER_DESCRIPTION);

        // Build an Alert Dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(titleString);
        alert.setMessage(bodyString);

        alert.setInverseBackgroundForced(true);

        // create the alert dialog
        final AlertDialog m_Dialog = alert.create();

        // create the installer button
        m_Dialog.setButton(AlertDialog.BUTTON_POSITIVE, titleString, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                isInstallerSetup = true;
                // create user is starting with user role 1 for the installer
                startCreateFirstUserProcess("Installer", "", random_string, 1);
                m_Dialog.cancel();
            }
        });

        // create the right button
        m_Dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // user has cancelled, dismiss the dialog
                m_Dialog.cancel();
            }
        });
        m_Dialog.show();
    }

    public void selectHomeeIconAndName() {

        // start selecting the homee icon and name fragment, after the
        // credentials of the user have been entered
        Intent intent = new Intent(getContext(), CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class);
        intent.putExtra("clientMode", isClientMode);
        startActivity(intent);
        getActivity().finish();
        getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
    }

    public void selectConnection() {

        Intent intent = new Intent(getContext(), SetUpWifiNetworkScreen.class);
        intent.putExtra("fragment_name", CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragment.class.getSimpleName());
        intent.putExtra("activity_name", CreateNewHomeeSetHomeeNameAndHomeeIconScreenFragmentActivity.class.getSimpleName());
        intent.putExtra("installer", true);
        startActivity(intent);
        getActivity().finish();
    }
}
