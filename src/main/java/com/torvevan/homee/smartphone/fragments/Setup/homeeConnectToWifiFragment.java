/*
 * Drives the setup step where the user picks the network the device should join. Once the activity
 * exists, the fragment registers a websocket broadcast receiver, makes sure a websocket connection
 * is up and, one second later, requests the device settings unless they already arrived. The first
 * settings-type message builds the list of available networks plus an optional LAN entry. Tapping
 * a network opens a password form whose connect button sends the credentials; tapping the LAN row
 * opens a sheet with LAN choices. Websocket warnings then either show a connecting sheet and wait
 * for a reconnect, or move straight to the finish-setup activity, with isWIFI, waitForReconnect
 * and getAllCount carrying state between these callbacks.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.application.MyApplication;
import com.torvevan.homee.smartphone.elements.WifiListViewElement;
import com.torvevan.homee.smartphone.fragmentactivity.Settings.SettingsWlanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeFinishSetupFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.homeeSetupManager;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.homee.smartphone.settings.AppSettingsDependentonFlavour;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.HomeeSettings;
import com.torvevan.smartphone.library.elements.Warning;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class homeeConnectToWifiFragment extends Fragment {

	private View rootView;
	/**
	 * Name shown in the password header, set together with selectedSSID when a network row is
	 * tapped. Both hold the row's display text, which for an unsupported network is the
	 * replacement error label.
	 */
	private String wifiNameValue = "";
	/**
	 * The SSID passed to connectToWifiNetworkOrOpenHotspotWithPassword; it is the decoded display
	 * text of the tapped row, not the raw value from the settings.
	 */
	private String selectedSSID;
	/**
	 * Holds only the most recently built sheet; the cancel icon, the sheet buttons, nextScreen and
	 * the warning handler all close whatever this field points to at that moment.
	 */
	private BottomSheetDialog mBottomSheetDialog;
	private PopupWindow homeeIconsPopUpWindow;
	private LinearLayout wfiListParentLayout;
	private LinearLayout passwordLayout;
	private TextInputEditText inputEditTextPassword;
	private LinearLayout connectToWifiButton;
	private APICoreCommunication coreCommunication;
	/**
	 * Reused for each notice dialog; its button listeners cancel through this field, which points
	 * to the dialog just built.
	 */
	AlertDialog alertDialog;
	RelativeLayout wifiMissing;
	/**
	 * Assigned when the list is built; the LAN click handler checks it for null before reading
	 * getLanEnabled.
	 */
	HomeeSettings settings;
	String oldVersion;
	/**
	 * Counts network list builds and stays 0 until the first settings message arrives. Both the
	 * delayed settings request and the receiver check it, so the list is built at most once and
	 * the request is skipped when the reply came in first.
	 */
	int getAllCount = 0;
	/**
	 * Tells the notice dialog's agree button which path to resume: true after a network row tap,
	 * false after the LAN row tap.
	 */
	private boolean isWIFI = false;
	/**
	 * Set once a 305 warning has shown the connecting sheet; the next settings-type message then
	 * moves on to the finish screen instead of building the list.
	 */
	private boolean waitForReconnect = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.homee_connect_to_wifi, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered here and unregistered in onDestroy on the same activity;
		// RECEIVER_NOT_EXPORTED limits it to broadcasts sent from inside the app.
		ContextCompat.registerReceiver(getActivity(), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
		coreCommunication = APICoreCommunication.getAPIReference(getContext());
		// Both branches post the same delayed settings request; the else branch first tries to
		// open the websocket so the request can go out on a live connection one second later.
		if(coreCommunication.websocketHandler.isConnected() == 1){
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					// Skipped when a settings message already built the list during the one-second
					// delay.
					if(getAllCount == 0) {
						coreCommunication.getHomeeSettings(AppSettings.getSettingsRef().getIsSimulationMode());
					}
				}
			}, 1000);
		}else{	
			SharedPreferences shared = getActivity().getSharedPreferences("MyPrefsFile", getActivity().MODE_PRIVATE);
			final String token = shared.getString("access_token","");
			final String uid = shared.getString("uid", "");
			
			// Without a stored access token no connection is started, but the settings request
			// below is still posted.
			if(token.length() > 0) {
				((MyApplication) getActivity().getApplicationContext()).startWebsocketConnection(token, uid);
			}
			new Handler().postDelayed(new Runnable()
			{
				public void run()
				{
					if(getAllCount == 0) {
						coreCommunication.getHomeeSettings(AppSettings.getSettingsRef().getIsSimulationMode());
					}
				}
			}, 1000);
		}
		// These only set texts and listeners on the static layout; the network list itself appears
		// later, from the receiver.
		welcomeText();
		backgroundColor();

		wifiMissingLayout();
	}

	private void welcomeText() {
		TextView headerTextTV = rootView.findViewById(R.id.homee_setup_porcess_header_text);
		TextView descriptionTextTV = rootView.findViewById(R.id.homee_setup_porcess_description_text);
		headerTextTV.setText(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_TITLE));
		descriptionTextTV.setText(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SUBTITLE));
	}

	private void backgroundColor() {

		int underlayColor = Color.parseColor("#F2F2F2");
		LinearLayout backgroundCH = rootView.findViewById(R.id.connect_to_wifi_list_layout);
		Drawable underlay = getResources().getDrawable(R.drawable.homee_id_screen_background);
		// SRC_ATOP keeps the drawable's shape and alpha while replacing its colour with the light
		// grey.
		underlay.setColorFilter(underlayColor, PorterDuff.Mode.SRC_ATOP);
		backgroundCH.setBackground(underlay);
	}

	private void wifiList() {
        
		// Rows are appended without clearing the parent; the getAllCount gate in the receiver is
		// what limits this to a single build.
		wfiListParentLayout = rootView.findViewById(R.id.homee_setup_wifi_list_parent);

        ArrayList<WifiListViewElement> wifiListViewElements = createWifiElements();
        for(WifiListViewElement element: wifiListViewElements) {
            addWifiRowLayout(element, wfiListParentLayout);
        }

        settings = APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings();
        // A getLanEnabled value of -1 leaves out the whole LAN section; any other value adds the
        // Other header and one LAN row.
        if (settings.getLanEnabled() != -1) {
            addLanLayout(wfiListParentLayout);
        }
	}

	private ArrayList<WifiListViewElement> createWifiElements() {
	    //WLAN Section
        Log.e("create Wifi", "elements");
	    ArrayList<WifiListViewElement> elements = new ArrayList<WifiListViewElement>();

        // The first element is the section header, typed -1 so addWifiRowLayout styles it as a
        // header and attaches no click handler.
        WifiListViewElement wifiHeaderElement = new WifiListViewElement();
        wifiHeaderElement.setSsid(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SECTIONHEADER_WLAN));
        wifiHeaderElement.setType(-1);
        elements.add(wifiHeaderElement);

        // Only compared when the fragment was opened from SettingsWlanFragmentActivity.
        String connectedSSID = APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getWlanSSID();

        ArrayList<String> wifiList = new ArrayList<String>();

        wifiList = APILocalData.getAPILocalDataReference(getContext()).getHomeeSettings().getAvailableSsids();

        // An empty list yields the header plus one type-0 placeholder row with the no-networks
        // text, which gets no click handler.
        if (wifiList.size() > 0) {
            for (String ssid : wifiList) {
                WifiListViewElement wifiElement = new WifiListViewElement();
                // Each SSID is decoded with Functions.decodeUTF before display, and that decoded
                // text is what later becomes selectedSSID.
                wifiElement.setSsid(Functions.decodeUTF(ssid));

                // Opened from SettingsWlanFragmentActivity, the network already reported as
                // connected is left out. Example: available A and B, connected b, so the list is
                // header then A, since the match ignores case. Any other caller lists every SSID.
                if (getActivity().getIntent().getExtras().getString("activity_name", "").equalsIgnoreCase(SettingsWlanFragmentActivity.class.getSimpleName())) {
                    if (!Functions.decodeUTF(ssid).equalsIgnoreCase(connectedSSID)) {
                        // The literal placeholder name is swapped for the unsupported-network
                        // label and flagged; the row stays type 1, so it still gets the Wi-Fi
                        // click handler with that label as its SSID.
                        if (wifiElement.getSsid().equalsIgnoreCase("not supported network name")) {
                            wifiElement.setSsid(getString(R.string.ERROR_WIFI_UNSUPPORTED_HEADER));
                            wifiElement.setNotSupported(true);
                        }

                        wifiElement.setSelected(false);
                        wifiElement.setType(1);
                        elements.add(wifiElement);
                    } else {
                        // do nothing, because the hommee is already connected to the wifi
                    }
                } else {
                    if (wifiElement.getSsid().equalsIgnoreCase("not supported network name")) {
                        wifiElement.setSsid(getString(R.string.ERROR_WIFI_UNSUPPORTED_HEADER));
                        wifiElement.setNotSupported(true);
                    }

                    wifiElement.setSelected(false);
                    wifiElement.setType(1);
                    elements.add(wifiElement);
                }
            }


        } else {
            WifiListViewElement wifiElement = new WifiListViewElement();
            wifiElement.setSsid(this.getString(R.string.GENERAL_NOWIFIS));
            wifiElement.setSelected(false);
            wifiElement.setType(0);
            elements.add(wifiElement);
        }
        return elements;
    }

	private void addWifiRowLayout(final WifiListViewElement element , LinearLayout rowParent) {
		// Inflating with a null root drops the layout attributes of the row's root view; addView
		// later gives it the parent's default layout parameters.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.homee_setup_wifi_row, null);
        
        TextView nameTV = rowLayout.findViewById(R.id.homee_setup_wifi_row_name);
        ImageView iconIV = rowLayout.findViewById(R.id.homee_setup_wifi_row_icon);


		nameTV.setTextColor(getResources().getColor(R.color.black));

		// Type -1 marks a section header: the icon is hidden but keeps its space, and the text is
		// thin bold 14sp at 60% alpha. Every other type gets 16sp medium text.
		if(element.getType() == -1){
			iconIV.setVisibility(View.INVISIBLE);
			nameTV.setTextColor(Color.parseColor("#0B0B1C"));
			nameTV.setTypeface(Typeface.create("sans-serif-thin", Typeface.BOLD));
			nameTV.setText(element.getSsid());
			nameTV.setTextSize(14);
			nameTV.setAlpha(0.6f);
		}else{
			nameTV.setTextSize(16);
			nameTV.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
			nameTV.setTextColor(getResources().getColor(R.color.black));
			nameTV.setText(element.getSsid());
		}
        
        
        // Rows are told apart only by their display text. A row whose text matches either LAN
        // label, ignoring case, gets the LAN handler. Every network row (type 1) gets the Wi-Fi
        // handler below; the section headers and the no-networks placeholder get none.
        if (element.getSsid().equalsIgnoreCase(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_LISTELEMENT_LAN_ADAPTER)) || element.getSsid().equalsIgnoreCase(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_LISTELEMENT_LAN))) {
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Recorded so that, when getCADeviceApp returns 10, agreeing to the notice
                    // resumes with the LAN adapter sheet rather than the Wi-Fi connect.
                    isWIFI = false;
                    // Branch order matters: a return of 10 always goes through the notice dialog
                    // first; a return of 2, or getLanEnabled of 1, shows the LAN direct sheet with
                    // proceed and cancel; otherwise the LAN adapter sheet offers activate and
                    // shutdown.
                    if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 10){
						showHoermannInfo();
					}else if(AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 2 || (settings != null && settings.getLanEnabled() == 1)){
						showBottomSheet(null, getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_TITLE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_TEXT), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_BUTTON_PROCEED), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_BUTTON_CANCEL));
					}else{
						showBottomSheet(null, getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_TITLE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_TEXT), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_ACTIVATE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_SHUTDOWN));
					}


					
				}
			});
        }
        else if (element.getType() == 1) {
			rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Both fields take the row's displayed text, so the password header and the
					// connect request use the same string.
					wifiNameValue = element.getSsid(); 
					selectedSSID = wifiNameValue;
					isWIFI = true;
					showEnterPasswordLayouts();
				}
			});
		}
        rowParent.addView(rowLayout);
    }

    private void addLanLayout(LinearLayout parent) {
		// Adds the Other section header first, then one LAN row built like a network row. The
		// label chosen here must equal one of the two LAN strings tested in addWifiRowLayout, or
		// the row gets no LAN click handler.
		addLanHeaderLayout(parent);
        WifiListViewElement element = new WifiListViewElement();
        element.setSsid(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_LISTELEMENT_LAN_ADAPTER));

		// When getCADeviceApp returns 2 the plain LAN label replaces the adapter label.
		if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 2) {
            element.setSsid(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_LISTELEMENT_LAN));
        }
        addWifiRowLayout(element , parent);
    }

    private void addLanHeaderLayout(LinearLayout parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
        LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.homee_setup_wifi_row, null);
        
        ImageView iconIV = rowLayout.findViewById(R.id.homee_setup_wifi_row_icon);
		// GONE rather than INVISIBLE, so unlike the WLAN header this one reserves no space for the
		// icon.
		iconIV.setVisibility(View.GONE);

        TextView nameTV = rowLayout.findViewById(R.id.homee_setup_wifi_row_name);
        nameTV.setText(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SECTIONHEADER_OTHER));
		nameTV.setTextColor(Color.parseColor("#0B0B1C"));
		nameTV.setTypeface(Typeface.create("sans-serif-thin", Typeface.BOLD));
		nameTV.setTextSize(14);
		nameTV.setAlpha(0.6f);
        parent.addView(rowLayout);    
    }

	private void showEnterPasswordLayouts() {

		// The list and the password form swap visibility in one layout; the back button in
		// headerLayout swaps them back without clearing the typed password.
		wfiListParentLayout.setVisibility(View.GONE);
		passwordLayout = rootView.findViewById(R.id.enter_password_layout);
		passwordLayout.setVisibility(View.VISIBLE);

		// Rerun on every network tap; the click and editor listeners set inside replace the
		// earlier ones, so repeated taps do not stack handlers.
		headerLayout();
		passwordEdittext();
		connectButton();

	}

	private void headerLayout() {

		ImageView backButtonHL = rootView.findViewById(R.id.back_button);
		TextView wifiNameHL = rootView.findViewById(R.id.wifi_password_header);

		Drawable icon = getResources().getDrawable(R.drawable.back_button);
		icon.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
		backButtonHL.setBackground(icon);

		// Shows the SSID picked last, which may be the unsupported-network label.
		wifiNameHL.setText(wifiNameValue);
		wifiNameHL.setTypeface(Typeface.DEFAULT_BOLD);
		
		backButtonHL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				passwordLayout.setVisibility(View.GONE);
				wfiListParentLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	private void passwordEdittext() {

		TextInputLayout textInputLayout = rootView.findViewById(R.id.homee_setup_textlayout);
		inputEditTextPassword = rootView.findViewById(R.id.homee_setup_textlayout_editetxt);

		textInputLayout.setEndIconMode(TextInputLayout.END_ICON_PASSWORD_TOGGLE);
		textInputLayout.setHelperTextEnabled(true);
		textInputLayout.setHint(getString(R.string.GENERAL_WIFIPASSWORD));

		homeeSetupManager.onFocusChangeListener(inputEditTextPassword, this.getString(R.string.GENERAL_WIFIPASSWORD_PLACEHOLDER), null, getActivity(), false, textInputLayout, null);
		inputEditTextPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 10){
					showHoermannInfo();
				}

				return false;
			}
		});
	}

	private void connectButton() {

		connectToWifiButton = rootView.findViewById(R.id.homee_setup_main_button_layout);

		TextView buttonText = connectToWifiButton.findViewById(R.id.homee_setup_main_button_text);

		int colorBackground = getResources().getColor(R.color.black);
		Drawable background = getResources().getDrawable(R.drawable.homee_setup_main_button_shape);
		background.setColorFilter(colorBackground, PorterDuff.Mode.SRC_ATOP);
		connectToWifiButton.setBackground(background);

		int colorText = getResources().getColor(R.color.white);
		buttonText.setText(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_BUTTON_CONNECT));
		buttonText.setTextColor(colorText);

		// When getCADeviceApp returns 10 the credentials go out only after the user agrees in the
		// notice dialog, through its delayed updatehomeeWifi call, because isWIFI is true on this
		// path.
		connectToWifiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (AppSettingsDependentonFlavour.getCADeviceApp("com.torvevan.homee.smartphone.nvb") == 10){
					showHoermannInfo();
				}else {
					updatehomeeWifi();
				}
			}
		});
	}

	/**
	 * Shows a message with agree and cancel. Agree closes the dialog and, 100 ms later, either
	 * sends the Wi-Fi credentials or opens the LAN adapter sheet, chosen by isWIFI; cancel only
	 * closes it, so nothing is sent.
	 */
	private void showHoermannInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(getString(R.string.SETTINGS_NETWORK_HOERMANN_DATA_PROCESSING_NOTICE));

		builder.setInverseBackgroundForced(true);

		alertDialog = builder.create();
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_AGREE), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if(isWIFI){
							updatehomeeWifi();
						}else{
							// The LAN path here always uses the adapter sheet, even when
							// getLanEnabled is 1.
							showBottomSheet(null, getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_TITLE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_TEXT), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_ACTIVATE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_SHUTDOWN));
						}
					}
				}, 100);
			}
		});

		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.cancel();
			}
		});

		alertDialog.show();
	}
	
	private void activateLan() {
		 // No return value is read; the call is made and the method ends.
		 APICoreCommunication.getAPIReference(getContext()).activateLanConnection();
	}

	/**
	 * On M and above, empty strings for both buttons select the progress sheet with animation and
	 * no buttons; anything else selects the error sheet with buttons. Below M a popup with the
	 * progress layout is shown, dropped down from the anchor or, without one, at the bottom of the
	 * screen, and the button texts are dropped.
	 */
	private void showBottomSheet(LinearLayout anchorLayout, String mainHeader, String description, String actionButton, String button2) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Assigning a new dialog drops the reference to any sheet still showing, so later
			// cancel calls reach only the newest one.
			mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);
			if(actionButton.length() == 0 && button2.length() == 0){
				View sheetView = getActivity().getLayoutInflater().inflate(R.layout.connect_to_homee_wifi_bottomsheet, null);
				mBottomSheetDialog.setContentView(sheetView);
				mBottomSheetDialog.show();
				setTexts(sheetView, mBottomSheetDialog, null, mainHeader, description, actionButton, button2);
				
			}else{
				View sheetView = getActivity().getLayoutInflater().inflate(R.layout.connect_to_homee_wifi_error, null);
				mBottomSheetDialog.setContentView(sheetView);
				mBottomSheetDialog.show();
				setTextsWithButtons(sheetView, mBottomSheetDialog, null, mainHeader, description, actionButton, button2);
			}
		} else {
			LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(getContext().LAYOUT_INFLATER_SERVICE);
			View popUpView = layoutInflater.inflate(R.layout.connect_to_homee_wifi_bottomsheet, null);
			PopupWindow popUpWindow = new PopupWindow(popUpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popUpWindow.setFocusable(true);
			popUpWindow.setOutsideTouchable(true);
			popUpWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popUpWindow.setElevation(50);
			// Every caller in this class passes null, so the popup always opens at the bottom of
			// the fragment's window.
			if (anchorLayout != null) {
				popUpWindow.showAsDropDown(anchorLayout, 0, 10);
			} else {
				popUpWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
			}
			setTexts(popUpView, null, popUpWindow, mainHeader, description, "", "");
		}
	}

	/**
	 * Fills the progress layout. For a sheet it disables outside-tap cancel, returns early if any
	 * of the four views is missing, tints the icon background black, starts the animation through
	 * homeeSetupManager and hides the button row. For a popup it only sets texts and tints the
	 * icon; with both dialog arguments null nothing happens.
	 */
	private void setTexts(View sheetView,BottomSheetDialog bottomSheetDialog, PopupWindow popUpWindow, String mainHeader, String description, String button1, String button2) {

		LinearLayout sheetLayout = sheetView.findViewById(R.id.bottomsheet_layout);
		ImageView homeeAnimation = sheetView.findViewById(R.id.bottomsheet_icon);
		TextView mainHeaderText = sheetView.findViewById(R.id.bottomsheet_title);
		TextView descriptionText = sheetView.findViewById(R.id.bottomsheet_description);

		if(bottomSheetDialog != null){

			bottomSheetDialog.setCanceledOnTouchOutside(false);
			if (mainHeaderText == null || descriptionText == null || homeeAnimation == null || sheetLayout == null) {
				return;
			}

			mainHeaderText.setText(mainHeader);
			mainHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
			descriptionText.setText(description);


			int colorBackground = getResources().getColor(R.color.black);
			// The icon's existing background is tinted in place instead of loading a new drawable,
			// so the shape set by the layout is kept.
			Drawable background = homeeAnimation.getBackground();
			background.setColorFilter(colorBackground, PorterDuff.Mode.SRC_ATOP);
			homeeAnimation.setBackground(background);
			homeeSetupManager.startAnimation(homeeAnimation);


			final LinearLayout buttonLayout = sheetView.findViewById(R.id.homee_setup_main_button_layout);
			buttonLayout.setVisibility(View.GONE);

		}else if(popUpWindow != null){

			mainHeaderText.setText(mainHeader);
			descriptionText.setText(description);


			int colorBackground = getResources().getColor(R.color.black);
			Drawable background = homeeAnimation.getBackground();
			background.setColorFilter(colorBackground, PorterDuff.Mode.SRC_ATOP);
			homeeAnimation.setBackground(background);
		}
	}

	/**
	 * Fills the error layout with header, text, a cancel icon and up to two buttons; an empty
	 * label hides the matching button. Example: the WLAN-missing sheet passes the restart label
	 * and an empty second label, so only the main button shows, and tapping it restarts and
	 * finishes the activity.
	 */
	private void setTextsWithButtons(View sheetView, final BottomSheetDialog bottomSheetDialog, PopupWindow popUpWindow, String mainHeader, String description, final String button1, final String button2) {

		LinearLayout sheetLayout = sheetView.findViewById(R.id.bottomsheet_layout);
		ImageView cancelIcon = sheetView.findViewById(R.id.error_bottomsheet_cancel_icon);
		TextView mainHeaderText = sheetView.findViewById(R.id.error_bottomsheet_info_header);
		TextView descriptionText = sheetView.findViewById(R.id.error_bottomsheet_description_info_text);

		if(bottomSheetDialog != null){

			bottomSheetDialog.setCanceledOnTouchOutside(false);
			if (mainHeaderText == null || descriptionText == null || cancelIcon == null || sheetLayout == null) {
				return;
			}

			mainHeaderText.setText(mainHeader);
			mainHeaderText.setTypeface(Typeface.DEFAULT_BOLD);
			descriptionText.setText(description);


			int colorBackground = getResources().getColor(R.color.black);
			Drawable background = getResources().getDrawable(R.drawable.cancel);
			background.setColorFilter(colorBackground, PorterDuff.Mode.SRC_ATOP);
			cancelIcon.setBackground(background);


			cancelIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Cancels the field rather than the parameter; both point to the same sheet
					// because showBottomSheet assigns the field just before calling this.
					mBottomSheetDialog.cancel();
				}
			});

			final LinearLayout buttonLayout = sheetView.findViewById(R.id.homee_setup_main_button_layout);
			if(button1.length() > 0){


				int color = getResources().getColor(R.color.black);
				Drawable drawable = getResources().getDrawable(R.drawable.homee_setup_main_button_shape);
				drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
				buttonLayout.setBackground(drawable);
				ImageView buttonIcon = sheetView.findViewById(R.id.homee_setup_main_button_icon);
				buttonIcon.setVisibility(View.INVISIBLE);
				TextView buttonHeader = sheetView.findViewById(R.id.homee_setup_main_button_text);
				buttonHeader.setTextColor(getResources().getColor(R.color.white));
				buttonHeader.setText(button1);


				buttonLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View mainButton) {
						mBottomSheetDialog.cancel();
						// Only the restart label restarts and finishes the activity; every other
						// label, such as LAN activate or proceed, calls activateLan.
						if(button1.equalsIgnoreCase(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_WLANMISSING_BUTTON_RESTART))){
							APICoreCommunication.getAPIReference(getContext()).restartHomee(AppSettings.getSettingsRef().getIsSimulationMode());
							getActivity().finish();
						}else{
							activateLan();
						}

					}
				});

			}else{
				buttonLayout.setVisibility(View.GONE);
			}

			final RelativeLayout backButton = sheetView.findViewById(R.id.troubleshooting_layout);
			if(button2.length() > 0){

				TextView textButton = sheetView.findViewById(R.id.homee_setup_backup_button_text);
				textButton.setTextColor(getResources().getColor(R.color.white));
				textButton.setText(button2);


				backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						mBottomSheetDialog.cancel();

						// The second button is also dispatched by label. The shutdown text shuts
						// the homee down, the LAN direct cancel text only closes the sheet, and
						// every other non-empty label calls activateLan.
						if(button2.equalsIgnoreCase(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANADAPTER_BUTTON_SHUTDOWN))){
							APICoreCommunication.getAPIReference(getContext()).shutDownHomee(AppSettings.getSettingsRef().getIsSimulationMode());
						}else if(!button2.equalsIgnoreCase(getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_LANDIRECT_BUTTON_CANCEL))){
							activateLan();
						}

					}
				});

			}else{
				backButton.setVisibility(View.GONE);
			}
		}else if(popUpWindow != null){

			mainHeaderText.setText(mainHeader);
			descriptionText.setText(description);


			int colorBackground = getResources().getColor(R.color.black);
			Drawable background = cancelIcon.getBackground();
			background.setColorFilter(colorBackground, PorterDuff.Mode.SRC_ATOP);
			cancelIcon.setBackground(background);
		}
	}

	/**
	 * Waits one second, closes any sheet still open, starts homeeFinishSetupFragmentActivity with
	 * a slide transition and finishes the current activity so back does not return to this step.
	 */
	private void nextScreen() {
		new Handler().postDelayed(new Runnable()
		{
			public void run()
			{
				if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
					mBottomSheetDialog.cancel();
				}
				Intent activity = new Intent(getActivity(), homeeFinishSetupFragmentActivity.class);
				startActivity(activity);
				getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
				getActivity().finish();
			} 
		}, 1000);
	}


	private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			try
			{
				// Only payload broadcasts are handled; getWebsocketMessageType maps the payload
				// JSON to a code. Codes 1 and 19 take the same path and code 2 is parsed as a
				// warning. Any exception inside, for example missing extras, is logged and the
				// message is dropped.
				if (intent.getAction().equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER))
				{
					String messageType = intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE,"");
					if (messageType != null && messageType.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD))
					{
						int messageCode = APICoreCommunication.getAPIReference(getContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
						if (messageCode == 1)
						{
							// After a 305 warning, the first such message leaves this screen
							// through afterReconnect; otherwise only the first message builds the
							// list, and getAllCount blocks later rebuilds.
							if(waitForReconnect){
								waitForReconnect = false;
								afterReconnect();
								
							}else{
								if(getAllCount == 0){
									wifiList();
									getAllCount ++;
								}
							}

						}else if (messageCode == 19)
						{
							if(waitForReconnect){
								waitForReconnect = false;
								afterReconnect();
								
							}else{
								if(getAllCount == 0){
									wifiList();
									getAllCount ++;
								}
							}
						}else if (messageCode == 2) {
							Warning warning = new JSONObjectBuilder().createWarning(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
							// Warning 305 clears the process binding to a specific network, with
							// bindProcessToNetwork(null) on M and above or
							// setProcessDefaultNetwork(null) on Lollipop. It then replaces any
							// open sheet with the connecting sheet and sets waitForReconnect.
							if(warning.getCode() == 305){

								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
									final ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
									connectivityManager.bindProcessToNetwork(null);

								} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
									ConnectivityManager.setProcessDefaultNetwork(null);
								}

								if (mBottomSheetDialog != null && mBottomSheetDialog.isShowing()) {
									mBottomSheetDialog.cancel();
								}
								// Empty button texts select the animated progress sheet without
								// buttons.
								showBottomSheet(null, getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_CONNECTING_TITLE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_CONNECTING_TEXT), "", "");
								waitForReconnect = true;

							}else if(warning.getCode() == 409){
								// Warning 409 skips the reconnect wait and goes straight to the
								// finish screen.
								nextScreen();
							}
						}

					}
				}
			}
			catch (Exception ex)
			{
				Log.e("NodeInfoScreen", "Websocket Broadcast receiver Exception");
			}


		}
	};

	/**
	 * Forwards to nextScreen, so a reconnect ends this step after the usual one-second delay.
	 */
	private void afterReconnect() {
		nextScreen();

	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in onActivityCreated; without it the receiver would outlive
		// the fragment and keep reaching into its views.
		getActivity().unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
		super.onDestroy();
	}

	private void updatehomeeWifi(){

		// An empty password sends nothing and shows nothing; any non-empty text goes out with
		// selectedSSID. A return of 1 shows the selection error toast, and other results give no
		// feedback here, so further screens are driven by the warnings the receiver handles.
		String pass = inputEditTextPassword.getText().toString();


		if(pass.length() > 0){

			if(APICoreCommunication.getAPIReference(getContext()).connectToWifiNetworkOrOpenHotspotWithPassword(pass, selectedSSID, AppSettings.getSettingsRef().getIsSimulationMode(), 2) == 1){
				Toast.makeText(getContext(), getString(R.string.ERROR_HOMEEWIFISELECTION_DESCRIPTION),Toast.LENGTH_LONG).show();
			}
		}
	}

	private void startTimer() {
		// Calls isConnected immediately and then every 60 000 ms on the Timer's own background
		// thread until the Timer is cancelled.
		Timer timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				APICoreCommunication.getAPIReference(getContext()).websocketHandler.isConnected();
			}
		};
		timer.schedule(timerTask, 0, 60000); 
	}

	private void startUpdateProcess() {
		// Reads the version from settings, which is assigned only in wifiList, so the list must
		// have been built before this runs or settings is null.
		oldVersion = settings.getVersion();
		coreCommunication.startUpdate(false);
	}



	private void wifiMissingLayout() {
		wifiMissing = rootView.findViewById(R.id.homee_setup_wifi_missing_layout);

		wifiMissing.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The missing-network entry opens the error sheet with only the restart button,
				// since the second label is empty; restarting also finishes the activity.
				showBottomSheet(null, getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_WLANMISSING_TITLE), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_WLANMISSING_TEXT), getString(R.string.SETUP_SCREEN_INTERNETCONNECTION_SHEET_WLANMISSING_BUTTON_RESTART), "");
			}
		});
	}

}
