/*
 * Shows, for one node, the attributes that its own attributes observe, and lets users whose role
 * is not 4 remove one observation, remove all of them, or open the screen for adding a new one.
 * The node comes from the nodeID argument and the local data store. updateScreen rebuilds the list
 * from that node's attributes, going through the observed-ID and observed-attribute lists it keeps
 * in fields. Removals are only sent through APICoreCommunication; the shown node is replaced and
 * the list redrawn when a websocket broadcast reports a changed attribute of this node. The
 * broadcast receiver is registered in onActivityCreated and unregistered in onDestroy, so the two
 * calls must stay paired.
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
import com.torvevan.homee.smartphone.fragmentactivity.Observations.NewObservationAttributeFragmentActivity;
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

public class ObservationOverviewFragment extends Fragment {

    /**
     * Inflated view kept from onCreateView; getLayouts looks up every child view in it, so it must
     * be set before getLayouts runs.
     */
    private View rootView;
    /**
     * Holds whichever confirmation dialog was built last; the button listeners cancel it through
     * this field rather than through their dialog argument.
     */
    private AlertDialog alertDialog;

    private FloatingActionButton newObservationButton;

    private Button deleteAllButton;
    private RelativeLayout deleteAllLayout;
    private LinearLayout parentObservationLayout;
    private TextView descriptionText;

    private User currentLoggedUser;
    private APILocalData apiLocalData;

    /**
     * Both stay 0 when no arguments are given; they are read from the arguments and passed on
     * unchanged to the new-observation screen.
     */
    private int nodeID = 0;
    private int cubeType = 0;
    /**
     * Node whose attributes act as observers; updateScreen and every check helper read it, and the
     * websocket receiver replaces it when one of its attributes changes.
     */
    private Node node;

    /**
     * Working lists refilled by updateScreen: the IDs first, then the attributes resolved from
     * them, because getObservedAttributes reads this ID list.
     */
    private ArrayList<Integer> observedAttributeIDs = new ArrayList<>();
    private ArrayList<Attribute> observedAttributes = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_observation_overivew, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy; RECEIVER_NOT_EXPORTED keeps out
        // broadcasts from other apps, so only the app's own websocket notifications arrive.
        ContextCompat.registerReceiver(Objects.requireNonNull(getActivity()), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Relies on rootView from onCreateView, which the fragment lifecycle runs before this
        // method.
        getLayouts();

        apiLocalData = APILocalData.getAPILocalDataReference(getContext());
        currentLoggedUser = HelperFunctions.getCurrentLogedUser(getContext());

        if (getArguments() != null)
        {
            // Missing keys default to 0; node is looked up only when arguments exist, and the
            // list-building methods dereference it.
            nodeID = getArguments().getInt("nodeID", 0);
            cubeType = getArguments().getInt("cube_type", 0);
            node = APILocalData.getAPILocalDataReference(getContext()).getNode(nodeID);
        }

        String text = getString(R.string.DEVICES_SCREEN_LINKS_HEADER);
        // Users whose role is not 4 also get the edit hint, appended after a blank line.
        if(currentLoggedUser.getRole() != 4)
            text = text + "\n\n" + getString(R.string.DEVICES_SCREEN_LINKS_HEADER_EDIT);
        descriptionText.setText(text);
    }

    /**
     * True as soon as one attribute of node reports isCanObserve; this decides whether the add
     * button is shown.
     */
    private boolean checkForCanObserve()
    {
        for (Attribute currentAttribute : node.getAttributes())
        {
            if(currentAttribute.isCanObserve())
                return true;
        }

        return false;
    }

    /**
     * True if any attribute can observe or already observes something. A node whose only attribute
     * can observe but has no observed IDs passes, yields no rows and so gets the fallback row; a
     * node that passes neither test gets an empty list with no fallback.
     */
    private boolean checkForObservations()
    {
        for (Attribute currentAttribute : node.getAttributes())
        {
            if(currentAttribute.isCanObserve() || currentAttribute.getObservedAttributeIDs().size() > 0)
                return true;
        }

        return false;
    }

    /**
     * Joins the observed-ID lists of all attributes without removing duplicates: attributes
     * observing [5, 7] and [7] give [5, 7, 7], so attribute 7 gets two rows.
     */
    private ArrayList<Integer> getObservedAttributeIDs()
    {
        ArrayList<Integer> observedAttributeIDs = new ArrayList<>();

        for (Attribute currentAttribute : node.getAttributes())
        {
            if(!currentAttribute.getObservedAttributeIDs().isEmpty())
                observedAttributeIDs.addAll(currentAttribute.getObservedAttributeIDs());
        }

        return observedAttributeIDs;
    }

    /**
     * Resolves the observedAttributeIDs field, not a parameter, through the local data store and
     * skips ID 0; the field must be filled before this runs.
     */
    private ArrayList<Attribute> getObservedAttributes()
    {
        ArrayList<Attribute> observedAttributes = new ArrayList<>();

        for (int currentAttributeID : observedAttributeIDs)
        {
            if(currentAttributeID != 0)
            observedAttributes.add(apiLocalData.getAttribute(currentAttributeID));
        }

        return observedAttributes;
    }

    /**
     * Binds the views from rootView into fields; it must run after onCreateView so that rootView
     * exists.
     */
    public void getLayouts()
    {
        descriptionText = rootView.findViewById(R.id.observation_overview_description_text);
        parentObservationLayout = rootView.findViewById(R.id.observation_overview_parent_layout);

        deleteAllLayout = rootView.findViewById(R.id.delet_all_layout);
        deleteAllButton = rootView.findViewById(R.id.delet_all_button);

        newObservationButton = rootView.findViewById(R.id.observation_overview_add_new_observation);
    }

    /**
     * The name text and the description use the observed attribute's own node.
     */
    private void addObservationLayout(LinearLayout parentLayout, final Attribute observedAttribute)
    {
        // The row is inflated with no parent, so the layout attributes on the row's XML root are
        // ignored when it is attached below.
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout row = (LinearLayout) Objects.requireNonNull(inflater).inflate(R.layout.list_row_observation_layout, null);

        TextView nameText = row.findViewById(R.id.list_row_icon_and_text_and_icon_and_right_arrow_name_text);
        ImageView mainIcon = row.findViewById(R.id.list_row_icon_and_text_and_icon_and_right_arrow_main_icon);
        TextView subHeader = row.findViewById(R.id.list_row_normal_header_text);
        TextView description = row.findViewById(R.id.list_row_icon_and_text_and_icon_and_right_arrow_description_text);

        nameText.setText(getText(observedAttribute, apiLocalData.getNode(observedAttribute.getNodeID())));
        subHeader.setText(HelperFunctionsForAttributes.getAttributeName(observedAttribute, getContext()));
        mainIcon.setBackground(getResources().getDrawable(R.drawable.monochromicon_connect));
        description.setText(HelperFunctionsForNodes.getGroupsInThatThisNodeExists(observedAttribute.getNodeID(), getContext()));

        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rows respond to taps for every user, but only users whose role is not 4 get the
                // delete prompt.
                if(currentLoggedUser.getRole() != 4)
                    showDeleteObservation(observedAttribute);
            }
        });
        parentLayout.addView(row);
    }

    /**
     * Placeholder row with no click handler; its arrow is hidden because tapping it does nothing.
     */
    private void addFallbackLayout(LinearLayout parentLayout)
    {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getContext()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout row = (RelativeLayout) Objects.requireNonNull(inflater).inflate(R.layout.list_row_text_and_text_and_right_arrowlayout, null);

        TextView nameText = row.findViewById(R.id.activity_node_select_color_row_name_text);
        nameText.setText(getString(R.string.GENERAL_LINK_FALLBACK));

        View rightArrow = row.findViewById(R.id.activity_node_select_color_row_arrow_icon);
        rightArrow.setVisibility(View.GONE);

        parentLayout.addView(row);
    }

    /**
     * Builds "<attribute name> <from text> <node name>", where the node name goes through
     * Functions.decodeUTF and the middle word comes from DEVICES_SCREEN_LINKS_BRICK_FROM.
     */
    public String getText(Attribute currentAttribute, Node currentNode)
    {
        String attributeString = HelperFunctionsForAttributes.getAttributeName(currentAttribute, getContext());
        String nodeNameString = Functions.decodeUTF(currentNode.getName());
        return attributeString + " " + getString(R.string.DEVICES_SCREEN_LINKS_BRICK_FROM) + " " + nodeNameString;
    }

    /**
     * Each call sets a new listener on the same button, which replaces the previous one, so
     * repeated updateScreen calls do not stack handlers.
     */
    private void showDeleteAllLayout()
    {
        deleteAllLayout.setVisibility(View.VISIBLE);

        deleteAllButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteAllObservations();
            }
        });
    }

    private void showDeleteObservation(final Attribute observedAttribute)
    {
        String header = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETE_HEADER);
        String description = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETE_DESCRIPTION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(header);
        builder.setMessage(description);
        builder.setInverseBackgroundForced(true);

        // The mode and the IDs are captured when the dialog is built, so a node replaced by a
        // websocket update while the dialog is open does not change what gets removed.
        final boolean isSimulationMode = AppSettings.getSettingsRef().getIsSimulationMode();

        alertDialog = builder.create();
        final int observedAttributeIDToDelete = observedAttribute.getAttributeID();
        final Node observerNode = node.getDeepValueCopy();
        // Finds which of node's attributes holds the observed ID; the request needs the observer
        // attribute's ID as well as the observed one.
        final int observerAttributeID = getObserverAttribute(observedAttribute).getAttributeID();

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_DELETE), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Only sends the removal request; the row disappears once updateScreen runs again,
                // for example after an attribute-change broadcast for this node.
                APICoreCommunication.getAPIReference(getContext()).removeOneObservationFromActor(isSimulationMode, observerNode.getNodeID(), observerAttributeID, observedAttributeIDToDelete);
                alertDialog.cancel();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Returns getDeepValueCopy of the first attribute of node that has the same attribute type and
     * whose observed IDs contain the observed attribute's ID, or null when none matches.
     */
    private Attribute getObserverAttribute(Attribute observedAttribute)
    {
        for (Attribute currentAttribute : node.getAttributes())
        {
            if(currentAttribute.getAttributeType() == observedAttribute.getAttributeType() && currentAttribute.getObservedAttributeIDs().contains(observedAttribute.getAttributeID()))
                return currentAttribute.getDeepValueCopy();
        }

        return null;
    }

    private void showDeleteAllObservations()
    {
        String header = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETEALL_HEADER);
        String description = getString(R.string.DEVICES_SCREEN_LINKS_PROMPT_DELETEALL_DESCRIPTION);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(header);
        builder.setMessage(description);
        builder.setInverseBackgroundForced(true);

        final boolean isSimulationMode = AppSettings.getSettingsRef().getIsSimulationMode();
        // Snapshot taken when the dialog opens: one entry for each attribute of node that observes
        // at least one attribute.
        final ArrayList<Attribute> observableAttributes = new ArrayList<>();
        observableAttributes.addAll(getAllObservableAttributes());

        alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_DELETE), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // Sends one removeAllObservationFromActor request per observer attribute, using
                // node's ID as read at click time.
                for (Attribute currentAttribute : observableAttributes)
                {
                    if(currentAttribute != null)
                        APICoreCommunication.getAPIReference(getContext()).removeAllObservationFromActor(isSimulationMode, node.getNodeID(), currentAttribute.getAttributeID());
                }
                alertDialog.cancel();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                alertDialog.cancel();
            }
        });

        alertDialog.show();
    }

    /**
     * Collects the attributes of node whose observed-ID list is non-empty; attributes that can
     * observe but observe nothing are left out.
     */
    private ArrayList<Attribute> getAllObservableAttributes()
    {
        ArrayList<Attribute> observedAttributes = new ArrayList<>();

        for (Attribute currentAttribute : node.getAttributes())
        {
            if(currentAttribute.getObservedAttributeIDs().size() > 0)
                observedAttributes.add(currentAttribute);
        }

        return observedAttributes;
    }

    public void updateScreen()
    {
        // Clears the views and both lists first, so each call redraws from scratch instead of
        // appending to old rows.
        parentObservationLayout.removeAllViews();
        observedAttributes.clear();
        observedAttributeIDs.clear();

        if(checkForObservations())
        {
            // Order matters: getObservedAttributes reads the ID list filled on this line.
            observedAttributeIDs.addAll(getObservedAttributeIDs());
            observedAttributes.addAll(getObservedAttributes());

            if(observedAttributes.size() > 0)
            {
                for (Attribute currentAttribute : observedAttributes)
                    addObservationLayout(parentObservationLayout, currentAttribute);
            }
            else
                addFallbackLayout(parentObservationLayout);
        }

        // Delete-all appears only when at least one observed attribute was resolved and the user's
        // role is not 4; otherwise GONE hides it so it takes no space.
        if (currentLoggedUser.getRole() != 4 && !observedAttributes.isEmpty())
            showDeleteAllLayout();
        else
            deleteAllLayout.setVisibility(View.GONE);

        // When hidden, the add button is set INVISIBLE rather than GONE, so it keeps its space in
        // the layout.
        if(checkForCanObserve() && currentLoggedUser.getRole() != 4)
        {
            newObservationButton.setVisibility(View.VISIBLE);
            newObservationButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Passes on the same cube_type and nodeID keys this fragment read from its own
                    // arguments.
                    Intent intent = new Intent(getActivity(), NewObservationAttributeFragmentActivity.class);
                    intent.putExtra("cube_type", cubeType);
                    intent.putExtra("nodeID", nodeID);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                }
            });
        }
        else
            newObservationButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Acts only on payload-type websocket broadcasts; any exception while parsing is caught and
     * printed, so a malformed message leaves the screen as it was.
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
                    // A missing type extra defaults to an empty string, which fails the payload
                    // comparison below.
                    String notificationType = Objects.requireNonNull(intent.getExtras()).getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");
                    if (notificationType != null && notificationType.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD))
                    {
                        APICoreCommunication apiCoreCommunication = APICoreCommunication.getAPIReference(getContext());
                        int messageType = apiCoreCommunication.getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                        JSONObjectBuilder jsonObjectBuilder = new JSONObjectBuilder();
                        switch (messageType)
                        {
                            // attribute changed
                            case 13:
                                Attribute updatedAttribute = jsonObjectBuilder.createAttribute(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                                // Changes to other nodes are ignored; for this node, the node is
                                // taken again from local data rather than from the message, and
                                // the whole list is rebuilt.
                                if(updatedAttribute.getNodeID() == node.getNodeID())
                                {
                                    Node currentUpdatedNode = apiLocalData.getNode(updatedAttribute.getNodeID());
                                    node = currentUpdatedNode.getDeepValueCopy();
                                    updateScreen();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            catch (Exception err)
            {
                err.printStackTrace();
            }
        }
    };

    @Override
    public void onDestroy()
    {
        // Pairs with the registration in onActivityCreated; unregisterReceiver throws for a
        // receiver that is not registered, so the two calls must stay matched.
        Objects.requireNonNull(getActivity()).unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
        super.onDestroy();
    }
}
