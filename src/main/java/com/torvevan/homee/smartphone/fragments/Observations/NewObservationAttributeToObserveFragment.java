/*
 * Lists the attributes of a selected node that match a given attribute type and, on tap, creates
 * an observation from an observer attribute to the chosen one. onActivityCreated reads the
 * observer node and attribute IDs, the type and the selected node ID from the arguments. It keeps
 * the selected node's attributes of that type and adds one row per match. Tapping a row sends
 * addNewObservable through APICoreCommunication with the simulation flag from AppSettings, then
 * finishScreens closes this activity and the two kept in static fields.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationNodeFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributes;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;

import java.util.ArrayList;
import java.util.Objects;

public class NewObservationAttributeToObserveFragment extends Fragment
{
    private View rootView;

    private TextView descriptionText;

    private LinearLayout attributeParentLayout;

    private int observerNodeID;
    private int observerAttributeID = 0;
    private int attributeType = 0;

    private Node selectedNode;

    private ArrayList<Attribute> observableAttributes = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_new_observation_attribute, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        getLayouts();

        descriptionText.setText(getString(R.string.DEVICES_SCREEN_ADDLINK_SOURCEDEVICE_HEADER));

        if(getArguments() != null)
        {
            // These keys match the extras NewObservationNodeFragment puts on its intent; each
            // missing key defaults to 0.
            observerNodeID = getArguments().getInt("nodeID", 0);
            observerAttributeID = getArguments().getInt("attributeID", 0);

            attributeType = getArguments().getInt("attribute_type", 0);

            int selectedNodeID = getArguments().getInt("selected_nodeID", 0);
            selectedNode = APILocalData.getAPILocalDataReference(getContext()).getNode(selectedNodeID);
        }

        // With no selected node nothing is added, not even a fallback row, so the list stays
        // empty.
        if(selectedNode != null)
        {
            for(Attribute attribute : selectedNode.getAttributes())
            {
                // Only the type is compared here; whether the attribute can observe or already
                // observes something is not checked.
                if(attribute.getAttributeType() == attributeType)
                {
                    observableAttributes.add(attribute);
                }
            }

            showAttributeLayouts(observableAttributes);
        }
    }

    public void getLayouts()
    {
        descriptionText = rootView.findViewById(R.id.observation_attribute_description_text);

        attributeParentLayout = rootView.findViewById(R.id.observation_attribute_parent_layout);
    }

    private void showAttributeLayouts(ArrayList<Attribute> possibleAttributes)
    {
        for(Attribute attribute : possibleAttributes)
        {
            addRowLayout(attribute);
        }
    }

    private void addRowLayout(final Attribute attribute)
    {
        RelativeLayout rowLayout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);

        TextView nameText = rowLayout.findViewById(R.id.activity_node_select_color_row_name_text);

        nameText.setText(HelperFunctionsForAttributes.getAttributeName(attribute, getContext()));

        // addNewObservable takes a list of observed attribute IDs; this row always sends exactly
        // one, the tapped attribute's ID, captured when the row is built.
        final ArrayList<Integer> foundAttributeIDs = new ArrayList<>();
        foundAttributeIDs.add(attribute.getAttributeID());

        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                APICoreCommunication.getAPIReference(getContext()).addNewObservable(AppSettings.getSettingsRef().getIsSimulationMode(), observerNodeID, observerAttributeID, foundAttributeIDs);
                finishScreens();
            }
        });

        attributeParentLayout.addView(rowLayout);
    }

    private void finishScreens()
    {
        // Needs both static activity fields to be set by their activities; a null field throws
        // here before this screen's own activity is finished.
        NewObservationAttributeFragmentActivity.activity.finish();
        NewObservationNodeFragmentActivity.activity.finish();
        Objects.requireNonNull(getActivity()).finish();
    }
}
