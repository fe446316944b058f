/*
 * Shows the first screen of hub setup and offers two ways forward, each carrying the hub ID from
 * the host activity's "homeeID" intent extra into the next activity. onCreateView inflates the
 * layout and keeps it in rootView. onActivityCreated then styles the main button and wires both
 * click handlers, so those steps depend on rootView already being set. The setup path replaces
 * this activity, while the login path opens on top of it.
 */
package com.torvevan.homee.smartphone.fragments.Setup;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeConnectTohomeeWifiFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Setup.homeeLoginFragmentActivity;

public class homeeStartSetupFragment extends Fragment{

    /**
     * Root of the inflated layout; both setup methods look up their views in it, so it must be set
     * before onActivityCreated calls them.
     */
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.homee_setup_process,container,false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupLayout();
        loginScreenLayout();
    }

    private void setupLayout() {
        // getStringExtra returns null when the extra is absent, so the "" default only survives if
        // the lookup itself throws, for example when no activity is attached.
        String homeeID = "";
        try {
            homeeID = getActivity().getIntent().getStringExtra("homeeID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Copied into a final local so the anonymous click listener can capture it.
        final String homeeIDString = homeeID;
        LinearLayout mainButton = rootView.findViewById(R.id.homee_setup_main_button_layout);
        final ImageView icon = mainButton.findViewById(R.id.homee_setup_main_button_icon);
        final TextView text = mainButton.findViewById(R.id.homee_setup_main_button_text);
        int blackColor = getResources().getColor(R.color.black);
        //setBackground
        Drawable buttonBackground = getResources().getDrawable(R.drawable.homee_setup_main_button_shape);
        // SRC_ATOP tints the shape's drawn pixels black while keeping its outline.
        buttonBackground.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
        mainButton.setBackground(buttonBackground);
        // Only the text is shown on this button; INVISIBLE hides the icon but keeps its space in
        // the row.
        icon.setVisibility(View.INVISIBLE);
        //set text
        int whiteColor = getResources().getColor(R.color.white);
        text.setText(getString(R.string.SETUP_SCREEN_SETUPORLOGIN_BUTTON_SETUP));
        text.setTextColor(whiteColor);

        mainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openURI = new Intent(getActivity(), homeeConnectTohomeeWifiFragmentActivity.class);
                openURI.putExtra("homeeID",homeeIDString);
                startActivity(openURI);
                // Finishing removes this screen from the back stack, so Back from the Wi-Fi step
                // does not return here. The transition override follows startActivity and finish
                // so the slide animation applies to this switch.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });
    }

    private void loginScreenLayout() {
        String homeeID = "";
        try {
            homeeID = getActivity().getIntent().getStringExtra("homeeID");
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String homeeIDString = homeeID;
        RelativeLayout loginLayout = rootView.findViewById(R.id.homee_login_layout);
        loginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openURI = new Intent(getActivity(), homeeLoginFragmentActivity.class);
                openURI.putExtra("homeeID",homeeIDString);
                // Unlike the setup button, this does not finish the activity, so Back from login
                // returns to this screen.
                startActivity(openURI);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });

    }
}
