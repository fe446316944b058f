/*
 * Shows which attributes of other nodes observe (are linked to) the attributes of one node,
 * grouped under a header per observer attribute type, and lets users remove one link or all of
 * them. onActivityCreated binds the views, registers a websocket broadcast receiver, reads the
 * node ID from the arguments and loads that node. updateScreen rebuilds three shared lists in a
 * fixed order: observer IDs, then the resolved observer attributes, then their distinct types. It
 * then redraws the list, the fallback row or the delete-all bar from those lists. Delete dialogs
 * send removal requests and change no state here. The receiver reloads the node and calls
 * updateScreen when an attribute message for this node arrives.
 */
package com.torvevan.homee.smartphone.fragments.Observations;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.customizedviews.FloatingActionButton;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributes;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForNodes;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;

import java.util.ArrayList;
import java.util.Objects;

public class ObservationOverviewSensorFragment extends Fragment
{
    //GUI Elements
    private View rootView;
    /**
     * Container that updateScreen empties and refills with header rows and observer rows, or with
     * the single fallback row.
     */
    private LinearLayout parentObservationLayout;
    private TextView descriptionText;
    private FloatingActionButton newObservationButton;
    private TextView fallbackText;
    /**
     * Hidden whenever no observers remain; it is shown with a wired button only for users whose
     * role is not 4.
     */
    private RelativeLayout deleteAllLayout;
    private Button deleteAllButton;

    //attributes
    private AlertDialog alertDialog;
    /**
     * Stays 0 when the fragment has no arguments; it is the node ID sent with every removal
     * request.
     */
    private int nodeID = 0;
    private int cubeType = 0;
    /**
     * Null until the arguments supply an ID, and every method that walks node.getAttributes()
     * needs it set; the receiver replaces it when an attribute update for this node arrives.
     */
    private Node node;
    private APILocalData apiLocalData;
    /**
     * Observer IDs gathered from all attributes of node, with duplicates kept; zero entries are
     * skipped only when they are resolved into attributes.
     */
    private ArrayList<Integer> observedByAttributeIDs = new ArrayList<>();
    private ArrayList<Attribute> observedByAttributes = new ArrayList<>();
    /**
     * Distinct observer attribute types in first-seen order; each one produces one header group.
     */
    private ArrayList<Integer> observerAttributeTypes = new ArrayList<>();
    /**
     * Its role decides whether the delete actions are offered at all.
     */
    private User currentLoggedUser;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; getLayouts later looks views up in
        // rootView, so this must run before onActivityCreated.
        rootView = inflater.inflate(R.layout.fragment_observation_overivew, container, false);

        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Register broadcastreceiver
        ContextCompat.registerReceiver(Objects.requireNonNull(getActivity()), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Must run before descriptionText and newObservationButton are used below.
        getLayouts();

        apiLocalData = APILocalData.getAPILocalDataReference(getContext());

        // Get logged user
        currentLoggedUser = HelperFunctions.getCurrentLogedUser(getContext());

        if(getArguments() != null)
        {
            nodeID = getArguments().getInt("nodeID", 0);
            cubeType = getArguments().getInt("cube_type", 0);

            //get Node by ID
            node = APILocalData.getAPILocalDataReference(getContext()).getNode(nodeID);
        }

        // Set description text
        descriptionText.setText(getString(R.string.DEVICES_SCREEN_LINKS_HEADER));

        //hide add button
        newObservationButton.setVisibility(View.INVISIBLE);

    }

    /**
     * Returns true as soon as any attribute is flagged observed or has at least one observer ID,
     * and false for a node without attributes. A node that is only flagged gives true with an
     * empty observer list; updateScreen then clears the rows and hides the delete-all bar without
     * adding the fallback row.
     */
    private boolean checkIfObserved()
    {
        boolean isObserved = false;

        for (Attribute attribute : node.getAttributes())
        {
            if(attribute.isObserved())
            {
                //return immediatly, when we got an observation
               isObserved = true;
               return isObserved;
            }
            if(attribute.getObservedByAttributeIDs().size() >0)
            {
                //return immediatly, when we got an observation
                isObserved = true;
                return isObserved;
            }
        }

        return isObserved;
    }

