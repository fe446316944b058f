/*
 * Shows the detail screen for one plan, read from local data by the "planID" argument, in one of
 * two layouts: type 1 shows a weekly bar per weekday built from the plan's schedules, and type 2
 * shows a price chart for a chosen day plus a bar of the plan's on and off times for that weekday.
 * onCreateView must set plan and rootView before onActivityCreated binds views with getLayouts,
 * fills the shared rows (active switch, name, note, icon, restriction, homeegrams, added date,
 * copy and delete), and loads the content for the plan type. Price history and plan changes come
 * back asynchronously through a websocket broadcast receiver registered in onActivityCreated. A
 * type-17 message feeds attributeHistories and then setChartData. A type-30 message for this plan
 * replaces the plan field and reloads the screen. On the electricity screen, the fields index,
 * from, till and dayForOverview are shared state: the day buttons change them, and the chart
 * request and schedule bar read them.
 */
package com.torvevan.homee.smartphone.fragments.Plans;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.customizedviews.CustomEditText;
import com.torvevan.homee.smartphone.elements.ElectricityPriceChartElement;
import com.torvevan.homee.smartphone.elements.ElectricytySchedule;
import com.torvevan.homee.smartphone.elements.StartEndDateElement;
import com.torvevan.homee.smartphone.fragmentactivity.Nodes.NodeShowHomeegramsFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanModiFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanAddPlanWindowFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanChangeTempValuesFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDailyScheduleOverviewFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanDetailAddNoteFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Plans.PlanSelectIconFragmentActivity;
import com.torvevan.homee.smartphone.fragmentactivity.Users.UserRestrictionFragmentActivity;
import com.torvevan.homee.smartphone.fragments.Dashboard.DashboardFragment;
import com.torvevan.homee.smartphone.fragments.ElectricityPrice.ElectricityPriceOverview;
import com.torvevan.homee.smartphone.helperclasses.ControlColorManager;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctions;
import com.torvevan.homee.smartphone.helperclasses.HelperFunctionsForAttributes;
import com.torvevan.homee.smartphone.helperclasses.IconManager;
import com.torvevan.homee.smartphone.helperclasses.PlanManager;
import com.torvevan.homee.smartphone.helperclasses.StringManager;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.AttributeHistoryData;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.elements.Plan;
import com.torvevan.smartphone.library.elements.PlanParameter;
import com.torvevan.smartphone.library.elements.PlanSchedule;
import com.torvevan.smartphone.library.elements.PlanVariable;
import com.torvevan.smartphone.library.elements.User;
import com.torvevan.smartphone.library.helperclasses.Defines;
import com.torvevan.smartphone.library.helperclasses.Functions;
import com.torvevan.smartphone.library.json.JSONObjectBuilder;
import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.ical.values.RRule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

/**
 * Holds the views of both layouts, but only the fields that getLayouts binds for the current plan
 * type are non-null. The electricity helpers therefore must not run for a heating plan, and the
 * day-row helpers must not run for an electricity plan.
 */
public class PlanInfoScreenFragment extends Fragment {

    private View rootView;
    private CombinedChart chartView;
    private CombinedData chartData;
    private RelativeLayout tuesdayLayout, wednesdayLayout, thursdayLayout, fridayLayout, saturdayLayout,sundayLayout, mondayLayout, planControlsLayout,chartBackgroundLayout, planIconLayout, planNoteLayout;
    private ProgressBar progressBar;
    private CustomEditText operatingTimeEdittext, planNameEdittext;
    private TextView durationToolTip, toolTip,  dateTextView, noDataText,planAddedTextview, planAddedByTextview, usedInHomeegrams, planNoteTextView;
    private Switch allowInterruptionsSwitch, activeSwitch;
    /**
     * The bar that setElecLayouts fills. It stays null until the first electricity schedule bar is
     * drawn, which is why handleButtonVisibility checks it before clearing.
     */
    LinearLayout parentLayout;
    private LineDataSet priceChartDataSet;
    private LineData lineChartData;
    private CardView scheduleOverview, durationToolTipBG, toolTipBg;
    /**
     * Eight day windows in epoch seconds, built by prepareDayPeriods: index 0 is six days ago, 6
     * is today and 7 is tomorrow.
     */
    private ArrayList<StartEndDateElement> dayPeriods;
    private Attribute currentElectricityPriceAttribute;
    /**
     * Start and end, in epoch seconds, of the day shown in the price chart. They are copied from
     * dayPeriods[index] and passed to the history request.
     */
    private long from,till;
    /**
     * Position of the shown day in dayPeriods. firstElement starts it at 6 (today), and the back
     * and next buttons move it.
     */
    private int index;
    private Button commitButton, operatingTimeCommmitButton, copyButton, deleteButton;
    private ImageView backButton, nextButton, planIconImage, planNoteArrowIcon;
    Plan plan;
    /**
     * Set when an enabled electricity plan was added today. Chart data is then requested only for
     * the last day period after 17:00.
     */
    private boolean planCreatedToday = false;
    private User owner, currentLoggedUser;
    private ArrayList<Integer> nodeIDs = new ArrayList<>();
    private ArrayList<Attribute> chartAttributes = new ArrayList<>();
    /**
     * Histories received from the websocket since the last request. requestAttributeHistory
     * empties the list, and the receiver draws the chart when the list reaches one entry.
     */
    private ArrayList<AttributeHistory> attributeHistories = new ArrayList<>();
    /**
     * Segments for the electricity schedule bar, rebuilt by getSortedSchedulesForElec for the
     * weekday shown.
     */
    private ArrayList<ElectricytySchedule> scheduleArrayList = new ArrayList<>();
    /**
     * Two-letter weekday code of the shown chart day. setDateDayText sets it, and
     * getSortedSchedulesForElec uses it to pick schedules.
     */
    private String dayForOverview = "";

    public PlanInfoScreenFragment() {
    }


    /**
     * Only type 1 (heating) and type 2 (electricity) inflate a layout; for any other type, and
     * for the empty plan that local data gives for an unknown ID, rootView stays null. The planID
     * argument defaults to 0.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        plan = APILocalData.getAPILocalDataReference(getContext()).getPlan(getArguments().getInt("planID", 0));
        if (plan.getType() == 1) { //heating
            rootView = inflater.inflate(R.layout.plan_heating_info_screen, container, false);
        } else if (plan.getType() == 2) { //electricity
            rootView = inflater.inflate(R.layout.plan_energy_info_screen, container, false);
        }
        return rootView;
    }

    /**
     * Does its work only when onCreateView inflated a layout. getLayouts must run first because
     * every later step reads the fields it binds. owner and currentLoggedUser are set before
     * setPlanInfoLayout and the content loaders, which read both to decide what to hide.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (plan != null && rootView != null) {
            getLayouts();
            owner = APILocalData.getAPILocalDataReference(getContext()).getUser(plan.getOwner());
            currentLoggedUser = HelperFunctions.getCurrentLogedUser(getContext());
            // Registered only when a plan layout was inflated; unregistered in onDestroy.
            ContextCompat.registerReceiver(getActivity(), notificationsFromWebsocketsBroadcastReseiver, new IntentFilter(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER), ContextCompat.RECEIVER_NOT_EXPORTED);

            // Shared rows are filled before the type-specific content; the receiver's plan update
            // runs these in the opposite order.
            setPlanInfoLayout();
            if (plan.getType() == 1) { //heating
                loadPlanHeatingContent();
            } else if (plan.getType() == 2) { // electricity
                loadPlanEnergyContent();
            }
        }
    }

    /**
     * Binds the views of the current layout: the seven day rows and the control row for heating,
     * or the chart, tooltips, day buttons and parameter controls for electricity. Rows found in
     * both layouts are bound in either case.
     */
    public void getLayouts() {

        if (plan.getType() == 1) { //heating
            mondayLayout = rootView.findViewById(R.id.plan_info_screen_monday_layout);
            tuesdayLayout = rootView.findViewById(R.id.plan_info_screen_tuesday_layout);
            wednesdayLayout = rootView.findViewById(R.id.plan_info_screen_wednesday_layout);
            thursdayLayout = rootView.findViewById(R.id.plan_info_screen_thursday_layout);
            fridayLayout = rootView.findViewById(R.id.plan_info_screen_friday_layout);
            saturdayLayout = rootView.findViewById(R.id.plan_info_screen_saturday_layout);
            sundayLayout = rootView.findViewById(R.id.plan_info_screen_sunday_layout);
            planControlsLayout = rootView.findViewById(R.id.plan_info_screen_control_layout);
        } else if (plan.getType() == 2) { //electricity
            durationToolTip = rootView.findViewById(R.id.duration_tip);
            durationToolTipBG = rootView.findViewById(R.id.duration_tooltip_bg);
            scheduleOverview = rootView.findViewById(R.id.schedule_overview_layout);
            chartView = rootView.findViewById(R.id.combined_chart);
            chartBackgroundLayout = rootView.findViewById(R.id.chart_black_background);
            toolTip = rootView.findViewById(R.id.tool_tip);
            toolTipBg = rootView.findViewById(R.id.tooltip_bg);
            progressBar = rootView.findViewById(R.id.progressbar);
            dateTextView = rootView.findViewById(R.id.energyprice_chart_day_text);
            noDataText = rootView.findViewById(R.id.elec_price_error_text);
            backButton = rootView.findViewById(R.id.energyprice_chart_back_button);
            nextButton = rootView.findViewById(R.id.energyprice_chart_next_button);
            allowInterruptionsSwitch = rootView.findViewById(R.id.plan_info_screen_interruption_switch);
            operatingTimeEdittext = rootView.findViewById(R.id.plan_info_screen_operating_time_edittext);
            operatingTimeCommmitButton = rootView.findViewById(R.id.edittextcommitbutton_operatingtime);
        }

        activeSwitch = rootView.findViewById(R.id.plan_info_screen_enabled_switch);
        planIconLayout = rootView.findViewById(R.id.plan_info_screen_information_icon_row_layout);
        planIconImage = rootView.findViewById(R.id.plan_info_screen_information_icon_imageview);
        planNameEdittext = rootView.findViewById(R.id.activity_node_detail_node_name_row_edittext);
        commitButton = rootView.findViewById(R.id.edittextcommitbutton);
        planNoteLayout = rootView.findViewById(R.id.plan_info_screen_information_note_row_layout);
        planNoteTextView = rootView.findViewById(R.id.plan_info_screen_information_note_row_description);
        planNoteArrowIcon = rootView.findViewById(R.id.plan_info_screen_information_note_row_arrow_icon);
        planAddedTextview = rootView.findViewById(R.id.plan_info_screen_information_added_row_description);
        planAddedByTextview = rootView.findViewById(R.id.plan_info_screen_information_owner_row_description);
        usedInHomeegrams = rootView.findViewById(R.id.plan_info_screen_usage_homeegrams_row_description);
        copyButton = rootView.findViewById(R.id.plan_detail_screen_copy_plan_button);
        deleteButton = rootView.findViewById(R.id.plan_detail_screen_delete_plan_button);
    }

