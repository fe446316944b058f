/*
 * Shows the attributes that a chosen node's observing attributes can observe, so the user can pick
 * one as the target of a new observation. onActivityCreated looks up the node from the "nodeID"
 * argument. It gathers the observable types of each attribute that has isCanObserve set into
 * canObserveAttributeTypes, then calls getPossibleAttributes. That method turns each type into one
 * of the node's own attributes, and showAttributeLayouts adds a tappable row per attribute, or one
 * fallback row when none is found. Tapping a row opens NewObservationNodeFragmentActivity with the
 * node and attribute identifiers as extras.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import android.content.Context;
import android.content.Intent;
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
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationNodeFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributes;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;

import java.util.ArrayList;
import java.util.Objects;

public class NewObservationAttributeFragment extends Fragment {

    private View rootView;

    private TextView descriptionText;

    private LinearLayout attributeParentLayout;

    private int nodeID;
    private Node node;
    /**
     * Filled from the node in onActivityCreated and only read there, to find the observing
     * attributes.
     */
    private ArrayList<Attribute> attributes = new ArrayList<>();

    //Attribute types that the node's observing attributes are able to observe
    private ArrayList<Integer> canObserveAttributeTypes = new ArrayList<>();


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

        // Must run before the header text is set, because descriptionText and
        // attributeParentLayout stay null until they are found in rootView, which onCreateView has
        // already inflated.
        getLayouts();

        descriptionText.setText(getString(R.string.DEVICES_SCREEN_ADDLINK_TARGETATTRIBUTE_HEADER));

        if(getArguments() != null)
        {
            // A missing argument gives 0; if getNode returns null, node stays null, no types are
            // collected and the screen ends with only the fallback row.
            nodeID = getArguments().getInt("nodeID", 0);

            node = APILocalData.getAPILocalDataReference(getContext()).getNode(nodeID);
        }

        if(node != null)
        {
            attributes.addAll(node.getAttributes());

            for(Attribute attribute : attributes)
            {
                if(attribute.isCanObserve())
                {
                    // Types from several observing attributes are appended without removing
                    // duplicates, so a type offered by two attributes yields two rows for the same
                    // attribute.
                    canObserveAttributeTypes.addAll(attribute.getObservableAttributeTypes());
                }
            }
        }

        getPossibleAttributes();
    }

    public void getLayouts()
    {
        descriptionText = rootView.findViewById(R.id.observation_attribute_description_text);

        attributeParentLayout = rootView.findViewById(R.id.observation_attribute_parent_layout);
    }

    private void getPossibleAttributes()
    {
        ArrayList<Attribute> attributes = new ArrayList<>();

        for(Integer attributeType : canObserveAttributeTypes)
        {
            // Entries equal to 0 are skipped and never produce a row.
            if(attributeType != 0)
            {
                Attribute attribute = getAttributeFromAttributeType(attributeType);

                // A type that the node has no attribute of gets no row.
                if(attribute != null)
                    attributes.add(attribute);
            }
        }

        showAttributeLayouts(attributes);
    }

    /**
     * Scans all of the node's attributes and returns a deep copy of the last one whose type
     * matches, or null when none does. It is only reached with a non-null node, since the type
     * list stays empty otherwise. Example: attributes of types 5, 7, 5 and a request for 5 return
     * a copy of the third.
     */
    private Attribute getAttributeFromAttributeType(int attributeType)
    {
        Attribute attributeToReturn = null;

        for(Attribute attribute : node.getAttributes())
        {
            if(attribute.getAttributeType() == attributeType)
            {
                attributeToReturn = attribute.getDeepValueCopy();
            }
        }

        return attributeToReturn;
    }

    private void showAttributeLayouts(ArrayList<Attribute> possibleAttributes)
    {
        // An empty list, including the case where the node was never found, shows a single
        // fallback row instead.
        if(possibleAttributes.size() > 0)
        {
            for(Attribute attribute : possibleAttributes)
            {
                addRowLayout(attribute);
            }
        }
        else
        {
            addFallbackLayout();
        }
    }

    private void addRowLayout(Attribute attribute)
    {
        // Each call inflates a fresh row with no parent and appends it to attributeParentLayout,
        // so rows appear in list order.
        RelativeLayout rowLayout = (RelativeLayout) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);

        TextView nameText = rowLayout.findViewById(R.id.activity_node_select_color_row_name_text);

        nameText.setText(HelperFunctionsForAttributes.getAttributeName(attribute, getContext()));

        rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NewObservationNodeFragmentActivity.class);
                // NewObservationNodeFragment reads arguments under these same keys; attributeID
                // comes from the deep copy, so it is the ID of the node's matching attribute.
                intent.putExtra("cube_type", node.getCubeType());
                intent.putExtra("nodeID", nodeID);
                intent.putExtra("attributeID", attribute.getAttributeID());
                intent.putExtra("attribute_type", attribute.getAttributeType());
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });

        attributeParentLayout.addView(rowLayout);
    }

    private void addFallbackLayout()
    {
        // The fallback row gets no click listener and its arrow is hidden, so it only shows the
        // message.
        RelativeLayout rowLayout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);

        TextView nameText = rowLayout.findViewById(R.id.activity_node_select_color_row_name_text);

        nameText.setText(getString(R.string.GENERAL_LINK_FALLBACK));

        View arrowIcon = rowLayout.findViewById(R.id.activity_node_select_color_row_arrow_icon);
        arrowIcon.setVisibility(View.GONE);

        attributeParentLayout.addView(rowLayout);
    }
}
