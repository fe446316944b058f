/*
 * Lets the user choose which nodes belong to a plan and sends that choice to the server.
 * onActivityCreated loads the plan by ID, filters the local nodes by the plan's type, pre-ticks
 * the plan's current nodes and shows them in the list. The node objects themselves carry the
 * selected flag the adapter shows, while selectedNodeIDs holds the same choice as IDs; the item
 * click listener and the select-all/none buttons keep both in step. The done button sends an
 * update, and the websocket receiver waits for the server's plan message, stores the plan locally
 * and then closes or moves on to the detail screen.
 */
package com.torvevan.homee.smartphone.fragments.Plans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.adapter.SelectNodeListAdapter;
import com.torvevan.homee.smartphone.customizedviews.FloatingActionButton;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddNewPlanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDetailScreenFragmentActivity;
import com.torvevan.homee.smartphone.helperclasses.DashboardManager;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Objects;

public class PlanAddPlanFragment extends Fragment {

    //View and viewelements
    private View rootView;
    private FloatingActionButton doneButton;
    private RecyclerView recyclerView;

    /**
     * Shows selectableNodes; updateAdapter rebinds it after the select-all/none buttons change the
     * selected flags of every node at once.
     */
    private SelectNodeListAdapter selectNodeListAdapter;
    private Plan plan;

    /**
     * Stays 0 when no arguments are given, and together with isDetailScreen being false this puts
     * the screen in create mode.
     */
    private int planIDFromDetailScreen;
    private boolean isDetailScreen;
    /**
     * The ticked node IDs that become the plan's node list on done; filled during setup, by single
     * clicks and by the select-all/none buttons.
     */
    private ArrayList<Integer> selectedNodeIDs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        //inflate layout
        this.rootView = inflater.inflate(R.layout.plan_add_plan, container, false);


        //menu bar
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The receiver is registered here, before the done button can send anything, so the
        // server's plan reply is caught; RECEIVER_NOT_EXPORTED limits it to broadcasts from this
        // app.
        super.onActivityCreated(savedInstanceState);

        //register receiver for websocket broadcasts
        ContextCompat.registerReceiver(getActivity(), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);


        this.recyclerView = rootView.findViewById(R.id.fragment_settings_extension_available_objects_listview);

        // Without arguments both fields keep their defaults of 0 and false.
        if(getArguments() != null) {
            this.planIDFromDetailScreen = getArguments().getInt("planID", 0);
            this.isDetailScreen = getArguments().getBoolean("detailScreen", false);
        }

        // The plan's type decides both the description text and which nodes may be picked.
        this.plan = APILocalData.getAPILocalDataReference(getContext()).getPlan(this.planIDFromDetailScreen);

        this.recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<Node> nodes = APILocalData.getAPILocalDataReference(getContext()).getNodes();
        // Gets only nodes that fit the plan type; any type other than 1 or 2 leaves it empty, so
        // no footer is added and the list stays blank.
        ArrayList<Node> selectableNodes = new ArrayList<>();
        this.selectedNodeIDs = new ArrayList<>();

        setDescritpion();

        if(this.plan.getType() == 1) {//heating
            for (Node node : nodes) {
                if(DashboardManager.isHeatingNode(node))
                    selectableNodes.add(node);
            }
        }
        else if(this.plan.getType() == 2) {//energy
            for (Node node : nodes) {
                // A node qualifies only when its special attribute of kind 1 exists and its
                // editable flag equals 1.
                Attribute specialAttribute = Functions.getSpecialAttribute(node, 1);
                if(specialAttribute != null)
                    if(specialAttribute.getEditable() == 1)
                    {
                        selectableNodes.add(node);
                    }
            }
        }

        // Edit mode if either flag is set; nodes already in the stored plan start ticked. Example:
        // stored IDs [4, 7] and selectable nodes 3, 4, 5 give node 4 ticked and selectedNodeIDs
        // [4].
        if(this.isDetailScreen || this.planIDFromDetailScreen != 0) {



            // The plan's nodes are ticked and put into the field selectedNodeIDs.
            ArrayList<Integer> selectedNodeIDs = APILocalData.getAPILocalDataReference(getContext()).getPlan(this.planIDFromDetailScreen).getNodeIDs();
            // The copy-clear-re-add loop keeps the same order and the same list object; its only
            // effects are the selected flags and the seeded field list. The local selectedNodeIDs
            // above hides the field, so the field is reached through this.
            ArrayList<Node> selectableNodesTempNodes = new ArrayList<>();
            selectableNodesTempNodes.addAll(selectableNodes);
            selectableNodes.clear();

            for (Node node:selectableNodesTempNodes
                 ) {
                if(selectedNodeIDs.contains(node.getNodeID())) {
                    node.setSelected(true);
                    this.selectedNodeIDs.add(node.getNodeID());
                }

                selectableNodes.add(node);
            }
        }