    /**
     * Builds the heating screen: an optional control row, click handlers that open the daily
     * schedule for day 0 (Monday) through 6 (Sunday), the weekly bars, and the configuration rows.
     * It can run again from the receiver, where it resets the listeners and redraws the bars.
     */
    private void loadPlanHeatingContent() {

        //Control Layout
        if (DashboardFragment.showPlanControls) {
            planControlsLayout.setVisibility(View.VISIBLE);

            //Get Buttons
            Switch controlSwitch = rootView.findViewById(R.id.list_row_group_switch_one_button);
            final Button plusBT = rootView.findViewById(R.id.button_comfort_plus);
            final Button comfortBT = rootView.findViewById(R.id.button_comfort);
            final Button ecoBT = rootView.findViewById(R.id.button_eco);
            final Button nightBT = rootView.findViewById(R.id.button_night);

            // PlanManager binds the switch and the four mode buttons to this plan's state.
            PlanManager.setPlanAdapterViewControlesOverride(plan, null, getContext(), controlSwitch, plusBT, comfortBT, ecoBT, nightBT, true);

        } else {
            planControlsLayout.setVisibility(View.GONE);
        }

        // Daily Listener
        mondayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(0);
            }
        });

        tuesdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(1);
            }
        });

        wednesdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(2);
            }
        });

        thursdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(3);
            }
        });

        fridayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(4);
            }
        });

        saturdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(5);
            }
        });

        sundayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextScreenIntent(6);
            }
        });

        if (plan != null) {
            getSortedPlanSchedulesByDay();
        }

        // When an installer owns the plan and someone else is viewing it, only the arrow icons are
        // hidden; the row click handlers set above stay in place.
        if (owner != null && PlanManager.checkIfOwnerIsInstaller(owner) && currentLoggedUser.getUserID() != owner.getUserID()) {
            rootView.findViewById(R.id.plan_info_screen_monday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_tuesday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_wednesday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_thursday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_friday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_saturday_row_arrow_icon).setVisibility(View.GONE);
            rootView.findViewById(R.id.plan_info_screen_sunday_row_arrow_icon).setVisibility(View.GONE);
        }
        heatingPlanConfigViews();
    }

     /**
      * Fills the temperature, window-automatic and away-mode rows. It reads each plan event's
      * enabled state and wires each row to its settings activity with the plan ID and
      * "detailScreen" set to true.
      */
     private void heatingPlanConfigViews() {
        RelativeLayout tempValuesLayout = rootView.findViewById(R.id.plan_detail_screen_temperatures_row_layout);
        RelativeLayout autoWindowLayout = rootView.findViewById(R.id.plan_detail_screen_windowautomatic_row_layout);
        RelativeLayout awayModeLayout = rootView.findViewById(R.id.plan_detail_screen_awaymode_row_layout);
        TextView windowAutomaticTextview = rootView.findViewById(R.id.plan_detail_screen_windowautomatic_row_text);
        TextView holidayModeTextview = rootView.findViewById(R.id.plan_detail_screen_awaymode_row_text);
        tempValuesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlanChangeTempValuesFragmentActivity.class);
                intent.putExtra("planID", plan.getPlanID());
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });

        //Get WindowAutomatic Status
        boolean windowEventstatus = false;
        boolean holidatModeEventOpenWindow = false;
        boolean holidayModeEventCloseWindow = false;

        // Event type 1 drives the window-automatic row, and types 2 and 3 drive the away-mode row.
        // If a type occurs more than once, the last event in the list decides.
        for (int i = 0; i < plan.getPlanEvents().size(); i++) {
            if (plan.getPlanEvents().get(i).getEventType() == 1) {
                windowEventstatus = plan.getPlanEvents().get(i).isEnabled();
            }

            if (plan.getPlanEvents().get(i).getEventType() == 2) {
                holidatModeEventOpenWindow = plan.getPlanEvents().get(i).isEnabled();
            }

            if (plan.getPlanEvents().get(i).getEventType() == 3) {
                holidayModeEventCloseWindow = plan.getPlanEvents().get(i).isEnabled();
            }
        }

        if (windowEventstatus) {
            windowAutomaticTextview.setText(getString(R.string.GENERAL_ENABLED));
        } else {
            windowAutomaticTextview.setText(getString(R.string.GENERAL_DISABLED));
        }

        autoWindowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlanAddPlanWindowFragmentActivity.class);
                intent.putExtra("planID", plan.getPlanID());
                intent.putExtra("detailScreen", true);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });

        // The away-mode row reads enabled when either the type-2 or the type-3 event is enabled.
        if (holidatModeEventOpenWindow || holidayModeEventCloseWindow) {
            holidayModeTextview.setText(getString(R.string.GENERAL_ENABLED));
        } else {
            holidayModeTextview.setText(getString(R.string.GENERAL_DISABLED));
        }

        awayModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlanAddPlanModiFragmentActivity.class);
                intent.putExtra("planID", plan.getPlanID());
                intent.putExtra("detailScreen", true);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });
     }

    /**
     * For each day index 0 to 6, clears that day's bar and redraws it from the day's schedules.
     * Clearing first keeps bars from stacking when the receiver reloads the heating content.
     */
    private void getSortedPlanSchedulesByDay() {
        //weights order is monday,tuesday,whednesday,thursday,friday,saturday,sunday
        for (int i = 0; i <= 6; i++) {
            String day = getDayString(i);
            getLinearLayoutForOverview(i).removeAllViews();
            // Each day works on its own deep copy, so the setType calls below and the prepend in
            // getLayoutWeights do not touch the plan field's schedules.
            Plan deepcopyPlan = plan.getDeepCopyValue();
            ArrayList<PlanSchedule> schedules = PlanManager.getSchedulesForDay(day, deepcopyPlan.getPlanSchedules());
            ArrayList<PlanSchedule> afterSortedSchedules = new ArrayList<>();
            // A day with no schedule of its own borrows the last schedule of the nearest earlier
            // day, so its bar still shows the mode carried over from before.
            if (schedules.size() == 0) {
                PlanSchedule priorSchedule = getPriorDaySchedule(i, deepcopyPlan);
                schedules.add(priorSchedule);
            }
            // If the borrowed schedule is null because no day has one, sortPlansSchedules drops
            // it, the list comes back empty, and the else branch draws nothing, so that bar stays
            // empty.
            if (schedules.size() >= 1) {
                afterSortedSchedules = sortPlansSchedules(schedules, deepcopyPlan);
                // To sort the schedules according to time.
                Collections.sort(afterSortedSchedules);
                if (afterSortedSchedules.size() > 0) {
                    getLayoutWeights(afterSortedSchedules, i);
                } else {
                    PlanSchedule priorSchedule = getPriorDaySchedule(i, deepcopyPlan);
                    ArrayList<PlanSchedule> nextday_afterSortedSchedules = sortPlansSchedules(schedules, deepcopyPlan);
                    Collections.sort(nextday_afterSortedSchedules);
                }
            }
        }
    }

    /**
     * Walks backward from the day before currentday, wrapping Monday (0) to Sunday (6), and
     * returns the entry at the end of the first non-empty day's list. For currentday 2 it checks
     * 1, 0, 6, 5, 4, 3 and finally 2 itself. It returns null when all seven days are empty.
     */
    private PlanSchedule getPriorDaySchedule(int currentday, Plan plan) {
        PlanSchedule schedule = null;

        for (int index = 0; index <= 6; index++) {

            if (currentday == 0) {
                currentday = 7;
            }
            currentday = currentday - 1;

            String currentDayString = getDayString(currentday);
            ArrayList<PlanSchedule> schedules = PlanManager.getSchedulesForDay(currentDayString, plan.getPlanSchedules());

            // The list here is only converted by sortPlansSchedules, not time-sorted, so "last"
            // means last in the order getSchedulesForDay returned.
            if (schedules.size() > 0) {
                ArrayList<PlanSchedule> afterSortedSchedules = sortPlansSchedules(schedules, plan);
                if (afterSortedSchedules.get(afterSortedSchedules.size() - 1) != null) {
                    schedule = afterSortedSchedules.get(afterSortedSchedules.size() - 1);
                }
                return schedule;
            }
        }
        return schedule;
    }

    /**
     * Despite its name, this keeps the input order. It drops null entries, converts each schedule
     * through PlanManager.createTimeStringForPlanSchedule, and copies the type of the plan
     * variable with the same ID. setLayouts later uses that type to choose the segment colour.
     */
    private ArrayList<PlanSchedule> sortPlansSchedules(ArrayList<PlanSchedule> planSchedules, Plan plan) {
        ArrayList<PlanSchedule> planSchedulesFull = new ArrayList<>();
        int varID;
        for (PlanSchedule schedule : planSchedules) {
            if (schedule != null) {
                varID = schedule.getVariableID();
                PlanSchedule newSchedule = PlanManager.createTimeStringForPlanSchedule(schedule);
                // If no variable matches the schedule's variable ID, the type stays whatever the
                // converted schedule already carried.
                for (PlanVariable variable : plan.getPlanVariables()) {
                    if (variable.getId() == varID) {
                        newSchedule.setType(variable.getType());
                    }
                }
                planSchedulesFull.add(newSchedule);
            }
        }
        return planSchedulesFull;
    }

    /**
     * Maps the Monday-first index 0 to 6 to the two-letter day code that
     * PlanManager.getSchedulesForDay matches. Any other value gives an empty string.
     */
    private String getDayString(int currentday) {
        String currentDayString = "";
        switch (currentday) {
            case 0:
                // Monday.
                currentDayString = "MO";
                break;
            case 1:
                // Tuesday.
                currentDayString = "TU";
                break;
            case 2:
                // Wednesday.
                currentDayString = "WE";
                break;
            case 3:
                // Thursday.
                currentDayString = "TH";
                break;
            case 4:
                // Friday.
                currentDayString = "FR";
                break;
            case 5:
                // Saturday.
                currentDayString = "SA";
                break;
            case 6:
                // Sunday.
                currentDayString = "SU";
                break;
        }
        return currentDayString;
    }

    /**
     * Same codes as getDayString, but keyed by Calendar.DAY_OF_WEEK constants (Sunday is 1,
     * Saturday is 7), because setDateDayText reads the weekday from a Calendar.
     */
    private String getDayStringForOverview(int currentday) {
        String currentDayString = "";
        switch (currentday) {
            case Calendar.MONDAY:
                // Monday.
                currentDayString = "MO";
                break;
            case Calendar.TUESDAY:
                // Tuesday.
                currentDayString = "TU";
                break;
            case Calendar.WEDNESDAY:
                // Wednesday.
                currentDayString = "WE";
                break;
            case Calendar.THURSDAY:
                // Thursday.
                currentDayString = "TH";
                break;
            case Calendar.FRIDAY:
                // Friday.
                currentDayString = "FR";
                break;
            case Calendar.SATURDAY:
                // Saturday.
                currentDayString = "SA";
                break;
            case Calendar.SUNDAY:
                // Sunday.
                currentDayString = "SU";
                break;
        }
        return currentDayString;
    }

    /**
     * Turns a day's time-ordered schedules into bar weights in five-minute units, one weight per
     * schedule. Each weight runs from that schedule's start to the next one, and the last runs to
     * midnight. A leading weight for the part of the day before the first schedule is added when
     * the total falls short of a full day.
     */
    private void getLayoutWeights(ArrayList<PlanSchedule> planSchedules, int day) {
        int difference = 0, totalDifference = 0;
        ArrayList<Integer> difference_set = new ArrayList<>();
        RRule rule;
        // Only consecutive pairs are compared here; the last schedule's weight to midnight is
        // added after the loop.
        for (int index = 0; index < (planSchedules.size() - 1); index++) {
            difference = 0;
            PlanSchedule nextSchedule = planSchedules.get(index + 1);
            PlanSchedule currentSchedule = planSchedules.get(index);
            if (nextSchedule != null && currentSchedule != null) {
                try {
                    rule = new RRule("RRULE:" + nextSchedule.getrRule());
                } catch (ParseException e) {
                    e.printStackTrace();
                    rule = null;
                }
                int hour = 0, minute = 0;
                // Only the first BYHOUR and BYMINUTE value of each rule is used. A rule that fails
                // to parse counts as 00:00.
                if (rule != null) {
                    hour = rule.getByHour()[0];
                    minute = rule.getByMinute()[0];
                }
                int hourPrior = 0, minutePrior = 0;
                try {
                    rule = new RRule("RRULE:" + currentSchedule.getrRule());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (rule != null) {
                    hourPrior = rule.getByHour()[0];
                    minutePrior = rule.getByMinute()[0];
                }
                // When the hours are equal, only the minute difference counts. For example, 06:30
                // to 08:15 gives 2 hours = 120 minutes, minus 15 = 105 minutes, divided by 5 =
                // weight 21.
                difference = hour - hourPrior;
                if (difference > 0) {
                    difference = difference * 60;
                }
                difference = difference + (minute - minutePrior);
                difference = difference / 5;
                difference_set.add(difference);
            }
        }
        // For example, a last schedule at 22:00 covers 2 hours to midnight, which is weight 24.
        PlanSchedule lastSchedule = planSchedules.get(planSchedules.size() - 1);
        if (lastSchedule != null) {
            int differenceLastSchedule = getLastScheduleValues(lastSchedule);
            difference_set.add(differenceLastSchedule);
        }
        for (int diff : difference_set) {
            totalDifference = totalDifference + diff;
        }

        // 288 five-minute slots make up one day
        if (totalDifference < 288) {
            PlanSchedule  schedule = null;
            // For example, schedules at 06:00 and 22:00 give 192 + 24 = 216, so 72 slots (six
            // hours, from midnight to 06:00) are put in front.
            int dif = 288 - totalDifference;
            difference_set.add(0, dif); // add the priorSchedule the at front
            String currentDayString = getDayString(day);
            // The leading segment takes its colour from the schedule PlanManager reports for the
            // previous day, so the night before the first switch shows the mode still running.
            schedule = PlanManager.getScheduleForPreviousDay(plan, currentDayString);
            if (schedule != null) {
                int varID;
                for (PlanVariable variable : plan.getPlanVariables()) {
                    varID = schedule.getVariableID();
                    if (variable.getId() == varID) {
                        schedule.setType(variable.getType());
                    }
                }
                // The schedule and its weight are both inserted at index 0 because setLayouts
                // pairs weights and schedules by position.
                planSchedules.add(0, schedule);
            }
        }
        setLayouts(difference_set, day, planSchedules);
    }

    /**
     * Adds one child per weight to the day's bar. Each child is zero width with its weight, so the
     * children share the bar's width in proportion to their five-minute counts and are coloured by
     * the mode of the schedule at the same position.
     */
    private void setLayouts(ArrayList<Integer> layoutWeights, int day, ArrayList<PlanSchedule> planSchedule) {
        LinearLayout parentLayout = getLinearLayoutForOverview(day);
        int mode = 0, weight = 0, color = 0;
        for (int weightCount = 0; weightCount < layoutWeights.size(); weightCount++) {
            weight = layoutWeights.get(weightCount);
            mode = planSchedule.get(weightCount).getType();
            LinearLayout dayLayout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, weight);
            dayLayout.setLayoutParams(layoutParameters);
            color = PlanManager.getModeColor(mode, getContext());
            dayLayout.setBackgroundColor(color);
            parentLayout.addView(dayLayout);
        }
    }

    /**
     * Opens the daily schedule screen with "dayValue" 0 for Monday through 6 for Sunday.
     */
    private void nextScreenIntent(int value) {
        Intent detailedScreenIntent = new Intent(getContext(), PlanDailyScheduleOverviewFragmentActivity.class);
        detailedScreenIntent.putExtra("dayValue", value);
        detailedScreenIntent.putExtra("planID", plan.getPlanID());
        Objects.requireNonNull(getContext()).startActivity(detailedScreenIntent);
    }

    /**
     * Returns the bar container for a Monday-first day index, or null for any other value.
     */
    private LinearLayout getLinearLayoutForOverview(int dayNumber) {
        LinearLayout dailyLayout = null;
        if (dayNumber == 0) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_monday_overview_layout);
        } else if (dayNumber == 1) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_tuesday_overview_layout);
        } else if (dayNumber == 2) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_wednesday_overview_layout);
        } else if (dayNumber == 3) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_thursday_overview_layout);
        } else if (dayNumber == 4) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_friday_overview_layout);
        } else if (dayNumber == 5) {

            dailyLayout = rootView.findViewById(R.id.plan_info_screen_saturday_overview_layout);
        } else if (dayNumber == 6) {
            dailyLayout = rootView.findViewById(R.id.plan_info_screen_sunday_overview_layout);
        }
        return dailyLayout;
    }

    /**
     * Weight from a schedule's start to midnight in five-minute units. For example, 22:30 gives
     * (24 - 22) × 60 = 120 minutes, minus 30 = 90, divided by 5 = 18. A rule that cannot be parsed
     * counts as 00:00, which gives the full 288.
     */
    private int getLastScheduleValues(PlanSchedule schedule) {
        int remainingWeight = 0, hour = 0, minute = 0;
        RRule rule;
        try {
            rule = new RRule("RRULE:" + schedule.getrRule());
        } catch (ParseException e) {
            e.printStackTrace();
            rule = null;
        }
        if (rule != null) {
            hour = rule.getByHour()[0];
            minute = rule.getByMinute()[0];
        }
        int tempHour = 24;
        remainingWeight = (tempHour - hour);
        if (remainingWeight > 0) {
            remainingWeight = remainingWeight * 60;
        }
        remainingWeight = remainingWeight + (0 - minute);
        remainingWeight = remainingWeight / 5;
        return remainingWeight;
    }

    /**
     * Builds the electricity screen. When the plan is enabled, it prepares the day windows, chart
     * and attribute, selects today, draws the label and schedule bar, and requests price history;
     * when disabled, it shows a notice instead. In both cases it then fills the operating-time and
     * interruption controls from the plan parameters.
     */
    private void loadPlanEnergyContent() {
        LinearLayout daySelectlayout = rootView.findViewById(R.id.day_selector_layout);


        if (plan.isEnablead()) {
            // plan.getAdded() is in seconds and is scaled to milliseconds for DateUtils.
            if (DateUtils.isToday(plan.getAdded() * 1000L)) {
                planCreatedToday = true;
                noDataText.setVisibility(View.VISIBLE);
                noDataText.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_FALLBACK_ACTIVETOMORROW));
            } else {
                noDataText.setVisibility(View.GONE);
            }
            daySelectlayout.setVisibility(View.VISIBLE);
            // Order matters: firstElement sets index, from and till, which setDateDayText and
            // requestAttributeHistory read. setDateDayText sets dayForOverview, which
            // handleButtonVisibility needs to draw the schedule bar.
            prepareDayPeriods();
            personalizeCombinedChart();
            getAttributes();
            firstElement();
            setDateDayText();
            handleButtonVisibility();
            requestAttributeHistory();
            setTimeSelectButtons();

        } else {
            // Disabled plans never request history; the dark chart overlay and the disabled text
            // stand in for the chart.
            chartView.setNoDataText("");
            chartBackgroundLayout.setVisibility(View.VISIBLE);
            daySelectlayout.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_FALLBACK_DISABLED));
            durationToolTipBG.setVisibility(View.GONE);
            scheduleOverview.setVisibility(View.GONE);
        }

        boolean allowInterruption = false;
        PlanParameter spcificOperatingTimeParameter = null;
        PlanParameter spcificInterruptionParameter = null;
        for (PlanParameter parameter : plan.getPlanParameter()) {
            // A parameter named "operating_time" (any letter case) drives the operating-time
            // field. Every other parameter is taken as the interruption parameter, and the last
            // one in the list wins.
            if (parameter.getName().equalsIgnoreCase("operating_time"))
            {
                spcificOperatingTimeParameter = parameter.getDeepCopyValue();

            } else {
                spcificInterruptionParameter = parameter.getDeepCopyValue();
                allowInterruption = parameter.isBoolValue();
            }
        }
        setOpTimeLayout(spcificOperatingTimeParameter);
        setInterruptionLayout(allowInterruption,spcificInterruptionParameter);
    }

    /**
     * Draws the on/off bar for the weekday of the day shown in the chart, using dayForOverview. It
     * converts and time-sorts that day's schedules and draws only when getLayoutWeightsForElec
     * returns at least one segment.
     */
    private void getSortedSchedulesForElec () {

        String currentDayString ;
        ArrayList<PlanSchedule> schedules = new ArrayList<>();
        currentDayString = dayForOverview;
        Plan deepcopyPlan = plan.getDeepCopyValue();

        schedules = PlanManager.getSchedulesForDay(currentDayString, deepcopyPlan.getPlanSchedules());
        if (schedules.size() >= 1) {
            ArrayList<PlanSchedule> afterSortedSchedules = sortPlansSchedules(schedules, deepcopyPlan);
            Collections.sort(afterSortedSchedules);
            if (afterSortedSchedules.size() > 0) {
                scheduleArrayList =  getLayoutWeightsForElec(afterSortedSchedules);
                if (scheduleArrayList.size() > 0) {
                    setElecLayouts();
                }
            }
        }
    }

    /**
     * Fills the schedule bar from scheduleArrayList and keeps the container in parentLayout so
     * handleButtonVisibility can clear it before the next draw. Clickable segments toggle a
     * tooltip with their time range.
     */
    private void setElecLayouts() {
        parentLayout = rootView.findViewById(R.id.plan_info_screen_electricity_schedule_parent);
        scheduleOverview.setVisibility(View.VISIBLE);
        for (int i = 0; i < scheduleArrayList.size(); i++) {
            ElectricytySchedule schedule = scheduleArrayList.get(i);
            final int weight = schedule.getWeight();
            LinearLayout dayLayout = new LinearLayout(getActivity());
            if (schedule.isClickable()) {
                dayLayout.setClickable(true);
                dayLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any clickable segment while the tooltip is showing hides it
                        // instead of switching to that segment.
                        if (durationToolTipBG.getVisibility() == View.GONE ) {
                            durationToolTipBG.setVisibility(View.VISIBLE);
                            SpannableString headerStr = new SpannableString(getString(R.string.PLANS_SCREEN_EDIT_PARAMETER_OPERATINGTIME) + ":\n");
                            String priceOnHour = String.valueOf(schedule.getStartTime());
                            String priceOffHour;
                            // Hours and minutes are padded to two digits; for example, start 7 and
                            // minute 5 become "07:05".
                            if (schedule.getStartTime() < 10) {
                                priceOnHour =  "0" + priceOnHour;
                            }
                            String priceOnMinute = String.valueOf(schedule.getStartTimeMinute());
                            if (schedule.getStartTimeMinute() < 10) {
                                priceOnMinute = "0" + priceOnMinute;
                            }
                            String times = priceOnHour+ ":" + priceOnMinute;

                            priceOffHour = String.valueOf(schedule.getEndTime());
                            if (schedule.getEndTime() < 10) {
                                priceOffHour =  "0" + priceOffHour;
                            }
                            String priceOffMinute = String.valueOf(schedule.getEndTimeMinute());
                            if (schedule.getEndTimeMinute() < 10) {
                                priceOffMinute = "0" + priceOffMinute;
                            }
                            String times2 = priceOffHour+ ":" + priceOffMinute;


                            String timeRangeString = times + "-" + times2 + " " +getString(R.string.HOMEEGRAMS_LOGIC_OCLOCK);
                            Spannable priceStr = new SpannableString(timeRangeString);
                            int color = getResources().getColor(R.color.electricity_price_orange);
                            priceStr.setSpan(new ForegroundColorSpan(color), 0, priceStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            CharSequence finalText = TextUtils.concat(headerStr, priceStr);
                            durationToolTip.setText(finalText);
                        } else {
                            durationToolTipBG.setVisibility(View.GONE );
                            durationToolTip.setText("");
                        }
                    }
                });
            } else {
                dayLayout.setClickable(false);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0 ,LinearLayout.LayoutParams.MATCH_PARENT, weight);
            // Every segment except the last gets a 4-pixel end margin, which separates the
            // coloured blocks.
            if (i != scheduleArrayList.size() - 1) {
                params.setMarginEnd(4);
            }
            dayLayout.setLayoutParams(params);
            dayLayout.setBackgroundColor(schedule.getColor());
            parentLayout.addView(dayLayout);
        }
    }

    /**
     * Builds quarter-hour segments (96 per day) from the sorted on/off schedules. Orange,
     * clickable segments mark the device running, and the overview colour marks it idle. Segments
     * come only from index 0 (up to two) plus a closing one when there are exactly two schedules.
     * One schedule yields an empty list, and three or more yield only the first two segments.
     */
    private ArrayList<ElectricytySchedule> getLayoutWeightsForElec(ArrayList<PlanSchedule> planSchedules) {
        int hour = 0, min = 0,hourPrior = 0, minPrior = 0,diff = 0,totalDiff = 0;
        int color = 0;
        ArrayList<ElectricytySchedule> layoutWeights = new ArrayList<>();
        ElectricytySchedule schedule = new ElectricytySchedule();
        color = getResources().getColor(R.color.electricity_schedule_overview);
        int elecOrange = getResources().getColor(R.color.electricity_price_orange);
        int varType = 0;
        RRule rule;
        boolean turnVarOn = false;
        int varID = 0;
        for (int index = 0; index < (planSchedules.size() - 1); index++) {
            hour = 0;
            min = 0;
            hourPrior = 0;
            minPrior = 0;
            diff = 0;
            varType = 0;
            varID = 0;
            PlanSchedule currentSchedule = planSchedules.get(index);
            if (currentSchedule != null) {
                try {
                    rule = new RRule("RRULE:" + currentSchedule.getrRule());
                } catch (ParseException e) {
                    e.printStackTrace();
                    rule = null;
                }
                if (rule != null) {
                    hourPrior = rule.getByHour()[0];
                    minPrior = rule.getByMinute()[0];
                }

                PlanSchedule nextSchedule = planSchedules.get(index + 1);

                try {
                    rule = new RRule("RRULE:" + nextSchedule.getrRule());
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (rule != null) {
                    hour = rule.getByHour()[0];
                    min = rule.getByMinute()[0];
                }
                // The variable's name decides the state: "On" gives varType 0 and "Off" gives 1. A
                // name matching neither keeps the reset value 0, which is treated like "On".
                varID = currentSchedule.getVariableID();
                for (PlanVariable variable : plan.getPlanVariables()) {
                    if (variable.getId() == varID) {
                        if (variable.getName().equalsIgnoreCase("On")) {
                            varType = 0;
                        } else if (variable.getName().equalsIgnoreCase("Off")) {
                            varType = 1;
                        }
                    }
                }
                // Quarter-hour rule used below: hours × 4, then if the minute difference is
                // negative, borrow an hour (−4 and +60). Add difference / 15 when the difference
                // is over 15, otherwise add 1.
                if (index == 0) {
                    int weight = 0;
                    if (varType == 0) { // first schedule turns on
                        //first information, skipped if the day starts with it
                        if (hourPrior != 0) {
                            schedule.setStartTime(0);
                            schedule.setStartTimeMinute(0);
                            schedule.setEndTime(hourPrior);
                            schedule.setEndTimeMinute(minPrior);
                            schedule.setColor(color);
                            schedule.setClickable(false);
                            // For example, a first switch at 06:30 gives 6 × 4 + 30 / 15 = 26, and
                            // one at 06:00 gives 24 + 1 = 25.
                            weight = hourPrior * 4;
                            if (minPrior > 15) {
                                weight = weight + (minPrior / 15);
                            } else {
                                weight = weight + 1;
                            }
                        }

                        // When the first switch falls in hour 0, the leading segment is still
                        // added, with weight 0 and no times set.
                        totalDiff = totalDiff + weight;
                        schedule.setWeight(weight);
                        layoutWeights.add(schedule);

                        //second info - diff
                        schedule = new ElectricytySchedule();
                        schedule.setStartTime(hourPrior);
                        schedule.setStartTimeMinute(minPrior);
                        schedule.setEndTime(hour);
                        schedule.setEndTimeMinute(min);
                        schedule.setColor(elecOrange);
                        schedule.setClickable(true);

                        // For example, 06:20 to 08:10: 2 × 4 = 8, the difference of −10 borrows an
                        // hour to give 4 and 50, then 50 / 15 = 3, so the weight is 7.
                        weight = (hour - hourPrior) * 4;
                        diff = min-minPrior;
                        if (diff < 0) {
                            weight = weight - 4;
                            diff = diff + 60;
                        }
                        if (diff > 15) {
                            weight = weight + (diff / 15);
                        } else {
                            weight = weight + 1;
                        }
                        totalDiff = totalDiff + weight;
                        schedule.setWeight(weight);
                        layoutWeights.add(schedule);

                    } else { // first schedule turns off
                        //first information
                        schedule.setStartTime(0);
                        schedule.setStartTimeMinute(0);
                        schedule.setEndTime(hourPrior);
                        schedule.setEndTimeMinute(minPrior);
                        // The first switch turning off means the device ran from midnight, so this
                        // leading segment is the clickable orange one.
                        schedule.setColor(elecOrange);
                        schedule.setClickable(true);
                        weight = hourPrior * 4;
                        if (minPrior > 15) {
                            weight = weight + (minPrior / 15);
                        } else {
                            weight = weight + 1;
                        }
                        totalDiff = totalDiff + weight;
                        schedule.setWeight(weight);
                        layoutWeights.add(schedule);

                        //second info - diff
                        schedule = new ElectricytySchedule();
                        schedule.setStartTime(hourPrior);
                        schedule.setStartTimeMinute(minPrior);
                        schedule.setEndTime(hour);
                        schedule.setEndTimeMinute(min);
                        schedule.setColor(color);
                        schedule.setClickable(false);

                        weight = (hour - hourPrior) * 4;
                        diff = min-minPrior;
                        if (diff < 0) {
                            weight = weight - 4;
                            diff = diff + 60;
                        }
                        if (diff > 15) {
                            weight = weight + (diff / 15);
                        } else {
                            weight = weight + 1;
                        }
                        totalDiff = totalDiff + weight;
                        schedule.setWeight(weight);
                        layoutWeights.add(schedule);
                    }
                }
                //check if turn on or off
                PlanSchedule afterSchedule = planSchedules.get(index + 1);
                turnVarOn = false; // check if the next variable is turned on or not

                // The second schedule's variable name decides the closing segment's colour: orange
                // when it switches on, the overview colour otherwise.
                int varID_afterSchedule = afterSchedule.getVariableID();
                for (PlanVariable variable : plan.getPlanVariables()) {
                    if (variable.getId() == varID_afterSchedule) {
                        if (variable.getName().equalsIgnoreCase("On")) {
                            turnVarOn = true;
                        } else if (variable.getName().equalsIgnoreCase("Off")) {
                            turnVarOn = false;
                        }
                    }
                }
                if (turnVarOn) {
                    // Example for On at 08:00 and Off at 10:30: the segments weigh 33 and 10, so
                    // the closing idle segment gets 96 − 43 = 53.
                    if (planSchedules.size() == 2) {
                        schedule = createElement(currentSchedule,afterSchedule,elecOrange,turnVarOn,true,totalDiff);
                        layoutWeights.add(schedule);
                    }
                } else {
                    if (planSchedules.size() == 2) {
                        schedule = createElement(currentSchedule,afterSchedule,color,turnVarOn,true,totalDiff);
                        layoutWeights.add(schedule);
                    }
                }
            }
        }

        return layoutWeights;
    }

    /**
     * Builds one bar segment from two schedules' first rule times, where schedule1 is the earlier
     * and schedule2 the later. For a closing segment (lastInfor), the weight is whatever remains
     * of 96 after totalDiff; otherwise it uses the same quarter-hour rule as
     * getLayoutWeightsForElec. A null schedule1 returns a segment with no values set.
     */
    private ElectricytySchedule createElement(PlanSchedule schedule1, PlanSchedule schedule2, int color, boolean turnOn ,boolean lastInfor, int totalDiff) {
        ElectricytySchedule schedule = new ElectricytySchedule();
        RRule rule;
        if (schedule1 != null) {
            int hour = 0, min = 0;
            int hourPrior = 0, minPrior = 0;
            int diff = 0;
            try {
                rule = new RRule("RRULE:" + schedule2.getrRule());
            } catch (ParseException e) {
                e.printStackTrace();
                rule = null;
            }
            if (rule != null) {
                hour = rule.getByHour()[0];
                min = rule.getByMinute()[0];
            }

            try {
                rule = new RRule("RRULE:" + schedule1.getrRule());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (rule != null) {
                hourPrior = rule.getByHour()[0];
                minPrior = rule.getByMinute()[0];
            }
            // A switch-on segment starts at schedule2's time and, when closing, ends at hour 24
            // and is clickable.
            if (turnOn) {
                schedule.setStartTime(hour);
                schedule.setStartTimeMinute(min);
                if (lastInfor) {
                    schedule.setEndTime(24);
                    schedule.setColor(color);
                    schedule.setClickable(true);
                }
            } else {
                // A non-switch-on segment carries schedule1's time as start and schedule2's as end
                // and is not clickable, even when used as the closing segment.
                schedule.setStartTime(hourPrior);
                schedule.setStartTimeMinute(minPrior);
                schedule.setEndTime(hour);
                schedule.setEndTimeMinute(min);
                schedule.setColor(color);
                schedule.setClickable(false);
            }
            if (lastInfor) {
                // 96 quarter-hour slots make up one day
                diff = 96 - totalDiff;
                schedule.setWeight(diff);
            } else {
                int weight = (hour - hourPrior) * 4;
                diff = min-minPrior;
                if (diff < 0) {
                    weight = weight - 4;
                    diff = diff + 60;
                }
                if (diff > 15) {
                    weight = weight + (diff / 15);
                } else {
                    weight = weight +  1;
                }

                schedule.setWeight(weight);
            }

        }
        return schedule;
    }

    /**
     * Looks up the attribute of type 317 on the homee node. Without it, the chart area shows the
     * missing-data error, and requestAttributeHistory later returns at once.
     */
    private void getAttributes() {
        currentElectricityPriceAttribute = Functions.getSpecialAttribute(APILocalData.getAPILocalDataReference(getContext()).getHomeeNode(), 317);
        if (currentElectricityPriceAttribute != null) {
            chartAttributes.add(currentElectricityPriceAttribute);
        } else {
           showErrorMessage(getString(R.string.ERROR_CHARTS_MISSINGDATA));
        }
    }

    /**
     * Resets the chart to a loading state and asks the API for the attribute's history between
     * from and till. The answer does not return here; it arrives as a type-17 websocket message
     * handled by the receiver.
     */
    private void requestAttributeHistory() {
        if (currentElectricityPriceAttribute == null) return;
        if (attributeHistories != null)
            attributeHistories.clear();

        int white;
        white = getResources().getColor(R.color.white);
        progressBar.setVisibility(View.VISIBLE);
        chartBackgroundLayout.setVisibility(View.VISIBLE);
        noDataText.setVisibility(View.GONE);
        ControlColorManager.setProgressbarColor(progressBar, white);
        chartView.highlightValue(null);
        toolTip.setVisibility(View.INVISIBLE);
        toolTipBg.setVisibility(View.INVISIBLE);
        // For a plan added today, only the last day period (tomorrow) is requested, and only after
        // 17:00 local time. For example, at 18:30 with index 7 a request goes out; at 16:00, or on
        // any other day, the progress bar is hidden and noDataText keeps its current text.
        if (planCreatedToday) {
            Calendar now = Calendar.getInstance();
            long currentTimeMilliseconds = now.getTimeInMillis();
            now.set(Calendar.HOUR_OF_DAY, 17);
            now.set(Calendar.MINUTE, 0);
            now.set(Calendar.SECOND, 0);
            long lastMilliseconds = now.getTimeInMillis();
            if (planCreatedToday) {
                if (index == dayPeriods.size() - 1 && currentTimeMilliseconds > lastMilliseconds ) {
                    APICoreCommunication.getAPIReference(getContext()).getAttributeHistory(currentElectricityPriceAttribute,
                            from, till, AppSettings.getSettingsRef().getIsSimulationMode());
                } else {
                    //NO DATA
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                }
            }

        } else {
            APICoreCommunication.getAPIReference(getContext()).getAttributeHistory(currentElectricityPriceAttribute,
                    from, till, AppSettings.getSettingsRef().getIsSimulationMode());
        }
    }

    private void prepareDayPeriods() {

        // Local midnight of today, in epoch seconds, anchors all eight windows.
        Calendar nowCal = Calendar.getInstance();
        dayPeriods = new ArrayList<>();
        nowCal.set(Calendar.HOUR_OF_DAY, 0);
        nowCal.set(Calendar.MINUTE, 0);
        nowCal.set(Calendar.SECOND, 0);
        long secondsNow = nowCal.getTimeInMillis() / 1000;
        final long secondsPerDay = 24l * 60l * 60l;
        // i runs from −6 to 1, which gives 8 windows; each ends one second before the next begins
        // (start + 86399).
        for (int i = -6; i <= 1; i++) {
            StartEndDateElement element = new StartEndDateElement();
            element.setStartDate(secondsNow + (secondsPerDay * i));
            element.setEndDate(element.getStartDate() + secondsPerDay - 1);

            dayPeriods.add(element);
        }
    }

    /**
     * Writes the chart day label as "Today", "Yesterday", "Tomorrow" or the weekday name, followed
     * by dd.MM.yyyy, and stores the weekday code of from in dayForOverview for the schedule bar.
     */
    private void setDateDayText() {


        long timestamp = from * 1000L;
        SimpleDateFormat fmtDate = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        Date date = new Date(timestamp);
        String dateString = fmtDate.format(date);
        String dayString;
        if (DateUtils.isToday(timestamp)) {
            dayString = getString(R.string.CALENDAR_TODAY) + ", " + dateString;
        } else {
            if (ElectricityPriceOverview.isYesterday(date)) {
                dayString = getString(R.string.CALENDAR_YESTERDAY) + ", " + dateString;
            } else {
                if (ElectricityPriceOverview.isTomorrow(date)) {
                    dayString = getString(R.string.CALENDAR_TOMORROW) + ", " + dateString;
                } else {
                    // A pattern of "EEEE" with the default locale gives the full weekday name.
                    SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE");
                    Date date1 = new Date(timestamp);
                    String day = simpledateformat.format(date1);
                    dayString = day + ", " + dateString;
                }
            }
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // DAY_OF_WEEK is Calendar-numbered (Sunday 1 to Saturday 7), which is why
        // getDayStringForOverview is used here instead of getDayString.
        int dayValue = cal.get(Calendar.DAY_OF_WEEK);
        dayForOverview = getDayStringForOverview(dayValue);
        dateTextView.setText(dayString);
    }

    /**
     * Configures the chart once: no legend, zoom or Y labels, X labels at the bottom, and a single
     * price data set that setChartData refills. The line has width 0 and alpha 0, so only the
     * green points show; highlights draw only the vertical indicator.
     */
    private void personalizeCombinedChart() {

        chartView.getLegend().setEnabled(false);
        chartView.setScaleXEnabled(false);  // Disable axis scaling.
        chartView.setScaleYEnabled(false);
        chartView.getDescription().setText("");
        chartView.getAxisRight().setEnabled(false);
        chartView.getAxisLeft().setEnabled(false);
        setChartViewCallbackListener();

        // X axis
        XAxis xAxis = chartView.getXAxis();
        xAxis.setTextColor(getResources().getColor(R.color.white));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        xAxis.setAxisMinimum(0f);
        xAxis.setGranularity(1f);

        // Y axis.
        priceChartDataSet = new LineDataSet(new ArrayList<Entry>(), "Price");
        priceChartDataSet.setLineWidth(0.0f);
        priceChartDataSet.setColor(getResources().getColor(R.color.black), 0);
        priceChartDataSet.setCircleColor(getResources().getColor(R.color.electricity_price_green));
        priceChartDataSet.setCircleRadius(2.0f);
        priceChartDataSet.setDrawCircleHole(false);
        priceChartDataSet.setDrawValues(false);
        priceChartDataSet.setAxisDependency(YAxis.AxisDependency.LEFT);
        priceChartDataSet.setDrawHorizontalHighlightIndicator(false);
        int blueAlpha = getResources().getColor(R.color.electricity_price_background_alpha);
        priceChartDataSet.setHighLightColor(blueAlpha);


        lineChartData = new LineData();
        lineChartData.addDataSet(priceChartDataSet);
        chartData = new CombinedData();
        chartData.setData(lineChartData);
        chartView.setData(chartData);
    }


    /**
     * Builds the tooltip for a tapped point from the ElectricityPriceChartElement stored as the
     * entry's data: a day label with an hour range, then the formatted price in green.
     */
    private void setChartViewCallbackListener() {

        chartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                toolTip.setVisibility(View.VISIBLE);
                toolTipBg.setVisibility(View.VISIBLE);
                ElectricityPriceChartElement element = (ElectricityPriceChartElement) e.getData();
                if (element != null) {

                    long timestamp = element.getTimestamp() * 1000L;
                    SimpleDateFormat fmtHour = new SimpleDateFormat("HH", Locale.getDefault());
                    Date elementFromDate = new Date(timestamp);
                    // The range covers one hour from the point's timestamp; for example, 14:00
                    // shows "14-15" and 23:00 shows "23-00".
                    Date elementTillDate = new Date(timestamp + 60 * 60 * 1000);
                    String oClockText = getString(R.string.HOMEEGRAMS_LOGIC_OCLOCK);
                    String times = fmtHour.format(elementFromDate) + "-" + fmtHour.format(elementTillDate) + " " + oClockText;
                    String dayString;
                    if (DateUtils.isToday(timestamp)) {
                        dayString = getString(R.string.CALENDAR_TODAY) + ", " + times;
                    } else {
                        if (ElectricityPriceOverview.isYesterday(elementFromDate)) {
                            dayString = getString(R.string.CALENDAR_YESTERDAY) + ", " + times;
                        } else {
                            if (ElectricityPriceOverview.isTomorrow(elementFromDate)) {
                                dayString = getString(R.string.CALENDAR_TOMORROW) + ", " + times;
                            } else {
                                SimpleDateFormat simpledateformat = new SimpleDateFormat("EEEE");
                                Date date1 = new Date(timestamp);
                                String day = simpledateformat.format(date1);
                                dayString = day + ", " + times;
                            }
                        }
                    }

                    SpannableString headerString = null;
                    int dayLength = dayString.length();
                    if (dayLength > 0) {
                        headerString = new SpannableString(dayString + ":\n");
                    }

                    Spannable priceString = null;
                    // A price of Float.MAX_VALUE is treated as absent, and the tooltip then shows
                    // only the header.
                    if (element.getPriceValue() != Float.MAX_VALUE) {
                        String priceStringText = HelperFunctionsForAttributes.getAttributeStringValueFromAttributeWithValue(currentElectricityPriceAttribute,
                                element.getPriceValue(),
                                getContext());


                        String consumptionText = "";
                        // A consumption value other than Float.MAX_VALUE only adds a leading space
                        // before the price text.
                        if (element.getConsumptionValue() != Float.MAX_VALUE) {
                            consumptionText = " ";
                            consumptionText += priceStringText;
                        } else {
                            consumptionText += priceStringText;
                        }
                        priceString = new SpannableString(consumptionText);
                        int green = getResources().getColor(R.color.electricity_price_green);
                        priceString.setSpan(new ForegroundColorSpan(green), 0, priceString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    CharSequence finalText = "";
                    if (headerString != null) {
                        finalText = TextUtils.concat(finalText, headerString);
                    }
                    if (priceString != null) {
                        finalText = TextUtils.concat(finalText, priceString);
                    }

                    toolTip.setText(finalText);
                }
            }

            @Override
            public void onNothingSelected() {
                toolTip.setVisibility(View.INVISIBLE);
                toolTipBg.setVisibility(View.INVISIBLE);
            }
        });
    }


    /**
     * Selects dayPeriods[size − 2], which is today for the eight windows prepareDayPeriods builds,
     * and sets from and till. It fixes the X axis to 0..24 with 25 labels "0" to "24"; points are
     * placed at their position in time order, so label n marks the nth point.
     */
    private void firstElement(){
        int i;
        StartEndDateElement element = null;
        if (dayPeriods.size() > 1) {
            i = dayPeriods.size() - 2;
            element = dayPeriods.get(i);
            index = i;
        }
        if (element != null) {
            from = element.getStartDate();
            till = element.getEndDate();
        }
        chartView.getXAxis().setAxisMaximum(24f);
        ArrayList<String> xLabels = new ArrayList<>();
        for (int index = 0; index < 25; index++) {
            xLabels.add(String.valueOf(index));
        }
        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(xLabels);
        chartView.getXAxis().setValueFormatter(formatter);
    }

    /**
     * Back and next move index through dayPeriods, request the new day's history and refresh the
     * label, schedule bar and arrows through handleButtonVisibility.
     */
    private void setTimeSelectButtons() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (dayPeriods != null) {
                    StartEndDateElement element = null;
                    // handleButtonVisibility makes back invisible at index 0, so this button is
                    // not offered at the first window.
                    index -= 1;
                    if (dayPeriods.size() >= index) {
                        element = dayPeriods.get(index);
                    }
                    if (element != null) {
                        from = element.getStartDate();
                        till = element.getEndDate();
                        requestAttributeHistory();
                    }
                }
                handleButtonVisibility();
                Log.e("backButton", "click");
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 if (dayPeriods != null) {
                    StartEndDateElement element = null;
                    index += 1;
                    // Going past the last window wraps to index 0; next is invisible at the last
                    // index in any case.
                    if (index >= dayPeriods.size()) {
                        index = 0;
                    }
                    element = dayPeriods.get(index);
                    if (element != null) {
                        from = element.getStartDate();
                        till = element.getEndDate();
                        requestAttributeHistory();
                    }
                }
                handleButtonVisibility();
                Log.e("nextButton", "click");
            }
        });
    }

    /**
     * Refreshes everything that depends on index: the date label and dayForOverview first, then
     * the cleared and rebuilt schedule bar, then the arrows. Index 0 shows only next, the last
     * index shows only back, and any other index shows both.
     */
    private void handleButtonVisibility() {
        setDateDayText();
        if (parentLayout != null) {
            if (parentLayout.getChildCount() > 0) {
                parentLayout.removeAllViews();
            }
        }
        durationToolTipBG.setVisibility(View.GONE);
        getSortedSchedulesForElec();



        if (index == 0) {
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
        } else if(index == dayPeriods.size()-1){
            nextButton.setVisibility(View.INVISIBLE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a message over the dark chart background and hides the schedule bar and tooltip. A
     * null or empty message shows the too-little-data text. The numeric strings "1" to "6" map to
     * the matching attribute-history error strings; for example, "4" shows
     * ERROR_ATTRIBUTEHISTORY_DISABLED. Any other text, numeric or not, is shown as it is.
     */
    private void showErrorMessage(String errorMessage) {
        progressBar.setVisibility(View.INVISIBLE);
        chartBackgroundLayout.setVisibility(View.VISIBLE);
        durationToolTipBG.setVisibility(View.GONE);
        scheduleOverview.setVisibility(View.INVISIBLE);

        chartView.setNoDataText("");
        noDataText.setVisibility(View.VISIBLE);
        if (errorMessage == null || errorMessage.length() == 0) {
            noDataText.setText(R.string.ERROR_CHARTS_TOOLITTLEDATA);
        } else {
            int code = 0;
            try {
                code = Integer.parseInt(errorMessage);
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
            if (code == 1) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_TIMEOUT);
            } else if (code == 2) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_NOCONNECTION);
            } else if (code == 3) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_WRONGHOSTNAME);
            } else if (code == 4) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_DISABLED);
            } else if (code == 5) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_UNKNOWNCURLCODE);
            } else if (code == 6) {
                noDataText.setText(R.string.ERROR_ATTRIBUTEHISTORY_EMPTY);
            } else {
                noDataText.setText(errorMessage);
            }
        }
    }

    /**
     * Draws the chart from attributeHistories. Any history with a non-empty error shows that error
     * and stops. Otherwise it collects the price points, sorts them by time, scales the Y axis and
     * removes the loading overlay. The receiver calls it when the first history arrives, so the
     * loop normally sees one entry.
     */
    private void setChartData() {

        ArrayList<ElectricityPriceChartElement> elements = new ArrayList<>();
        for (AttributeHistory attributeHistory: attributeHistories) {
            if (attributeHistory.getError().length() != 0) {
                showErrorMessage(attributeHistory.getError());
                return;
            }
            if (attributeHistory.getAttributeID() == currentElectricityPriceAttribute.getAttributeID()) {
                addAttributeHistoryData(elements,attributeHistory, currentElectricityPriceAttribute);
            }

            // No price points means no chart. A future day before 17:00 gets the "data later"
            // text; any other day gets the no-data error.
            if (elements.size() == 0) {
                durationToolTipBG.setVisibility(View.GONE);
                scheduleOverview.setVisibility(View.INVISIBLE);
                durationToolTip.setText("");
                // Before 17:00 the last day period has no data yet.
                Calendar now = Calendar.getInstance();
                long currentTimeMilliseconds = now.getTimeInMillis();
                now.set(Calendar.HOUR_OF_DAY, 17);
                now.set(Calendar.MINUTE, 0);
                now.set(Calendar.SECOND, 0);
                long lastMilliseconds = now.getTimeInMillis();
                if (planCreatedToday && index == dayPeriods.size() - 1 && currentTimeMilliseconds < lastMilliseconds ) {
                    progressBar.setVisibility(View.GONE);
                    noDataText.setVisibility(View.VISIBLE);
                    noDataText.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_FALLBACK_DATALATER));
                } else {
                    if (index == dayPeriods.size() - 1 && currentTimeMilliseconds < lastMilliseconds ) {
                        progressBar.setVisibility(View.GONE);
                        noDataText.setVisibility(View.VISIBLE);
                        noDataText.setText(getString(R.string.PLANS_SCREEN_EDIT_NODES_ENERGY_FALLBACK_DATALATER));
                    } else {
                        showErrorMessage(getString(R.string.DASHBOARD_SMART_ELECTRICITYPRICE_CONSUMPTION_CHART_NODATA));
                    }
                }
                return;
            }
            // Points are sorted by timestamp because their position in this order becomes the X
            // value below.
            Collections.sort(elements, new Comparator<ElectricityPriceChartElement>() {
                @Override
                public int compare(ElectricityPriceChartElement o1, ElectricityPriceChartElement o2) {
                    return Long.compare(o1.getTimestamp(), o2.getTimestamp());
                }
            });

            //Y-Axis
            ArrayList<Entry> pricesChart = new ArrayList<>();
            for (int i = 0; i < elements.size(); i++) {
                ElectricityPriceChartElement element = elements.get(i);
                float priceValue = element.getPriceValue();
                // Each entry carries its ElectricityPriceChartElement so the selection listener
                // can read the timestamp and price.
                pricesChart.add(new Entry(i, priceValue, element));
            }
            priceChartDataSet.setValues(pricesChart);
            //axis
            float min = priceChartDataSet.getYMin();
            float max = priceChartDataSet.getYMax();
            // With any negative price, the axis is symmetric around zero. For example, prices from
            // −5 to 12 give −12 to 12.
            if (min < 0) {
                min = Math.abs(min);
                max = Math.abs(max);
                float maxValue = Math.max(min, max);
                chartView.getAxisLeft().setAxisMinimum(-maxValue);
                chartView.getAxisLeft().setAxisMaximum(maxValue);
            } else {
                // With no negative prices, the minimum is lowered by a quarter of the range and
                // clamped at 0. For example, 10 to 30 gives a range of 20, padding of 5 and a
                // minimum of 5; the maximum is left to the chart.
                float range = max - min;
                float padding = range / 4;
                min = min - padding;
                if (!(min > 0)) {
                    min = 0f;
                }
                chartView.getAxisLeft().setAxisMinimum(min);
                chartView.getAxisLeft().resetAxisMaximum();
            }
            // The right axis is disabled in personalizeCombinedChart, so only the left axis bounds
            // shape the plot.
            chartView.getAxisRight().resetAxisMinimum();
            chartView.getAxisRight().resetAxisMaximum();

            // MPAndroidChart needs the data and the chart notified of the new values, then an
            // invalidate, before it recomputes bounds and redraws.
            CombinedData combinedChartData = chartView.getData();
            combinedChartData.notifyDataChanged();
            chartView.notifyDataSetChanged();
            chartView.invalidate();
            progressBar.setVisibility(View.INVISIBLE);
            noDataText.setVisibility(View.GONE);
            chartBackgroundLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Merges one history into elements, keyed by timestamp in seconds. A timestamp already present
     * reuses that element, so later values for the same time overwrite earlier ones. Only an
     * attribute of type 317 sets the price.
     */
    private void addAttributeHistoryData(ArrayList<ElectricityPriceChartElement> elements, AttributeHistory attributeHistory, Attribute selectedAttribute) {

        if (attributeHistory == null || selectedAttribute == null) {
            return;
        }

        for (AttributeHistoryData historyData : attributeHistory.getHistoryData()) {
            long attributeDataTimestamp = historyData.getTime();

            ElectricityPriceChartElement element = null;
            for (ElectricityPriceChartElement checkElement : elements) {
                if (checkElement.getTimestamp() == attributeDataTimestamp) {
                    element = checkElement;
                    break;
                }
            }
            if (element == null) {
                element = new ElectricityPriceChartElement();
                element.setTimestamp(historyData.getTime());
                elements.add(element);
            }
            //Price
            if (selectedAttribute.getAttributeType() == 317) {
                element.setPriceValue(historyData.getValue());
            }
        }
    }

    /**
     * Shows the current operating time, formatted by PlanManager, as the hint. Focus reveals the
     * operating-time commit button and a range hint from the parameter's minimum to 1140 in its
     * unit; the keyboard's Done action and that button both commit through
     * handleOperatingTimeChange.
     */
    private void setOpTimeLayout(PlanParameter opTimeParameter) {
        final int operatingTimeValue = opTimeParameter.getValue();
        final int operatingTimeMinValue = opTimeParameter.getMinValue();
        final String operatingTimeUnit = opTimeParameter.getUnit();

        String hint = PlanManager.getOperatingTimeString(operatingTimeValue);
        operatingTimeEdittext.setHint(hint);

        operatingTimeEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    operatingTimeCommmitButton.setVisibility(View.VISIBLE);
                    String hint = operatingTimeMinValue + " - " + 1140 + " " + operatingTimeUnit;
                    operatingTimeEdittext.setHint(hint);
                } else {
                    operatingTimeCommmitButton.setVisibility(View.GONE);
                }
            }
        });

        operatingTimeEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionID, KeyEvent event) {
                if (actionID == EditorInfo.IME_ACTION_DONE) {
                    handleOperatingTimeChange(opTimeParameter);
                    return true;
                }
                return false;
            }
        });

        operatingTimeCommmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleOperatingTimeChange(opTimeParameter);
            }
        });
    }

    /**
     * An empty entry puts the parameter's current value back into the field. A non-empty entry
     * becomes the new hint and is sent as the parameter value; text that is not a whole number
     * is not sent.
     */
    private void handleOperatingTimeChange(PlanParameter opParameter) {
        if (Objects.requireNonNull(operatingTimeEdittext.getText()).toString().length() != 0) {
            operatingTimeEdittext.setHint(operatingTimeEdittext.getText());
            // The operating-time commit button is hidden by the focus listener above once
            // clearFocus runs below.
            commitButton.setVisibility(View.GONE);
            if (opParameter != null) {
                try {
                    opParameter.setValue(Integer.valueOf(operatingTimeEdittext.getText().toString()));
                    APICoreCommunication.getAPIReference(getContext()).updatePlanParameter(plan.getPlanID(), opParameter, AppSettings.getSettingsRef().getIsSimulationMode());
                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                }
            }
            operatingTimeEdittext.clearFocus();
            //hide virtual keyboard
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(operatingTimeEdittext.getWindowToken(), 0);
        } else {
            // An empty entry restores the formatted current value as text.
            operatingTimeEdittext.setText(PlanManager.getOperatingTimeString(opParameter.getValue()));
            operatingTimeEdittext.clearFocus();
            commitButton.setVisibility(View.GONE);
            //hide virtual keyboard
            InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
            Objects.requireNonNull(imm).hideSoftInputFromWindow(operatingTimeEdittext.getWindowToken(), 0);
        }
    }

    /**
     * Sets the interruption switch and its colour from the parameter's boolean. Each tap writes
     * the switch state into the parameter and sends it to the API at once, with no confirmation.
     */
    private void setInterruptionLayout(boolean allowInterruption, PlanParameter interruptionParameter) {
        if (allowInterruption) {
            allowInterruptionsSwitch.setChecked(true);
            ControlColorManager.setPlanColor(allowInterruptionsSwitch, getContext(), true);
        } else {
            allowInterruptionsSwitch.setChecked(false);
            ControlColorManager.setPlanColor(allowInterruptionsSwitch, getContext(), false);
        }

        allowInterruptionsSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (allowInterruptionsSwitch.isChecked()) {
                    interruptionParameter.setBoolValue(true);
                    ControlColorManager.setPlanColor(allowInterruptionsSwitch, getContext(), true);
                } else {
                    interruptionParameter.setBoolValue(false);
                    ControlColorManager.setPlanColor(allowInterruptionsSwitch, getContext(), false);
                }

                APICoreCommunication.getAPIReference(getContext()).updatePlanParameter(plan.getPlanID(), interruptionParameter, AppSettings.getSettingsRef().getIsSimulationMode());
            }
        });
    }

    /**
     * Fills the rows common to both plan types. It wires copy and delete only for a logged-in user
     * whose role is not 4, and hides the configuration block and both buttons when that user is
     * not the installer who owns the plan. It runs again when the receiver gets an update for this
     * plan.
     */
    private void setPlanInfoLayout() {
        planActiveSwitch();
        setUsedDevicesLayout();
        setPlanNameLayout();
        setPlanNoteLayout();
        setPlanIconLayout();
        setRestrictionLayout();
        setUsedInHomeegramsLayout();
        setPlanAddedLayout();


        if (currentLoggedUser != null && currentLoggedUser.getRole() != 4 && plan != null) {
            int ownerID = plan.getOwner();
            User user = APILocalData.getAPILocalDataReference(getContext()).getUser(plan.getOwner());
            boolean isInstaller = PlanManager.checkIfOwnerIsInstaller(user);
            setDeleteAndDuplicateLayout();
            // Hiding happens after setDeleteAndDuplicateLayout, so the listeners exist but the
            // buttons are gone.
            if (isInstaller && currentLoggedUser.getUserID() != ownerID) {
                hideConfigLayouts();
            }
        } else {
            hideConfigLayouts();
        }
    }

    /**
     * Reflects the plan's enabled flag and, on tap, sends an updated copy of the plan with the new
     * flag. The plan field itself changes only when a type-30 message for this plan arrives.
     */
    private void planActiveSwitch() {
        if (plan.isEnablead()) {
            activeSwitch.setChecked(true);
            ControlColorManager.setPlanColor(activeSwitch, getContext(), true);
        } else {
            activeSwitch.setChecked(false);
            ControlColorManager.setPlanColor(activeSwitch, getContext(), false);
        }

        activeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Plan localPlanData = plan.getDeepCopyValue();
                if (activeSwitch.isChecked()) {
                    localPlanData.setEnablead(true);
                    ControlColorManager.setPlanColor(activeSwitch, getContext(), true);
                } else {
                    localPlanData.setEnablead(false);
                    ControlColorManager.setPlanColor(activeSwitch, getContext(), false);
                }

                APICoreCommunication.getAPIReference(getContext()).updatePlan(localPlanData, AppSettings.getSettingsRef().getIsSimulationMode());
            }
        });
    }

    /**
     * Lists the decoded names of the plan's nodes, joined by commas with no space, or a fallback
     * text. The row opens the device selection screen in detail mode.
     */
    private void setUsedDevicesLayout() {
        TextView usedDevicesDescription = rootView.findViewById(R.id.plan_info_screen_used_devices_row_description);
        ArrayList<Node> nodes = new ArrayList<>();
        nodes.addAll(PlanManager.nodesInThisPlan(plan, getContext()));
        if (nodes.size() != 0) {
            String devices = "";
            for (Node node : nodes) {
                if (devices.length() == 0) {
                    devices = Functions.decodeUTF(node.getName());
                } else {
                    devices += "," + Functions.decodeUTF(node.getName());
                }
            }
            usedDevicesDescription.setText(devices);
        } else {
            usedDevicesDescription.setText(getString(R.string.GENERAL_DEVICES_FALLBACK));
        }

        RelativeLayout usedDevicesLayout = rootView.findViewById(R.id.plan_info_screen_used_devices_row_layout);
        usedDevicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlanAddPlanFragmentActivity.class);
                intent.putExtra("planID", plan.getPlanID());
                intent.putExtra("detailScreen", true);
                Objects.requireNonNull(getActivity()).startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });
    }

    /**
     * The current name is shown as the hint, not the text. On commit, non-empty text becomes the
     * new hint and is sent as the plan's name; empty text is replaced by the hint so the field
     * shows the old name again.
     */
    private void setPlanNameLayout() {
        if (planNameEdittext.hasFocus()) {
            planNameEdittext.clearFocus();
            planNameEdittext.setSelected(false);
        }


        // Keeps the soft keyboard closed when the screen opens.
        Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        if (plan != null) {
            if (plan.getName().length() > 0) {
                planNameEdittext.setHint(plan.getName());
            }
        }

        planNameEdittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    commitButton.setVisibility(View.VISIBLE);
                } else {
                    commitButton.setVisibility(View.GONE);
                }
            }
        });

        planNameEdittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (Objects.requireNonNull(planNameEdittext.getText()).toString().length() != 0) {
                        planNameEdittext.setHint(planNameEdittext.getText());
                        commitButton.setVisibility(View.GONE);
                        if (plan != null) {
                            Plan localPlanData = plan.getDeepCopyValue();
                            localPlanData.setName(planNameEdittext.getText().toString());
                            APICoreCommunication.getAPIReference(getContext()).updatePlan(localPlanData, false);
                        }
                        planNameEdittext.clearFocus();
                        // hide virtual keyboard
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(planNameEdittext.getWindowToken(), 0);
                    } else {
                        // Restoring the hint as text leaves the name unchanged, since nothing is
                        // sent.
                        planNameEdittext.setText(planNameEdittext.getHint());
                        planNameEdittext.clearFocus();
                        commitButton.setVisibility(View.GONE);
                        // hide virtual keyboard
                        InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                        Objects.requireNonNull(imm).hideSoftInputFromWindow(planNameEdittext.getWindowToken(), 0);
                    }
                    return true;
                }
                return false;
            }
        });

        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Objects.requireNonNull(planNameEdittext.getText()).toString().length() != 0) {
                    planNameEdittext.setHint(planNameEdittext.getText());
                    commitButton.setVisibility(View.GONE);

                    if (plan != null) {
                        Plan localPlanData = plan.getDeepCopyValue();
                        localPlanData.setName(planNameEdittext.getText().toString());
                        APICoreCommunication.getAPIReference(getContext()).updatePlan(localPlanData, false);
                    }
                    planNameEdittext.clearFocus();
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(planNameEdittext.getWindowToken(), 0);

                } else {
                    planNameEdittext.setText(planNameEdittext.getHint());
                    planNameEdittext.clearFocus();
                    commitButton.setVisibility(View.GONE);
                    // hide virtual keyboard
                    InputMethodManager imm = (InputMethodManager) Objects.requireNonNull(getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE);
                    Objects.requireNonNull(imm).hideSoftInputFromWindow(planNameEdittext.getWindowToken(), 0);
                }
            }
        });
    }

    /**
     * Shows the note or a fallback. The row opens the note editor only if the arrow icon is
     * visible when this runs.
     */
    private void setPlanNoteLayout() {
        if (plan != null) {
            if (plan.getNote().length() > 0) {
                planNoteTextView.setText(plan.getNote());
            } else {
                planNoteTextView.setText(getString(R.string.GENERAL_NOTE_FALLBACK));
            }

            if (planNoteArrowIcon.getVisibility() == View.VISIBLE) {
                planNoteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PlanDetailAddNoteFragmentActivity.class);
                        intent.putExtra("planID", plan.getPlanID());
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                    }
                });
            }
        } else {
            planNoteTextView.setText(getString(R.string.GENERAL_NOTE_FALLBACK));
            planNoteArrowIcon.setVisibility(View.GONE);
        }
    }

    private void setPlanIconLayout() {
        int logoResID = 0;
        Drawable d = null;

        // The plan's image name is resolved to a drawable ID; an unknown name or a failed lookup
        // falls back to the radiator icon for heating and the energy meter icon for any other
        // type.
        logoResID = IconManager.getResId(plan.getImageName(), R.drawable.class);
        try {
            d = Objects.requireNonNull(getContext()).getResources().getDrawable(logoResID);
        } catch (Exception e) {
            android.util.Log.e("PlanIcon", "resource not found");
        }

        if (d != null) {
            planIconImage.setBackground(d);
        } else {
            if (plan.getType() == 1) { // heating
                planIconImage.setBackground(getResources().getDrawable(R.drawable.planicon_radiator));
            } else { // Power
                planIconImage.setBackground(getResources().getDrawable(R.drawable.planicon_energymeter));
            }
         }

        planIconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PlanSelectIconFragmentActivity.class);
                intent.putExtra("planID", plan.getPlanID());
                intent.putExtra("detailScreen", true);
                startActivity(intent);
                Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
            }
        });
    }

    private void setRestrictionLayout() {
        RelativeLayout userRestrictionRow = rootView.findViewById(R.id.plan_info_screen_information_restriction_row_layout);
        if (plan != null) {
            // The restriction row is shown only to users whose role is neither 3 nor 4.
            if (currentLoggedUser.getRole() != 3 && currentLoggedUser.getRole() != 4) {
                userRestrictionRow.setVisibility(View.VISIBLE);
                TextView description = rootView.findViewById(R.id.plan_info_screen_information_restriction_row_description);
                description.setText(StringManager.getRestrictionLevelString(plan.getRestriction(), getContext()));
                //Open the user restriction settings for this plan
                userRestrictionRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), UserRestrictionFragmentActivity.class);
                        intent.putExtra("object", getString(R.string.GENERAL_USER));
                        intent.putExtra("object_name", "plan");
                        intent.putExtra("object_id", plan.getPlanID());
                        startActivity(intent);
                        Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                    }
                });
            } else {
                userRestrictionRow.setVisibility(View.GONE);
            }
        } else {
            userRestrictionRow.setVisibility(View.GONE);
        }
    }

    private void setUsedInHomeegramsLayout() {
        PlanManager.setHomeegramsNameWhichContainThisPlan(usedInHomeegrams, getContext(), plan);
        RelativeLayout usedinhomeegramlayout = rootView.findViewById(R.id.plan_info_screen_usage_homeegrams_row_layout);
        // The homeegrams row is tappable only when the plan appears in at least one homeegram;
        // otherwise its arrow is hidden.
        if (PlanManager.getHomeegramsWhichThisPlanIsIn(getContext(), plan).size() > 0) {
            usedinhomeegramlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NodeShowHomeegramsFragmentActivity.class);
                    intent.putExtra("planID", plan.getPlanID());
                    intent.putExtra("isGroup", false);
                    startActivity(intent);
                    Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.activity_enter_from_right, R.anim.activity_exit_out_left);
                }
            });
        } else {
            // Hide Arrow
            rootView.findViewById(R.id.plan_info_screen_usage_homeegrams_row_arrow_icon).setVisibility(View.GONE);
        }
    }

    /**
     * Shows when the plan was added, in the homee's time zone, and the owner's name as given by
     * StringManager.
     */
    private void setPlanAddedLayout() {
        String lastUpdateString = getPlanAddedDate(plan.getAdded(), getContext());
        planAddedTextview.setText(lastUpdateString);

        int owner = plan.getOwner();
        String ownerString = StringManager.getOwnerName(owner, getContext());
        planAddedByTextview.setText(ownerString);
    }

    /**
     * Copy sends a copy request and closes the host activity at once; delete first asks for
     * confirmation.
     */
    private void setDeleteAndDuplicateLayout() {
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Create a copy of this plan.
                APICoreCommunication.getAPIReference(getContext()).copyPlan(plan, AppSettings.getSettingsRef().getIsSimulationMode());
                // The activity closes without waiting for the copy result.
                Objects.requireNonNull(getActivity()).finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeletePlanAlertDialog(getString(R.string.PLANS_DELETE_PLAN), getString(R.string.PLANS_PROMPT_DELETE_DESCRIPTION));
            }
        });
    }

    private void hideConfigLayouts() {
        LinearLayout config_layout = rootView.findViewById(R.id.plan_config_layout);
        config_layout.setVisibility(View.GONE);

        copyButton.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * Builds a two-button dialog: the positive button deletes the plan and closes the host
     * activity, and the negative button only dismisses the dialog.
     */
    private void showDeletePlanAlertDialog(String title, String message) {
        AlertDialog.Builder dlgAlert;
        dlgAlert = new AlertDialog.Builder(getContext());
        dlgAlert.setTitle(title);
        dlgAlert.setMessage(message);
        dlgAlert.setInverseBackgroundForced(true);

        final AlertDialog alertDialog = dlgAlert.create();

        //Delete
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.GENERAL_DELETE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        APICoreCommunication.getAPIReference(getContext()).deletePlan(plan, AppSettings.getSettingsRef().getIsSimulationMode());
                        Objects.requireNonNull(getActivity()).finish();
                    }
                });

        //Cancel
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.GENERAL_CANCEL),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.cancel();
                    }
                });

        alertDialog.show();
    }

    /**
     * Formats a seconds timestamp as "dd.MM.yyyy | HH:mm" in the homee's configured time zone;
     * Java's TimeZone falls back to GMT for an ID it does not know.
     */
    private static String getPlanAddedDate(long syncTimestamp, Context context) {
        SimpleDateFormat fmtSyncDateTime = new SimpleDateFormat("dd.MM.yyyy | HH:mm", Locale.getDefault());
        String homeeTimeZone = Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone());
        fmtSyncDateTime.setTimeZone(TimeZone.getTimeZone(homeeTimeZone));
        // syncTimestamp is a long, so scaling by 1000 does not overflow int.
        Date syncTimeDate = new Date(syncTimestamp * 1000);
        return fmtSyncDateTime.format(syncTimeDate);
    }

    /**
     * Handles websocket payload broadcasts. Type 17 is parsed as an attribute history and
     * appended; the chart is drawn when the list first holds one entry. Type 30 is parsed as a
     * plan and, when its ID matches, replaces the plan field and reloads the screen. Any exception
     * is caught and logged, so a bad payload leaves the screen as it was.
     */
    private BroadcastReceiver notificationsFromWebsocketsBroadcastReseiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER)) {
                    String websocketNotificationType = "";
                    Bundle bundle = intent.getExtras();
                    websocketNotificationType = bundle.getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE, "");

                    // Only broadcasts whose message type is the payload type carry JSON to parse.
                    if (websocketNotificationType != null && websocketNotificationType.equalsIgnoreCase(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD)) {
                        String messageInput = bundle.getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON);
                        int webSocketMessageType = APICoreCommunication.getAPIReference(getContext()).getWebsocketMessageType(messageInput);
                        JSONObjectBuilder factory = new JSONObjectBuilder();
                        if(webSocketMessageType == 17)
                        {
                            //Update History
                            AttributeHistory addedAttributeHistory = factory.createAttributeHistory(bundle.getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                            if (addedAttributeHistory != null) {
                                attributeHistories.add(addedAttributeHistory);
                            }

                            // requestAttributeHistory empties the list before each request, so
                            // drawing on the first arrival draws each requested day once; later
                            // arrivals are kept but do not redraw.
                            if (attributeHistories.size() == 1) {
                                setChartData();
                            }
                        }  else if (webSocketMessageType == 30)
                        {
                            Plan plan = factory.createPlan(bundle.getString(Defines.WEBSOCKET_NOTIFICATION_BROADCASTRECEIVER_MESSAGE_TYPE_PAYLOAD_JSON));
                            // Messages for other plans are ignored, and the local variable plan
                            // shadows the field inside this block.
                            if (plan != null && plan.getPlanID() == PlanInfoScreenFragment.this.plan.getPlanID()) {
                                 PlanInfoScreenFragment.this.plan = plan.getDeepCopyValue();
                                if (PlanInfoScreenFragment.this.plan.getType() == 2) { //electricity
                                    loadPlanEnergyContent();
                                } else if (PlanInfoScreenFragment.this.plan.getType() == 1) { // heating
                                    loadPlanHeatingContent();
                                }
                                // Shared rows are refreshed after the type content, so the switch,
                                // name hint, note and icon reflect the new plan.
                                setPlanInfoLayout();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                android.util.Log.e("NodeDetailScreen","Websocket broadcast receiver trough exception.");
            }
        }
    };

    /**
     * Unregisters under the same condition that registered the receiver in onActivityCreated, a
     * non-null rootView, so a fragment that never inflated a layout does not unregister.
     */
    @Override
    public void onDestroy() {
        if (rootView != null)
            Objects.requireNonNull(getActivity()).unregisterReceiver(notificationsFromWebsocketsBroadcastReseiver);
        super.onDestroy();
    }
}
