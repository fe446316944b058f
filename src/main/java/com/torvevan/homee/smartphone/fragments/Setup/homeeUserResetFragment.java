/*
 * Builds a three-step instruction screen for resetting a hub's users and sends the delete request
 * through the API. The hub ID starts from the host activity's "uid" extra and is placed in an
 * input field in step one. Step one also has a scan button that opens the ID scanner once camera
 * permission is held, and step three's button calls deleteUser with the stored or typed ID. While
 * the fragment lives, a receiver registered on the activity passes websocket payloads to the API.
 * Bottom-sheet helpers fill an info sheet and an error sheet, and the error sheet's buttons only
 * close it.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeIDScanFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.homeeSetupManager;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Objects;

public class homeeUserResetFragment extends Fragment {

    private View rootView;
    /**
     * homeeIDLayout is reassigned by every step builder, so after the loop it holds step three's
     * hidden field layout. deleteButton holds the button wired in step three.
     */
    private LinearLayout homeeIDLayout,deleteButton;
    /**
     * Set only in addFirstStep; the scan and delete handlers read it, so step one must be built
     * before any tap, which the loop order ensures.
     */
    public TextInputEditText textInputEditText;
    TextInputLayout inputLayout;
    /**
     * Request code sent with the camera permission request in requestPermission; the result is
     * delivered to the host activity.
     */
    public static final int REQUEST_CAMERA_CODE = 125;
    private BottomSheetDialog mBottomSheetDialog;
    /**
     * Set by showPopUpWindow; null until that runs.
     */
    public PopupWindow window = null;
    LinearLayout parentLayout;
    /**
     * The ID that deleteUser sends. onActivityCreated replaces it with the intent extra, and if it
     * is still empty, the first delete tap fills it from the typed text.
     */
    String homeeID = "";
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homee_user_reset,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered on the activity rather than the fragment, and not exported, so only this
        // app's broadcasts reach it; onDestroy unregisters the same instance.
        ContextCompat.registerReceiver(getActivity(), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);
        try {
            // The hub ID comes as the "uid" extra. This becomes null when the intent has none. The
            // "" default remains only if the lookup throws.
            homeeID = getActivity().getIntent().getStringExtra("uid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These run after the ID lookup because step one copies homeeID into its input field.
        welcomeText();
        loadInstructionLayouts();
    }

    private void loadInstructionLayouts() {
        // Children are appended, so the steps appear top to bottom in loop order.
        parentLayout = rootView.findViewById(R.id.instruction_parent_layout);
        int target = 3;
        // With target 3 the loop runs i = 1, 2, 3: 1 builds the ID step, 3 builds the delete step,
        // and only 2 falls through to addSecondStep.
        for(int i=1;i<target+1;i++){
            if(i==1){
                // The header reads the step number first, e.g. step 2 gives "2 von 3".
                addFirstStep(parentLayout, i, target);
            } else if(i==3){
                addThirdStep(parentLayout,i,target);
            } else {
                addSecondStep(parentLayout, i, target);
            }
        }
    }

    private void addFirstStep(LinearLayout parent, int step, int stepCount) {
        // Inflating with a null parent drops the XML root's layout params, so addView later
        // applies LinearLayout defaults. requireNonNull throws if the fragment has no context.
        LinearLayout instructionsLayout = (LinearLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.homee_instruction_layout, null);
        TextView header = instructionsLayout.findViewById(R.id.add_device_instructions_header);
        TextView description = instructionsLayout.findViewById(R.id.add_device_instructions_description);
        header.setText(getHeaderText(step + " von " + stepCount));
        description.setText(getString(R.string.SETUP_SCREEN_USERRRESET_STEP0));
        homeeIDLayout = instructionsLayout.findViewById(R.id.enter_homee_id_layout);
        textInputEditText = homeeIDLayout.findViewById(R.id.homee_setup_textlayout_editetxt);
        inputLayout = homeeIDLayout.findViewById(R.id.homee_setup_textlayout);
        homeeIDLayout.setVisibility(View.VISIBLE);
        // homeeID may be null here when the extra was absent; a TextView shows null as empty text.
        textInputEditText.setText(homeeID);
        // Hands the input layout, its edit text and the context to the shared setup helper.
        homeeSetupManager.homeeEnterIDEdittext(inputLayout, textInputEditText, getContext());
        RelativeLayout textSeperator = instructionsLayout.findViewById(R.id.add_device_instructions_text_seperator_layout);
        textSeperator.setVisibility(View.VISIBLE);
        // Wires the scan button inside this step's own inflated view, not inside rootView.
        scanButton(instructionsLayout);
        parent.addView(instructionsLayout);
    }

    private void addSecondStep(LinearLayout parent, int step, int stepCount) {
        LinearLayout instructionsLayout = (LinearLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.homee_instruction_layout, null);
        TextView header = instructionsLayout.findViewById(R.id.add_device_instructions_header);
        TextView description = instructionsLayout.findViewById(R.id.add_device_instructions_description);
        header.setText(getHeaderText(step + " von " + stepCount));
        description.setText(getString(R.string.SETUP_SCREEN_USERRRESET_STEP1));
        LinearLayout btnLayout = instructionsLayout.findViewById(R.id.add_device_instructions_connect_button);
        // Step two has neither a button nor an ID field; GONE hides both and frees their space.
        btnLayout.setVisibility(View.GONE);
        homeeIDLayout = instructionsLayout.findViewById(R.id.enter_homee_id_layout);
        homeeIDLayout.setVisibility(View.GONE);
        parent.addView(instructionsLayout);
    }

    private void addThirdStep(LinearLayout parent, int step, int stepCount) {
        LinearLayout instructionsLayout = (LinearLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.homee_instruction_layout, null);
        TextView header = instructionsLayout.findViewById(R.id.add_device_instructions_header);
        TextView description = instructionsLayout.findViewById(R.id.add_device_instructions_description);
        header.setText(getHeaderText(step + " von " + stepCount));
        description.setText(getString(R.string.SETUP_SCREEN_USERRRESET_STEP2));
        LinearLayout btnLayout = instructionsLayout.findViewById(R.id.add_device_instructions_connect_button);
        // This step shows the delete-all-users button.
        btnLayout.setVisibility(View.VISIBLE);
        // btnLayout is only the container; deleteButton finds the actual main button inside it.
        deleteButton(btnLayout, parent);
        homeeIDLayout = instructionsLayout.findViewById(R.id.enter_homee_id_layout);
        // Every step inflates the same template, so its ID field must be hidden again here.
        homeeIDLayout.setVisibility(View.GONE);
        parent.addView(instructionsLayout);
    }


    /**
     * The spans cover index 0 up to 1, so only the first character, the step number, is drawn at
     * twice the size, in black and bold. For "3 von 3" that is the leading "3". Each span is set
     * with flag 0.
     */
    private SpannableString getHeaderText(String header) {
        SpannableString spannableString = new SpannableString(header);
        int end = 1;
        spannableString.setSpan(new RelativeSizeSpan(2f), 0, 1, 0); // set size
        spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), 0, end, 0);//set color
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, end, 0);
        return spannableString;
    }

    private void scanButton(LinearLayout scanButtonLayout) {
        // The shared template has this button container hidden, so it is made visible here.
        LinearLayout scanBtn = scanButtonLayout.findViewById(R.id.add_device_instructions_connect_button);
        LinearLayout mainButton = scanButtonLayout.findViewById(R.id.homee_setup_main_button_layout);
        scanBtn.setVisibility(View.VISIBLE);
        final ImageView icon = mainButton.findViewById(R.id.homee_setup_main_button_icon);
        final TextView text = mainButton.findViewById(R.id.homee_setup_main_button_text);
        int blackColor = getResources().getColor(R.color.black);
        //setBackground
        Drawable buttonBackground = getResources().getDrawable(R.drawable.homee_setup_main_button_shape);
        buttonBackground.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        mainButton.setBackground(buttonBackground);
        int whiteColor = getResources().getColor(R.color.white);
        Drawable barcodeImage = getResources().getDrawable(R.drawable.cadevicetypephone);
        // The phone icon is tinted white so it stands out on the black button.
        barcodeImage.setColorFilter(whiteColor, PorterDuff.Mode.SRC_ATOP);
        icon.setBackground(barcodeImage);

        text.setText(getString(R.string.SETUP_SCREEN_ENTERUID_BUTTON_SCAN));
        text.setTextColor(whiteColor);
        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared first so editing of the ID field ends before the scanner opens.
                if (textInputEditText.hasFocus()) {
                    textInputEditText.clearFocus();
                }
                requestPermission();
            }
        });
    }

    private void deleteButton(LinearLayout deleteButtonLayout, LinearLayout parentLayout) {
        deleteButton = deleteButtonLayout.findViewById(R.id.homee_setup_main_button_layout);
        final TextView text = deleteButton.findViewById(R.id.homee_setup_main_button_text);
        deleteButtonLayout.setVisibility(View.VISIBLE);
        int blackColor = getResources().getColor(R.color.black);
        //setBackground
        Drawable buttonBackground = getResources().getDrawable(R.drawable.homee_setup_main_button_shape);
        buttonBackground.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        deleteButton.setBackground(buttonBackground);
        int whiteColor = getResources().getColor(R.color.white);
        text.setText(getString(R.string.SETUP_SCREEN_USERRRESET_BUTTON_DELETEALLUSERS));
        text.setTextColor(whiteColor);
        //on click listener for delete all users
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored ID wins: once homeeID is non-empty, later edits to the field are not
                // read. If both the stored ID and the field are empty, the tap does nothing.
                if (homeeID != null && homeeID.length() > 0) {
                    // The simulation-mode flag from the app settings is sent along with the ID.
                    APICoreCommunication.getAPIReference(getContext()).deleteUser(homeeID, AppSettings.getSettingsRef().getIsSimulationMode());
                } else if (textInputEditText.getText().toString().length()>0){
                    // Storing the typed ID means later taps take the first branch.
                    homeeID = textInputEditText.getText().toString();
                    APICoreCommunication.getAPIReference(getContext()).deleteUser(homeeID, AppSettings.getSettingsRef().getIsSimulationMode());
                }
            }
        });
    }

    private void requestPermission() {
        try {
            // When permission is held, this opens the scanner and passes the host activity's local
            // class name as "activityName". Otherwise it only asks for permission and opens
            // nothing in this call.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent openCamera = new Intent(getActivity(), homeeIDScanFragmentActivity.class);
                openCamera.putExtra("activityName",getActivity().getLocalClassName());
                startActivity(openCamera);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_CODE);
            }
        } catch (Exception e) {
            // Exceptions, for example from a missing context or activity, are printed and the tap
            // is dropped.
            e.printStackTrace();
        }
    }

    private void welcomeText() {
        TextView processText = rootView.findViewById(R.id.homee_setup_porcess_header_text);
        TextView descriptionText = rootView.findViewById(R.id.homee_setup_porcess_description_text);
        processText.setText(getString(R.string.SETUP_SCREEN_USERRRESET_TITLE));
        // The title is set to black explicitly; the subtitle keeps its layout color.
        processText.setTextColor(getResources().getColor(R.color.black));
        descriptionText.setText(getString(R.string.SETUP_SCREEN_USERRRESET_SUBTITLE));
    }

    private void showInfoLayout() {

        // Below API 23 (M) no sheet is shown at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);
            View sheetView = getActivity().getLayoutInflater().inflate(R.layout.connect_to_homee_wifi_bottomsheet, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
            // A null popup is passed so setTexts takes the dialog branch.
            setTexts(sheetView, mBottomSheetDialog, null,getString(R.string.DEVICES_SCREEN_ADDDEVICECONNECT_SHEET_CONNECTING_TITLE) ,getString(R.string.DEVICES_SCREEN_ADDDEVICECONNECT_SHEET_CONNECTING_TEXT));
        }
    }

    /**
     * set header title and description text for bottomsheet
     */
    private void setTexts(@NonNull View popupView, final BottomSheetDialog bottomSheetDialog, final PopupWindow popUpWindow, String headerTitle, String headerDescription) {
        LinearLayout bottomSheetLayout = popupView.findViewById(R.id.bottomsheet_layout);
        ImageView icon = popupView.findViewById(R.id.bottomsheet_icon);
        TextView title = popupView.findViewById(R.id.bottomsheet_title);
        TextView description = popupView.findViewById(R.id.bottomsheet_description);
        int background;
        // The dialog branch first checks all four views for null. The popup branch sets them
        // without checks. If both the dialog and the popup are null, nothing is set.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.setCanceledOnTouchOutside(true);
            if (title != null && description != null && icon != null && bottomSheetLayout != null) {
                title.setText(headerTitle);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                description.setText(headerDescription);
                background = getResources().getColor(R.color.black);
                Drawable scanImage = icon.getBackground();
                // The icon keeps the drawable from its layout, tinted black with SRC_ATOP.
                scanImage.setColorFilter(background, PorterDuff.Mode.SRC_ATOP);
                icon.setBackground(scanImage);
            }
        } else if (popUpWindow != null) {
            title.setText(headerTitle);
            description.setText(headerDescription);
            background = getResources().getColor(R.color.black);
            Drawable scanImage = icon.getBackground();
            scanImage.setColorFilter(background, PorterDuff.Mode.SRC_ATOP);
            icon.setBackground(scanImage);
        }
    }

    public void showErrorLayout(String errorTitle, String errorDescription, String reportButton, String sendReportButton, String connectButtonText) {
        // Same API 23 guard: on older versions the error is not shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mBottomSheetDialog = new BottomSheetDialog(getActivity(), R.style.SheetDialog);
            View sheetView = getActivity().getLayoutInflater().inflate(R.layout.connect_to_homee_wifi_error, null);
            mBottomSheetDialog.setContentView(sheetView);
            mBottomSheetDialog.show();
            setErrorTexts(sheetView, mBottomSheetDialog, errorTitle, errorDescription, reportButton, sendReportButton, connectButtonText);
        }
    }

    /**
     * set header title and description text for error bottomsheet
     */
    private void setErrorTexts(@NonNull final View popupView, final BottomSheetDialog bottomSheetDialog, String headerTitle, String headerDescription, String reportButton, String sendReport, String connectButtonText) {
        // A tap outside cancels the sheet. bottomSheetDialog must not be null, since it is used
        // without a check.
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        /* error bottom sheet header Layout start*/
        headerLayout(popupView, bottomSheetDialog);
        /* error bottom sheet header Layout end*/

        /* error bottom sheet description Layout start*/
        descriptionLayout(popupView, bottomSheetDialog, headerTitle, headerDescription, reportButton, sendReport, connectButtonText);
        /* error bottom sheet description Layout END*/
    }

    /**
     * error bottom sheet header Layout
     */
    private void headerLayout(@NonNull View popupView, final BottomSheetDialog bottomSheetDialog) {
        ImageView cancel = popupView.findViewById(R.id.error_bottomsheet_cancel_icon);
        Drawable cancelImage = getResources().getDrawable(R.drawable.cancel);
        cancelImage.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        cancel.setBackground(cancelImage);

        LinearLayout cancelLayout = popupView.findViewById(R.id.error_bottom_sheet_cancel_layout);
        // The cancel layout's parent must be a LinearLayout, or the cast throws. Its background is
        // tinted with the warning color, which colors the whole header.
        LinearLayout MainLayout = (LinearLayout) cancelLayout.getParent();
        Drawable background = MainLayout.getBackground();
        background.setColorFilter(getResources().getColor(R.color.warning_main_color), PorterDuff.Mode.SRC_ATOP);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling the dialog closes the sheet; nothing else runs.
                bottomSheetDialog.cancel();
            }
        });
    }

    /**
     * error bottom sheet description Layout
     */
    private void descriptionLayout(@NonNull View popupView, final BottomSheetDialog bottomSheetDialog, String headerTitle, String headerDescription, String reportButton, String sendReport, String connectButtonText) {
        // Every icon and text in the body is tinted white so it shows on the warning background.
        int background = getResources().getColor(R.color.white);
        ImageView alert = popupView.findViewById(R.id.error_bottomsheet_info_icon);
        Drawable errorAlertImage = getResources().getDrawable(R.drawable.alert);
        errorAlertImage.setColorFilter(background, PorterDuff.Mode.SRC_ATOP);
        alert.setBackground(errorAlertImage);
        TextView errorTitle = popupView.findViewById(R.id.error_bottomsheet_info_header);
        errorTitle.setText(headerTitle);
        errorTitle.setTextColor(background);
        TextView errorInfo = popupView.findViewById(R.id.error_bottomsheet_description_info_text);
        errorInfo.setTextColor(background);
        // The info line shows connectButtonText, and the detail line below it shows
        // headerDescription.
        errorInfo.setText(connectButtonText);
        TextView errordDescriptionTxt = popupView.findViewById(R.id.error_bottomsheet_description_detail_text);
        errordDescriptionTxt.setTextColor(background);
        errordDescriptionTxt.setText(headerDescription);
        LinearLayout retryButton = popupView.findViewById(R.id.homee_setup_main_button_layout);
        // reportButton must not be null. An empty string hides the button with GONE; otherwise the
        // button gets the bordered shape and the text, and a tap closes the sheet.
        if(reportButton.length()>0) {
            Drawable border = getResources().getDrawable(R.drawable.homee_setup_main_button_shape_border);
            retryButton.setBackground(border);
            ImageView icon = popupView.findViewById(R.id.homee_setup_main_button_icon);
            icon.setVisibility(View.INVISIBLE);
            TextView buttonText = popupView.findViewById(R.id.homee_setup_main_button_text);
            buttonText.setTextColor(background);
            buttonText.setText(reportButton);
            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
        } else {
            retryButton.setVisibility(View.GONE);
        }
        TextView wiFiSendReport = popupView.findViewById(R.id.homee_setup_backup_button_text);
        wiFiSendReport.setTextColor(background);
        // The text is set before the check. An empty sendReport hides the whole troubleshooting
        // row; otherwise a tap on the row only closes the sheet.
        wiFiSendReport.setText(sendReport);
        RelativeLayout buttonLayout = popupView.findViewById(R.id.troubleshooting_layout);
        if(sendReport.length()>0) {
            buttonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetDialog.cancel();
                }
            });
        } else {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                //to receive broadcast message from websocket
                if (intent.getAction().equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)) {
                    // A missing message type becomes "", which fails the payload check below.
                    String messageType = intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");
                    if (messageType != null && messageType.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)) {
                        // Only payload messages are forwarded, as their JSON string, to the API
                        // for handling.
                        APICoreCommunication.getAPIReference(getContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                    }

                }
            } catch (Exception e) {
                // A null action, null extras or a missing context ends here, and the broadcast is
                // dropped after this log line.
                Log.e("NodeInfoScreen", "Websocket Broadcast receiver Exception");
            }
        }
    };

    @Override
    public void onDestroy() {
        // This pairs with the registration in onActivityCreated and runs before super.
        // unregisterReceiver throws if that registration never happened.
        getActivity().unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
        super.onDestroy();
    }

    private void showPopUpWindow(View popupView) {
        // The fourth argument makes the window focusable; it spans the full width and wraps its
        // content height.
        window = new PopupWindow(popupView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        // Touches outside the window do not dismiss it.
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        window.setElevation(50);
        // Shown centered over the fragment's root view with no offset.
        window.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

}