        // The blank footer with ID -2 is added only to a non-empty list and is skipped when
        // select-all builds the ID list.
        if(selectableNodes.size() > 0) {
            //add one blank device as a footer;
            Node footerDevice = new Node();
            footerDevice.setNodeID(-2);
            selectableNodes.add(footerDevice);
        }


        try {

            // Each click flips the checkbox and adds or removes that node's ID, so the list
            // follows what the user sees.
            this.selectNodeListAdapter = new SelectNodeListAdapter(getContext(), selectableNodes, new SelectNodeListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Node node, CheckBox checkbox) {

                    int nodeID = node.getNodeID();

                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                        // Integer.valueOf makes remove match by value; a plain int would be taken
                        // as an index and remove the wrong entry or throw.
                        PlanAddPlanFragment.this.selectedNodeIDs.remove(Integer.valueOf(nodeID));
                    } else {
                        checkbox.setChecked(true);
                        PlanAddPlanFragment.this.selectedNodeIDs.add(Integer.valueOf(nodeID));
                    }
                }
            });

            this.recyclerView.setAdapter(this.selectNodeListAdapter);

        }catch (Exception e)
        {
            // If building the adapter fails, the error is only printed and the list is left
            // without an adapter.
            e.printStackTrace();
        }



        // Given the same list instance the adapter holds, so flag changes made by the buttons
        // appear after notifyDataSetChanged.
        selectButtons(selectableNodes);


        this.doneButton = this.rootView.findViewById(R.id.fragment_list_groups_add_button);
        this.doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Plan newPlan = new Plan();

                // Create mode sends a fresh plan of type 1, using the simulation flag from the app
                // settings; the created plan comes back through the websocket receiver.
                if(!PlanAddPlanFragment.this.isDetailScreen && PlanAddPlanFragment.this.planIDFromDetailScreen == 0) {//create new plan
                    newPlan.setType(1);
                    APICoreCommunication.getAPIReference(getContext()).updatePlan(newPlan, AppSettings.getSettingsRef().getIsSimulationMode());
                }
                else  // update plan
                {
                   Plan planFetched;

                    planFetched = APILocalData.getAPILocalDataReference(getContext()).getPlan(PlanAddPlanFragment.this.planIDFromDetailScreen);
                    // setNodeIDs is applied to the value returned by getDeepCopyValue, not to the
                    // planFetched object itself.
                    newPlan = planFetched.getDeepCopyValue();
                    newPlan.setNodeIDs(PlanAddPlanFragment.this.selectedNodeIDs);

                    // An empty selection sends nothing and shows a hint instead; type 1 gets the
                    // heating text and every other type gets the energy text.
                    if(PlanAddPlanFragment.this.selectedNodeIDs.size() == 0)
                    {
                             if(newPlan.getType() == 1) {
                                 showSnackbar(PlanAddPlanFragment.this.getString(R.string.PLANS_SCREEN_EDIT_NODES_HEATING_NOSELECTION));
                             }
                             else
                                 showSnackbar(PlanAddPlanFragment.this.getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_NOSELECTION));
                    }
                    else
                        APICoreCommunication.getAPIReference(getContext()).updatePlan(newPlan, false);

                }

            }
        });
    }

    /**
     * Type 1 gets the heating description and every other type gets the energy one.
     */
    private void setDescritpion() {
        TextView description = rootView.findViewById(R.id.plan_add_plan_description);

        if(this.plan.getType() == 1)
            description.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_HEATING_DESCRIPTION));
        else
            description.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_DESCRIPTION));
    }

    /**
     * Wires the select-none and select-all rows to the node list the adapter shows and to
     * selectedNodeIDs, and colours both labels with the plan colour.
     */
    private void selectButtons(final ArrayList<Node> selectableNodes)
    {
        //set the text color of the select buttons
        TextView textViewSelectNone = rootView.findViewById(R.id.plan_select_thermostats_select_none_text);
        TextView textViewSelectAll = rootView.findViewById(R.id.plan_select_thermostats_select_all_text);

        textViewSelectAll.setTextColor(getResources().getColor(R.color.plan_main_color));
        textViewSelectNone.setTextColor(getResources().getColor(R.color.plan_main_color));

        final LinearLayout selectNoneLayout = rootView.findViewById(R.id.plan_select_thermostats_select_none);
        final LinearLayout selectAllLayout = rootView.findViewById(R.id.plan_select_thermostats_select_all);

        selectNoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //deselect all nodes
                ArrayList<Node> selectableNodesTempNodes = new ArrayList<>();
                selectableNodesTempNodes.addAll(selectableNodes);
                // Rebuilding into the same list keeps its order and identity, so the adapter sees
                // the changed flags in place.
                selectableNodes.clear();

                for (Node node:selectableNodesTempNodes
                ) {
                    node.setSelected(false);
                    selectableNodes.add(node);
                }

                // Cleared to match: with nothing ticked, a later done press shows the no-selection
                // hint.
                PlanAddPlanFragment.this.selectedNodeIDs.clear();
                updateAdapter();
            }
        });

        selectAllLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //select all nodes
                ArrayList<Node> selectableNodesTempNodes = new ArrayList<>();
                selectableNodesTempNodes.addAll(selectableNodes);
                selectableNodes.clear();

                for (Node node:selectableNodesTempNodes
                ) {
                    node.setSelected(true);
                    selectableNodes.add(node);
                }

                // The ID list is rebuilt from scratch so IDs that were already ticked are not
                // added twice; the footer is skipped. Example: nodes 3, 5 and the footer give [3,
                // 5].
                PlanAddPlanFragment.this.selectedNodeIDs.clear();

                for (Node node:selectableNodes){
                    if (node.getNodeID() != -2)
                    PlanAddPlanFragment.this.selectedNodeIDs.add(node.getNodeID());
                }

                updateAdapter();


            }
        });


    }

    public void updateAdapter()
    {
        // A full rebind is needed because every row's flag may have changed.
        PlanAddPlanFragment.this.selectNodeListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Wrapped in try because onReceive may already have unregistered the receiver, and
            // unregistering it again throws.
            getActivity().unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //shows a message in a styled snackbar
    public void showSnackbar(final String message){

        int snackbarDuration = Snackbar.LENGTH_LONG;

        Snackbar snackbar = Snackbar.make(rootView, message, snackbarDuration);

        // Restyles the Snackbar's own text views: 16sp message text centred, 16sp action text; the
        // layout params are read and set back unchanged.
        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
        ViewGroup.LayoutParams params = tv.getLayoutParams();
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setLayoutParams(params);
        tv.setGravity(Gravity.CENTER);

        TextView tv2 = snackbar.getView().findViewById(R.id.snackbar_action);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);


        snackbar.setActionTextColor(getResources().getColor(R.color.white));

        View snackbarView = snackbar.getView();
        // The background colour comes from the colour resource for lost-connection notifications.
        snackbarView.setBackgroundColor(getResources().getColor(R.color.notification_background_connection_lost_no_connection));

        snackbar.show();
    }

    /**
     * Waits for the server's plan reply after done is pressed, then stores the plan and leaves the
     * screen.
     */
    private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing action or missing extras makes requireNonNull throw; the outer catch
                // logs it and the broadcast is ignored.
                if (Objects.requireNonNull(intent.getAction()).equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)) {
                    String action = Objects.requireNonNull(intent.getExtras()).getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE);
                    // Only payload messages whose websocket type comes back as 30 are parsed as
                    // plans.
                    if (!TextUtils.isEmpty(action)
                            && action.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)
                            && APICoreCommunication.getAPIReference(PlanAddPlanFragment.this.getContext()).getWebsocketMessageType(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON)) == 30) {
                        //plan message

                                       Plan plan;
                                       JSONObjectBuilder jsonObjectBuilder = new JSONObjectBuilder();

                                        plan = jsonObjectBuilder.createPlan(intent.getExtras().getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));

                                        // In detail mode only a plan with the edited ID is
                                        // accepted; otherwise any plan that parses is accepted.
                                        if(plan != null && (!PlanAddPlanFragment.this.isDetailScreen || plan.getPlanID() == PlanAddPlanFragment.this.planIDFromDetailScreen))
                                        {
                                            //add plan first to local DB
                                            APILocalData.getAPILocalDataReference(getContext()).addOrUpdatePlanLocal(plan);


                                            // Unregistered at once so a second plan message cannot
                                            // trigger the same navigation again.
                                            Objects.requireNonNull(getActivity()).unregisterReceiver(PlanAddPlanFragment.this.notificationsFromWebsocketsBroadcastReseiver);

                                            // Editing just closes this screen; creating also
                                            // closes the activity held in the static
                                            // PlanAddNewPlanFragmentActivity.activity field, then
                                            // opens the detail screen for the new plan's ID with a
                                            // slide-in animation.
                                            if(PlanAddPlanFragment.this.isDetailScreen)
                                                getActivity().finish();
                                            else
                                            {
                                                try{
                                                    // The try catches a failure to finish that activity,
                                                    // so this screen still closes and the detail screen
                                                    // still opens.
                                                    PlanAddNewPlanFragmentActivity.activity.finish();
                                                }catch (Exception e)
                                                {
                                                    e.printStackTrace();
                                                }
                                                getActivity().finish();
                                                Intent i = new Intent (getActivity(), PlanDetailScreenFragmentActivity.class);
                                                i.putExtra("planID", plan.getPlanID());
                                                PlanAddPlanFragment.this.startActivity(i);
                                                getActivity().overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                                            }
                                        }
                    }
                }
            } catch (Exception e) {
                // Every failure in the receiver is logged under a fixed tag and message, without
                // the exception's details.
                Log.e("DashboardOntileClick", "Websocket Broadcast exception");
            }
        }
    };
}