    /**
     * Concatenates every attribute's observer IDs. For example, attribute A observed by [12, 15]
     * and B observed by [15] gives [12, 15, 15].
     */
    private ArrayList<Integer> getObservedByAttributeIDs()
    {
        ArrayList<Integer> tempList = new ArrayList<>();

        for (Attribute attribute : node.getAttributes())
        {
            if(attribute.getObservedByAttributeIDs().size() >0)
                tempList.addAll(attribute.getObservedByAttributeIDs());
        }


        return tempList;
    }

    /**
     * Resolves each non-zero ID through apiLocalData, keeping order and duplicates, so an observer
     * linked to two attributes yields two rows. It reads observedByAttributeIDs, so it must run
     * after that list is filled.
     */
    private ArrayList<Attribute> getObservedByAttributes()
    {
        ArrayList<Attribute> tempList = new ArrayList<>();

        for(int id: observedByAttributeIDs)
        {
            //skip IDs of 0
            if(id != 0)
                tempList.add(apiLocalData.getAttribute(id));
        }

        return tempList;
    }

    /**
     * Keeps the first occurrence of each type: observers of types 5, 7, 5 give [5, 7]. It reads
     * observedByAttributes, so it must run after that list is filled.
     */
    private ArrayList<Integer> getObservedByAttributeTypes()
    {
        ArrayList<Integer> tempList = new ArrayList<>();

        for (Attribute attribute : observedByAttributes)
        {
            if(!tempList.contains(attribute.getAttributeType()))
                tempList.add(attribute.getAttributeType());
        }

        return tempList;
    }

    /**
     * Caches view references from rootView; it is only valid after onCreateView has set rootView.
     */
    public void getLayouts()
    {
        descriptionText = rootView.findViewById(R.id.observation_overview_description_text);
        fallbackText = rootView.findViewById(R.id.observation_overview_fallback);
        parentObservationLayout = rootView.findViewById(R.id.observation_overview_parent_layout);
        deleteAllLayout = rootView.findViewById(R.id.delet_all_layout);
        deleteAllButton = rootView.findViewById(R.id.delet_all_button);
        newObservationButton = rootView.findViewById(R.id.observation_overview_add_new_observation);
    }

    /**
     * Labels the header through a temporary Attribute that carries only the type, because the name
     * helper takes an attribute. For type 0 no header is added, but the matching rows are still
     * appended.
     */
    private void addObservationLayout(LinearLayout parent, int type)
    {
        RelativeLayout layout;

        layout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_normal_header, null);
        TextView typeName = layout.findViewById(R.id.list_row_normal_header_text);

        if(type != 0)
        {
            Attribute attr = new Attribute();
            attr.setAttributeType(type);

            typeName.setText(HelperFunctionsForAttributes.getAttributeName(attr, getContext()));

            //add type
            parent.addView(layout);
        }

