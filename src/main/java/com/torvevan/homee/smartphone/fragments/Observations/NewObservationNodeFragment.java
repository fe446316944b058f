/*
 * Lets the user pick which other node an observer attribute should observe, then either creates
 * the observation at once or moves on to choosing the exact attribute. onActivityCreated resolves
 * the observer node and attribute from the arguments and takes the attribute's type. When both
 * exist and the local data holds nodes, it filters all nodes through getAvailableNodes, and
 * setDeviceLayout adds one row per qualifying node or a single fallback row. When the observer
 * attribute can observe exactly one type, a tap calls addNewObservable and closes the screens;
 * otherwise it opens NewObservationAttributeToObserveFragmentActivity to pick among the selected
 * node's matching attributes.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import android.content.Context;
import android.content.Intent;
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
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeToObserveFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForNodes;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.util.ArrayList;
import java.util.Objects;

public class NewObservationNodeFragment extends Fragment {

    private View rootView;

    private TextView descriptionText;

    private LinearLayout attributeParentLayout;

    private int nodeID;
    private int attributeID=0;

    /**
     * Stays 0 when the attribute lookup fails, because it is only set from the found attribute.
     */
    private int attributeType = 0;

    /**
     * Only forwarded on the intent to the next screen.
     */
    private int cubeType = 0;
    private Node node;
    private Attribute attribute;
    private ArrayList<Node> availableNodes = new ArrayList<>();
    private ArrayList<Node> allNodesFromBackend = new ArrayList<>();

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

        descriptionText.setText(getString(R.string.DEVICES_SCREEN_ADDLINK_TARGETATTRIBUTE_HEADER));

        if(getArguments() != null)
        {
            nodeID = getArguments().getInt("nodeID", 0);
            node = APILocalData.getAPILocalDataReference(getContext()).getNode(nodeID);

            cubeType = getArguments().getInt("cube_type");

            attributeID = getArguments().getInt("attributeID", 0);
            // The attribute is looked up by ID, so the type that filters candidate nodes comes
            // from local data; the "attribute_type" argument is not read here.
            attribute = APILocalData.getAPILocalDataReference(getContext()).getAttribute(attributeID);

            if(attribute != null)
            {
                attributeType = attribute.getAttributeType();
            }
        }

        allNodesFromBackend = APILocalData.getAPILocalDataReference(getContext()).getNodes();

        // If any of these checks fails, availableNodes stays empty and setDeviceLayout shows the
        // fallback row.
        if(node != null && attribute != null && allNodesFromBackend.size() > 0)
        {
            availableNodes.addAll(getAvailableNodes());
        }

        setDeviceLayout();
    }

    /**
     * A node qualifies when it is not this node and has an attribute of attributeType that neither
     * can observe nor observes anything. It is added once, however many such attributes it has.
     */
    public ArrayList<Node> getAvailableNodes()
    {
        ArrayList<Node> nodesToReturn = new ArrayList<>();

        // The loop variables node and attribute shadow the fields of the same names, so here they
        // mean the candidate, while nodeID and attributeType still come from the observer.
        for(Node node : allNodesFromBackend)
        {
            if(node.getNodeID() != nodeID)
            {
                for(Attribute attribute : node.getAttributes())
                {
                    if(attribute.getAttributeType() == attributeType)
                    {
                        if(!attribute.isCanObserve() && attribute.getObservedAttributeIDs().isEmpty())
                        {
                            nodesToReturn.add(node);
                            break;
                        }
                    }
                }
            }
        }

        return nodesToReturn;
    }

    /**
     * Applies the same test as getAvailableNodes and returns a deep copy of the last qualifying
     * attribute. Rows are only built for nodes that getAvailableNodes accepted, so a row's node
     * always has one and the click handler gets a non-null result. Example: matching attributes
     * that are unobserved, observed, unobserved yield a copy of the third.
     */
    private Attribute getObservableAttribute(Node node)
    {
        Attribute observableAttribute = null;

        for(Attribute attribute : node.getAttributes())
        {

            if(attribute.getAttributeType() == attributeType)
            {
                if(!attribute.isCanObserve() && attribute.getObservedAttributeIDs().isEmpty())
                {
                    observableAttribute = attribute.getDeepValueCopy();
                }
            }
        }

        return observableAttribute;
    }

    public void getLayouts()
    {
        descriptionText = rootView.findViewById(R.id.observation_attribute_description_text);

        attributeParentLayout = rootView.findViewById(R.id.observation_attribute_parent_layout);
    }

    private void setDeviceLayout()
    {
        if(availableNodes.size() > 0)
        {
            for(Node node : availableNodes)
            {
                if(node != null)
                {
                    addRowLayout(node);
                }
            }
        }
        else
        {
            addFallbackLayout();
        }
    }

    private void addRowLayout(final Node node)
    {
        // Uses a different row layout from the fallback row, with an icon, the node name and its
        // group description.
        final RelativeLayout childLayout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_observation_node_layout, null);

        TextView nameText = childLayout.findViewById(R.id.list_row_icon_text_and_toggle_button_name_text);
        TextView descriptionText = childLayout.findViewById(R.id.list_row_icon_text_and_check_box_description_text);
        ImageView iconView = childLayout.findViewById(R.id.list_row_icon_text_and_toggle_button_imageview);

        HelperFunctionsForNodes.setNodeIconMonochrome(iconView, node, getContext());

        nameText.setText(Functions.decodeUTF(node.getName()));
        descriptionText.setText(HelperFunctionsForNodes.getGroupsInThatThisNodeExists(node.getNodeID(), getContext()));

        // The node ID is kept as a tag.
        childLayout.setTag(node.getNodeID());

        ImageView icon = childLayout.findViewById(R.id.list_row_icon_text_and_textview_end);

        // One observable type means a tap completes the observation on this screen, so the forward
        // arrow is hidden; with more types a further screen follows, which the arrow signals.
        if(attribute.getObservableAttributeTypes().size() == 1)
        {
            icon.setVisibility(View.GONE);
        }
        else
        {
            icon.setBackground(getResources().getDrawable(R.drawable.icon_row_arrow));
        }

        childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same test as for the arrow, so the icon and the tap behaviour always agree.
                if(attribute.getObservableAttributeTypes().size() == 1)
                {
                    ArrayList<Integer> foundAttributeIDs = new ArrayList<>();
                    // Sends the observer node and attribute with a one-element list holding the ID
                    // of the candidate node's matching attribute.
                    foundAttributeIDs.add(getObservableAttribute(node).getAttributeID());

                    APICoreCommunication.getAPIReference(getContext()).addNewObservable(AppSettings.getSettingsRef().getIsSimulationMode(), nodeID, attribute.getAttributeID(), foundAttributeIDs);

                    // Any exception from finishing that activity, such as a NullPointerException
                    // when its static field is null, is printed and ignored, so this screen's own
                    // activity is still finished.
                    try
                    {
                        NewObservationAttributeFragmentActivity.activity.finish();
                    }
                    catch(Exception exception)
                    {
                        exception.printStackTrace();
                    }

                    getActivity().finish();
                }
                else
                {
                    // NewObservationAttributeToObserveFragment reads these keys and lists the
                    // selected node's attributes whose type equals attribute_type, the observer
                    // attribute's type.
                    Intent intent = new Intent(getActivity(), NewObservationAttributeToObserveFragmentActivity.class);
                    intent.putExtra("cube_type", cubeType);
                    intent.putExtra("selected_nodeID", node.getNodeID());
                    intent.putExtra("nodeID", nodeID);
                    intent.putExtra("attributeID", attributeID);
                    intent.putExtra("attribute_type", attributeType);
                    startActivity(intent);

                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                }
            }
        });

        attributeParentLayout.addView(childLayout);
    }

    private void addFallbackLayout()
    {
        // Shown when no other node qualifies; it has no click listener and its arrow is hidden, so
        // it only displays the message.
        RelativeLayout rowLayout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);

        TextView nameText = rowLayout.findViewById(R.id.activity_node_select_color_row_name_text);

        nameText.setText(getString(R.string.DEVICES_SCREEN_ADDLINK_SOURCEDEVICE_FALLBACK));

        View arrowIcon = rowLayout.findViewById(R.id.activity_node_select_color_row_arrow_icon);
        arrowIcon.setVisibility(View.GONE);

        attributeParentLayout.addView(rowLayout);
    }
}