        // Rows keep the order of observedByAttributes, filtered to the requested type.
        for (Attribute a : observedByAttributes)
        {
            if(a.getAttributeType() == type)
                addRowLayout(parent, a);
        }
    }

    /**
     * Builds one row per observer, with a name line, the observer node's groups as the second
     * line, and a click that opens the single-delete dialog.
     */
    private void addRowLayout(LinearLayout parent, final Attribute tempAttr)
    {
        RelativeLayout layout;

        layout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_observation_node_layout, null);
        TextView name = layout.findViewById(R.id.list_row_icon_text_and_toggle_button_name_text);
        TextView location = layout.findViewById(R.id.list_row_icon_text_and_check_box_description_text);
        ImageView linkIcon = layout.findViewById(R.id.list_row_icon_text_and_toggle_button_imageview);

        linkIcon.setBackground(getResources().getDrawable(R.drawable.monochromicon_connect));

        // Looks up the observer's own node, not this fragment's node; both text lines come from
        // it.
        Node locationNode = apiLocalData.getNode(tempAttr.getNodeID());

        name.setText(getText(tempAttr, locationNode));

        //location
        location.setText(HelperFunctionsForNodes.getGroupsInThatThisNodeExists(locationNode.getNodeID(), getContext()));

        ImageView arrow = layout.findViewById(R.id.list_row_icon_text_and_textview_end);
        arrow.setVisibility(View.GONE);

        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //users with role 4 have no permission to delete
                if(currentLoggedUser.getRole() != 4)
                    showDeleteObservation(tempAttr);
            }
        });

        //add layout...
        parent.addView(layout);
    }

    /**
     * Joins the attribute name, the localized "from" string and the node name with single spaces.
     */
    public String getText(Attribute attribute, Node location)
    {
        // Attribute name
        String attributeName = HelperFunctionsForAttributes.getAttributeName(attribute, getContext());
        // The node name goes through Functions.decodeUTF before it is displayed.
        String locationName = Functions.decodeUTF(location.getName());


        return attributeName + " " + getString(R.string.DEVICES_SCREEN_LINKS_BRICK_FROM) +  " " + locationName;
    }

    /**
     * Called on every updateScreen that has observers; setOnClickListener replaces the earlier
     * listener, so handlers do not stack up.
     */
    private void showDeleteAllLayout()
    {
        // Show delete all layout
        deleteAllLayout.setVisibility(View.VISIBLE);

        // Set event for button
        deleteAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteAllObservations();
            }
        });
    }

    /**
     * Confirms the removal of one link, then sends nodeID, the observed attribute ID and the
     * observer attribute ID in one request.
     */
    private void showDeleteObservation(final Attribute observerAttribute)
    {
        String headerText = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETE_HEADER);
        String msgText = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETE_DESCRIPTION);

        // Build dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(headerText);
        alert.setMessage(msgText);
        alert.setInverseBackgroundForced(true);


        //we have to get the observed attribute for this
        final int OBSERVED_ATTRIBUTE_ID = getObservedAttribute(observerAttribute).getAttributeID();

        alertDialog = alert.create();

        // Binding dialog buttons
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_DELETE), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                boolean isSimulation = AppSettings.getSettingsRef().getIsSimulationMode();

                // The list is not edited here; it is redrawn only when the receiver gets an
                // attribute message for this node.
                APICoreCommunication.getAPIReference(getContext()).removeOneObservationFromSensor(isSimulation, nodeID, OBSERVED_ATTRIBUTE_ID, observerAttribute.getAttributeID());

                // End dialog
                alertDialog.cancel();
            }
        });
        // Cancel button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Close dialog
                alertDialog.cancel();
            }
        });

        // Show dialog
        alertDialog.show();
    }

    /**
     * Finds the first attribute of node whose type equals the observer's type and whose observer
     * IDs contain the observer's ID, and returns its getDeepValueCopy. It returns null when no
     * attribute matches.
     */
    private Attribute getObservedAttribute(Attribute observerAttribute)
    {
        Attribute observedAttribute = null;

        ArrayList<Attribute> tempAttributes = node.getAttributes();

        for(Attribute attr : tempAttributes)
        {
            if(attr.getAttributeType() == observerAttribute.getAttributeType())
            {
                //lets check if there is the correct observed attributeID in place, just to be sure
                if(attr.getObservedByAttributeIDs().contains(observerAttribute.getAttributeID()))
                {
                    observedAttribute = attr.getDeepValueCopy();
                    break;
                }
            }
        }

        return observedAttribute;
    }

    private void showDeleteAllObservations()
    {
        String headerText = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETEALL_HEADER);
        String msgText = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETEALL_DESCRIPTION);

        // Build dialog
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setTitle(headerText);
        alert.setMessage(msgText);
        alert.setInverseBackgroundForced(true);
        // Taken when the dialog is built, so the set of attributes to clear is fixed before the
        // user confirms.
        final ArrayList<Attribute> observableAttributes = new ArrayList<>();
        observableAttributes.addAll(getAllObservedAttributes());

        alertDialog = alert.create();

        // Binding dialog buttons
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.GENERAL_DELETE), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                boolean isSimulation = AppSettings.getSettingsRef().getIsSimulationMode();

                // Sends one request per attribute of node that has observers; each request clears
                // all observers of that attribute.
                for(Attribute attr : observableAttributes)
                    APICoreCommunication.getAPIReference(getContext()).removeAllObservationFromSensor(isSimulation, nodeID, attr.getAttributeID());

                // End dialog
                alertDialog.cancel();
            }
        });
        // Cancel button
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // Close dialog
                alertDialog.cancel();
            }
        });

        // Show dialog
        alertDialog.show();
    }

    /**
     * Collects node attributes with at least one observer ID; attributes only flagged as observed
     * are left out.
     */
    private ArrayList<Attribute> getAllObservedAttributes()
    {
        ArrayList<Attribute> tempAttributes = new ArrayList<>();

        ArrayList<Attribute> nodeAttributes = node.getAttributes();

        for(Attribute a : nodeAttributes)
        {
            if(a.getObservedByAttributeIDs().size() > 0)
                tempAttributes.add(a);
        }

        return tempAttributes;
    }

    public void updateScreen()
    {
        // Reset elements

        // Reset attribute list
        observedByAttributes.clear();

        observedByAttributeIDs.clear();

        observerAttributeTypes.clear();

        // check if there is an observation
        if(checkIfObserved())
        {
            // get all observation by attributeIDs
            observedByAttributeIDs.addAll(getObservedByAttributeIDs());

            // correct the list of attributes
            observedByAttributes.addAll(getObservedByAttributes());

            // get the attribute types
            observerAttributeTypes.addAll(getObservedByAttributeTypes());

            if(parentObservationLayout.getChildCount() > 0)
                parentObservationLayout.removeAllViews();

            if(!observedByAttributes.isEmpty())
            {
                for(int type : observerAttributeTypes)
                {
                    addObservationLayout(parentObservationLayout, type);
                }
            }

            // Show or hide delete all layout, users with role 4 have no permission
            if(currentLoggedUser.getRole() != 4 && !observedByAttributes.isEmpty())
            {
                showDeleteAllLayout();
            }
            else if (observedByAttributes.isEmpty())
            {
                deleteAllLayout.setVisibility(View.GONE);
            }

        }
        else
        {
            //there are no observations
            deleteAllLayout.setVisibility(View.GONE);

            if(parentObservationLayout.getChildCount() > 0)
                parentObservationLayout.removeAllViews();

            // The fallback row appears only when no attribute is flagged or linked.
            addFallbackLayout(parentObservationLayout);
        }
    }

    /**
     * Reuses a generic text row with its arrow hidden to show the localized no-links text.
     */
    private void addFallbackLayout(LinearLayout parent)
    {
        RelativeLayout layout = (RelativeLayout) Objects.requireNonNull((LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);
        TextView text =  layout.findViewById(R.id.activity_node_select_color_row_name_text);
        text.setText(getString(R.string.GENERAL_LINK_FALLBACK));
        View image = layout.findViewById(R.id.activity_node_select_color_row_arrow_icon);
        image.setVisibility(View.GONE);

        parent.addView(layout);
    }

    /**
     * Handles websocket broadcasts, but only payload messages of the attribute type affect this
     * screen. Any exception, such as a missing action, extras or unknown node, is caught and its
     * stack trace printed, leaving the screen unchanged.
     */
    private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if (Objects.requireNonNull(intent.getAction()).equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER))
                {
                    // A missing type extra gives "", which matches no key.
                    String key = Objects.requireNonNull(intent.getExtras()).getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");

                    if (key != null && key.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD))
                    {
                        // Convert Websocket message
                        int msgType = APICoreCommunication.getAPIReference(getContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                        final JSONObjectBuilder jsonBuilder = new JSONObjectBuilder();

                        // Process messages
                        switch (msgType)
                        {
                            // attribute message
                            case 13:
                                Attribute tempAttribute = jsonBuilder.createAttribute(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                                //are we affected?
                                if(tempAttribute.getNodeID() == node.getNodeID())
                                {

                                    Node tempNode = apiLocalData.getNode(tempAttribute.getNodeID());

                                    // Reloads the whole node from apiLocalData instead of using
                                    // the single attribute in the message, stores its
                                    // getDeepValueCopy, and then redraws.
                                    node = tempNode.getDeepValueCopy();
                                    updateScreen();
                                }

                                break;
                            default:
                                // unknown message

                        }
                    }
                }

            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy()
    {
        // Unregisters the receiver registered in onActivityCreated, so no broadcast reaches a
        // destroyed fragment.
        Objects.requireNonNull(getActivity()).unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);

        super.onDestroy();
    }
}
