/*
 * Builds the time windows for attribute history requests, checks which node attributes can be
 * charted, and turns a received AttributeHistory into point and axis data for hellocharts line
 * charts. It also builds the Axis and Line objects, appends live values to a chart already on
 * screen, and stores each node's chart choice in a private SharedPreferences file. Timestamps are
 * in seconds; they are multiplied by 1000 before going to Calendar or SimpleDateFormat.
 * convertAttributeHistoryToChartElement produces the lists that getXAxis, getYAxis and getLine
 * then wrap. isStepChart decides whether extra points are added to draw sharp steps, both there
 * and in addOneItemToTheChart.
 */
package com.torvevan.homee.smartphone.helperclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.torvevan.homee.smartphone.R;
import com.torvevan.homee.smartphone.elements.ChartElement;
import com.torvevan.homee.smartphone.fragmentactivity.MainFragmentActivity;
import com.torvevan.homee.smartphone.fragments.Dashboard.DashboardFragment;
import com.torvevan.homee.smartphone.settings.AppSettings;
import com.torvevan.smartphone.library.api.APICoreCommunication;
import com.torvevan.smartphone.library.api.APILocalData;
import com.torvevan.smartphone.library.elements.Attribute;
import com.torvevan.smartphone.library.elements.AttributeHistory;
import com.torvevan.smartphone.library.elements.Node;
import com.torvevan.smartphone.library.helperclasses.Functions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TimeZone;

import lecho.lib.hellocharts.formatter.LineChartValueFormatter;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * All members are static and the class holds no fields of its own; the state it touches lives in
 * SharedPreferences and in static fields of DashboardFragment.
 */
public class HelperFunctionsForAttributeHistorys {

    /**
     * Interval codes are compared with ==; getChartTimeInterval maps a seconds span back to 1..3,
     * or to 0 for an empty span.
     */
    public static final int CHART_TIME_INTERVAL_DAY = 1;
    public static final int CHART_TIME_INTERVAL_WEEK = 2;
    public static final int CHART_TIME_INTERVAL_MONTH = 3;
    /**
     * No request method has a branch for YEAR, so it gets the unwindowed history call and the full
     * date pattern in convertAttributeHistoryToChartElement.
     */
    public static final int CHART_TIME_INTERVAL_YEAR = 4;

    /**
     * Builds a window that ends now and reaches back by the interval, then asks the core API for
     * that range; simulation mode is passed through from AppSettings.
     */
    public static void requestHistoryData(final Attribute attribute, int timeInterval, final Context context) {

        // Day arithmetic follows the homee's configured zone, passed through Functions.decodeUTF;
        // TimeZone.getTimeZone falls back to GMT for an unknown ID.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));

        // Integer division turns milliseconds into the seconds the history API takes.
        long endTime = calendar.getTimeInMillis() / 1000;
        long startTime = 0;

        if (timeInterval == CHART_TIME_INTERVAL_DAY) {
            // DAY_OF_YEAR keeps the wall-clock time, so a day back is 86,400 s except across a DST
            // change. Example: end 1,700,000,000 gives start 1,699,913,600.
            calendar.add(Calendar.DAY_OF_YEAR, -1);
            startTime = calendar.getTimeInMillis() / 1000;
        } else if (timeInterval == CHART_TIME_INTERVAL_WEEK) {
            calendar.add(Calendar.DAY_OF_YEAR, -7);
            startTime = calendar.getTimeInMillis() / 1000;
        } else if (timeInterval == CHART_TIME_INTERVAL_MONTH) {
            calendar.add(Calendar.DAY_OF_YEAR, -31);
            startTime = calendar.getTimeInMillis() / 1000;
        }

        Log.e("", startTime + " " + endTime);

        // startTime is still 0 for any interval other than day, week or month, so those take the
        // call without a time range.
        if (startTime != 0) {
            // If there is a start_time value, we take the end_time
            APICoreCommunication.getAPIReference(context).getAttributeHistory(attribute, startTime, endTime, AppSettings.getSettingsRef().getIsSimulationMode());
        } else {
            APICoreCommunication.getAPIReference(context).getAttributeHistory(attribute, AppSettings.getSettingsRef().getIsSimulationMode());
        }
    }

    /**
     * Builds a window that starts at the given time in seconds and reaches forward by the
     * interval, unlike requestHistoryData, which reaches back from now.
     */
    public static void requestHistoryDataWithStartTime(Attribute attribute, int timeInterval, long startDateTime, Context context) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));
        // Calendar works in milliseconds, so the seconds input is scaled up.
        calendar.setTimeInMillis(startDateTime * 1000);

        long startTime = startDateTime;
        // endTime starts equal to startTime, so an unknown interval yields a zero-length window.
        long endTime = startDateTime;

        if (timeInterval == CHART_TIME_INTERVAL_DAY) {
            // Adding 24 hours is exact elapsed time, while the week and month branches add
            // calendar days.
            calendar.add(Calendar.HOUR_OF_DAY, 24);
            endTime = calendar.getTimeInMillis() / 1000;
        } else if (timeInterval == CHART_TIME_INTERVAL_WEEK) {
            calendar.add(Calendar.DAY_OF_YEAR, 7);
            endTime = calendar.getTimeInMillis() / 1000;
        } else if (timeInterval == CHART_TIME_INTERVAL_MONTH) {
            calendar.add(Calendar.DAY_OF_YEAR, 31);
            endTime = calendar.getTimeInMillis() / 1000;
        }

        Log.e("", startTime + " " + endTime);

        // Here startTime is the caller's value, so passing 0 asks for the history without a range.
        if (startTime != 0) {
            // If there is a start_time value, we take the end_time
            APICoreCommunication.getAPIReference(context).getAttributeHistory(attribute, startTime, endTime, AppSettings.getSettingsRef().getIsSimulationMode());

        } else {
            APICoreCommunication.getAPIReference(context).getAttributeHistory(attribute, AppSettings.getSettingsRef().getIsSimulationMode());

        }
    }

    /**
     * Returns a new list of the node's attributes that pass isAttributeHistoryValidAttribute, in
     * the node's order; a null node yields an empty list.
     */
    public static ArrayList<Attribute> getAttributeHistoryValideAttributes(Node node) {

        ArrayList<Attribute> attributes = new ArrayList<>();

        if (node == null) {
            return attributes;
        }

        for (Attribute attribute : node.getAttributes()) {
            if (isAttributeHistoryValidAttribute(attribute)) {
                attributes.add(attribute);
            }
        }

        return attributes;
    }

    /**
     * Whitelist of attribute type codes that can be shown as history charts; null or any code not
     * listed returns false.
     */
    public static boolean isAttributeHistoryValidAttribute(Attribute attribute) {

        if (attribute != null) {
            switch (attribute.getAttributeType()) {
                case 1:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 16:
                case 17:
                case 19:
                case 20:
                case 21:
                case 22:
                case 25:
                case 30:
                case 31:
                case 32:
                case 51:
                case 52:
                case 54:
                case 68:
                case 69:
                case 70:
                case 76:
                case 77:
                case 78:
                case 79:
                case 80:
                case 89:
                case 93:
                case 94:
                case 95:
                case 96:
                case 97:
                case 98:
                case 101:
                case 128:
                case 130:
                case 132:
                case 138:
                case 139:
                case 140:
                case 141:
                case 143:
                case 146:
                case 173:
                case 177:
                case 178:
                case 179:
                case 181:
                case 182:
                case 191:
                case 192:
                case 193:
                case 194:
                case 195:
                case 205:
                case 230:
                case 231:
                case 232:
                case 235:
                case 239:
                case 240:
                case 251:
                case 252:
                case 253:
                case 256:
                case 264:
                case 265:
                case 266:
                case 267:
                case 268:
                case 269:
                case 272:
                case 273:
                case 289:
                case 301:
                case 302:
                case 311:
                case 312:
                case 313:
                    return true;
                default:
                    break;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Attribute types that have no month view. Each of these codes also appears in
     * isAttributeHistoryValidAttribute and makes isStepChart true.
     */
    public static boolean isAttributeWithoutMonthHistory(Attribute attribute) {

        if (attribute != null) {
            switch (attribute.getAttributeType()) {

                case 3:
                case 239:
                case 264:
                case 265:
                case 266:
                case 268:
                case 269:
                case 273:
                    return true;

                default:
                    break;
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Converts history samples into chart points and labelled axis values. A null or empty history
     * returns a ChartElement whose point and axis lists are empty.
     */
    public static ChartElement convertAttributeHistoryToChartElement(AttributeHistory history, Attribute attribute, int timeInterval, Context context) {

        ChartElement chartElement = new ChartElement();

        List<PointValue> pointValues = new ArrayList<>();
        List<AxisValue> axisXValues = new ArrayList<>();
        List<AxisValue> axisYValues = new ArrayList<>();

        // Spacing in seconds between X-axis labels for each interval: 600, 1800 and 3600.
        int ONE_DAY_TIME_OFFSET = 10 * 60; // 10 min in seconds
        int ONE_WEEK_TIME_OFFSET = 30 * 60; // 30 min in seconds
        int ONE_MONTH_TIME_OFFSET = 60 * 60; // one hour in seconds -> 24 entrys per day

        SimpleDateFormat sdf;

        // YEAR and unknown intervals keep the 10-minute spacing and get the full date pattern
        // below.
        int OFFSET_FOR_CURRENT = ONE_DAY_TIME_OFFSET;

        if (timeInterval == CHART_TIME_INTERVAL_DAY) {

            sdf = new SimpleDateFormat("HH:mm", context.getResources().getConfiguration().locale);
            OFFSET_FOR_CURRENT = ONE_DAY_TIME_OFFSET;
        } else if (timeInterval == CHART_TIME_INTERVAL_MONTH) {

            sdf = new SimpleDateFormat("dd.MM., HH:mm", context.getResources().getConfiguration().locale);
            OFFSET_FOR_CURRENT = ONE_MONTH_TIME_OFFSET;
        } else if (timeInterval == CHART_TIME_INTERVAL_WEEK) {

            sdf = new SimpleDateFormat("EE, HH:mm", context.getResources().getConfiguration().locale);
            OFFSET_FOR_CURRENT = ONE_WEEK_TIME_OFFSET;
        } else {

            sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", context.getResources().getConfiguration().locale);
        }

        // Labels use the homee's zone so they match the window computed in the request methods.
        sdf.setTimeZone(TimeZone.getTimeZone(Functions.decodeUTF(APILocalData.getAPILocalDataReference(context).getHomeeSettings().getTimeZone())));

        if ((history != null) && (!history.getHistoryData().isEmpty())) {

            boolean isStepCanvas = isStepChart(attribute);

            for (int i = 0; i < history.getHistoryData().size(); i++) {
                // Step charts get an extra point holding the previous value just before a change
                if ((isStepCanvas) && i != 0) {

                    // Inserting a point 1 s before a change at the previous value draws a vertical
                    // edge. Example: samples (100, 0) and (200, 1) give points (100, 0), (199, 0)
                    // and (200, 1). Changes less than 31 s apart get no extra point and slope
                    // instead.
                    if (history.getHistoryData().get(i).getValue() != history.getHistoryData().get(i - 1).getValue()) {
                        if (history.getHistoryData().get(i).getTime() - history.getHistoryData().get(i - 1).getTime() > 30) {
                            pointValues.add(new PointValue(history.getHistoryData().get(i).getTime() - 1, 0).setTarget(history.getHistoryData().get(i).getTime() - 1, history.getHistoryData().get(i - 1).getValue()));
                        }
                    }
                }
                // Each point starts at height 0 with the real value as its target, so hellocharts
                // moves it to the value when it animates the data.
                pointValues.add(new PointValue(history.getHistoryData().get(i).getTime(), 0).setTarget(history.getHistoryData().get(i).getTime(), history.getHistoryData().get(i).getValue()));

                // Min and max are compared against ChartElement's starting values and later set
                // the Y-axis range.
                if (history.getHistoryData().get(i).getValue() > chartElement.getMaxYValue()) {
                    chartElement.setMaxYValue(history.getHistoryData().get(i).getValue());
                }

                if (history.getHistoryData().get(i).getValue() < chartElement.getMinYValue()) {
                    chartElement.setMinYValue(history.getHistoryData().get(i).getValue());
                }
            }

            // A maximum of exactly 0 falls back to a range from the attribute minimum to minimum
            // plus one step. Example: minimum 0 and step 1 give 0..1.
            if (chartElement.getMaxYValue() == 0) {
                chartElement.setMaxYValue(attribute.getMinimum() + attribute.getStepValue());
                chartElement.setMinYValue(attribute.getMinimum());
            }

            // The first and last samples set the span, which relies on the history being in time
            // order.
            long firstXPoint = history.getHistoryData().get(0).getTime();
            long lastXPoint = history.getHistoryData().get(history.getHistoryData().size() - 1).getTime();
            long totalTimeframe = (lastXPoint - firstXPoint);

            // Example: a day span of 86,400 s at 600 s spacing gives 144 labels at offsets 0 to
            // 85,800. A span of 0 gives no X labels.
            for (long i = 0; i < totalTimeframe; i += OFFSET_FOR_CURRENT) {

                AxisValue value = new AxisValue(firstXPoint + i);

                value.setLabel(sdf.format(Long.valueOf((firstXPoint + i) * 1000)));
                axisXValues.add(value);
            }

            // The Y axis is built only for a non-zero step value. It starts at 0, or at 1.3 times
            // a negative minimum, e.g. a minimum of -10 gives -13.
            float yAxisStart = 0;
            if (attribute.getStepValue() != 0) {

                if (chartElement.getMinYValue() < 0) {

                    yAxisStart = chartElement.getMinYValue() * (float) 1.3;
                }

                float maxYAxisValue = 0;
                // maxYAxisValue is a height above yAxisStart, not an absolute value. Example: max
                // 20, attribute maximum 100 and start -13 give 26 + 13 = 39. Step charts, and
                // values whose 1.3 margin would pass the attribute maximum, use the attribute
                // maximum instead.
                if (!isStepCanvas && !(chartElement.getMaxYValue() * (float) 1.3 > attribute.getMaximum())) {

                    maxYAxisValue = chartElement.getMaxYValue() * (float) 1.3 - yAxisStart;
                } else {

                    maxYAxisValue = attribute.getMaximum() - yAxisStart;
                }

                // fixed height of 3 for this attribute type instead of auto scale
                if (attribute.getAttributeType() == 205) {
                    maxYAxisValue = 3;
                }
                // step values below 0.1 keep the default step count
                double numberOfSteps = 0.1;
                // With the default of 0.1 the loop below runs once, giving a single label at the
                // start. Example: a height of 39 with step 0.5 truncates to 78 steps.
                if (attribute.getStepValue() >= 0.1) {

                    numberOfSteps = (int) ((float) (maxYAxisValue) / attribute.getStepValue());
                }
                // limit the number of steps from 3000 on
                int stepsPerLabel = 1;
                if (numberOfSteps >= 3000) {
                    // Example: 4500 becomes 450. Each label then advances by ten step values.
                    numberOfSteps = numberOfSteps / 10;
                    numberOfSteps = (int) numberOfSteps;
                    stepsPerLabel = 10;
                }
                // The bound is inclusive, so 78 steps give 79 labels. yAxisStart serves as the
                // running label position, and each label's text comes from
                // HelperFunctionsForAttributes for this attribute.
                for (int i = 0; i <= numberOfSteps; i++) {
                    AxisValue value = new AxisValue(yAxisStart);
                    value.setLabel(HelperFunctionsForAttributes.getAttributeStringValueFromAttributeWithValue(attribute, yAxisStart, context));

                    axisYValues.add(value);
                    // With stepsPerLabel 10 and step 0.5, labels advance by 5.
                    yAxisStart = yAxisStart + (float) attribute.getStepValue() * stepsPerLabel;
                }
            }
        }

        // The lists are set even when empty, so callers get non-null lists.
        chartElement.setPointValues(pointValues);
        chartElement.setxAxisValues(axisXValues);
        chartElement.setyAxisValues(axisYValues);

        return chartElement;
    }

    /**
     * Wraps the X labels with at most 8 characters per label, a blank name, the legend colour and
     * a light sans-serif face.
     */
    public static Axis getXAxis(List<AxisValue> axisValues, Context context) {

        Axis axis = new Axis(axisValues);
        axis.setMaxLabelChars(8);
        axis.setName(" ");
        axis.setTextColor(context.getResources().getColor(R.color.chart_legend_text_color));
        axis.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return axis;
    }

    /**
     * Changes the labels in the passed list by appending a space, so calling it twice on the same
     * list adds two spaces.
     */
    public static Axis getYAxis(List<AxisValue> axisValues, Context context) {

        // Pads every label and sizes the axis to the longest one
        String longestValue = "";

        for (AxisValue val : axisValues) {
            String currentValueStr = new String(val.getLabelAsChars());

            val.setLabel(currentValueStr + " ");

            // Lengths are measured before the space is added, hence the +1 below. Example: labels
            // "0" and "100" become "0 " and "100 " with a limit of 4; an empty list gives a limit
            // of 1.
            if (currentValueStr.length() > longestValue.length()) {
                longestValue = currentValueStr;
            }
        }

        Axis axis = new Axis(axisValues);

        axis.setMaxLabelChars(longestValue.length() + 1);
        axis.setTextColor(context.getResources().getColor(R.color.chart_legend_text_color));
        axis.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        return axis;
    }

    /**
     * node must not be null because its cube type picks the line colour.
     */
    public static Line getLine(Node node, List<PointValue> pointValues, Attribute attribute, Context context) {

        // Use default if pointValues is null
        if (pointValues == null) {
            pointValues = new ArrayList<>();
        }

        Line line = new Line(pointValues);

        // NOTE: - cube type relevant stuff
        if (context.getResources().getColor(R.color.node_cubetype_http_color) == HelperFunctionsForNodes.getNodeCubeTypeDependentColor(node.getCubeType(), context)) {
            line.setColor(context.getResources().getColor(R.color.chart_line_color_for_http_devices));
        } else {
            line.setColor(HelperFunctionsForNodes.getNodeCubeTypeDependentColor(node.getCubeType(), context));
        }

        // The area under the line is filled at transparency 50. Labels appear only for a selected
        // value, and point markers are hidden.
        line.setFilled(true);
        line.setHasLabels(true);
        line.setHasLabelsOnlyForSelected(true);

        line.setStrokeWidth(3);
        line.setHasPoints(false);
        line.setPointRadius(4);
        line.setAreaTransparency(50);

        // The formatter writes no characters and returns 0, so a selected value shows no text.
        line.setFormatter(new LineChartValueFormatter() {
            @Override
            public int formatChartValue(char[] chars, PointValue pointValue) {
                return 0;
            }
        });

        // Straight segments keep the vertical edges added for step charts sharp.
        line.setCubic(false);
        return line;
    }

    /**
     * Appends the attribute's current value at its last-change time to the first line of a chart
     * already shown; guests get no update. Any exception, such as a chart with no lines or an
     * empty point list, is printed and the chart is left as it was.
     */
    public static void addOneItemToTheChart(LineChartView chart, Attribute attribute, boolean isGuest) {
        if (!isGuest) {
            try {
                LineChartData lineChartData = new LineChartData(chart.getLineChartData());

                if (HelperFunctionsForAttributeHistorys.isStepChart(attribute)) {
                    List<PointValue> points = (lineChartData.getLines().get(0).getValues());

                    // points.get(0) on an empty list throws, which the catch below absorbs.
                    if (points != null && points.get(0) != null) {
                        if ((points.get(points.size() - 1)).getY() != attribute.getCurrentValue()) {                  // value has changed
                            // The step point is inserted here for gaps over 10 s, while
                            // convertAttributeHistoryToChartElement uses 30 s.
                            if (attribute.getLastChanged() - (points.get(points.size() - 1)).getX() > 10) {      // longer than 10s no change
                                // The extra point repeats the last drawn value 1 s before the
                                // change time, so the line stays flat until the jump.
                                PointValue point = new PointValue(attribute.getLastChanged() - 1, (points.get(points.size() - 1)).getY());
                                lineChartData.getLines().get(0).getValues().add(point);
                            }
                        }
                    }
                }

                // X is the change time in seconds, matching the history points built in
                // convertAttributeHistoryToChartElement.
                PointValue point = new PointValue(attribute.getLastChanged(), attribute.getCurrentValue());
                lineChartData.getLines().get(0).getValues().add(point);
                lineChartData.getLines().get(0).setValues(lineChartData.getLines().get(0).getValues());
                chart.setLineChartData(lineChartData);


                // Move the visible area to the newest value
                Viewport v = chart.getMaximumViewport();
                v.right = attribute.getLastChanged();
                chart.setCurrentViewport(v);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Treats an attribute as discrete when its maximum minus its minimum is below 6, or when its
     * type is listed. Example: 0..1 is a step chart; 0..100 is a step chart only for a listed
     * type.
     */
    public static boolean isStepChart(Attribute attribute) {
        return (((attribute.getMaximum() - attribute.getMinimum()) < 6) ||
                (attribute.getAttributeType() == 3) ||
                (attribute.getAttributeType() == 6) ||
                (attribute.getAttributeType() == 239) ||
                (attribute.getAttributeType() == 264) ||
                (attribute.getAttributeType() == 265) ||
                (attribute.getAttributeType() == 266) ||
                (attribute.getAttributeType() == 268) ||
                (attribute.getAttributeType() == 269) ||
                (attribute.getAttributeType() == 273) ||
                (attribute.getAttributeType() == 205));
    }

    /**
     * node must not be null: the list helper accepts null, but isHasHistory is then called on it.
     * All three conditions must hold.
     */
    public static boolean showHistoryNodeInfoScreen(Node node) {
        ArrayList<Attribute> attributes = HelperFunctionsForAttributeHistorys.getAttributeHistoryValideAttributes(node);
        return (node.isHasHistory() && node.getHistory() == 1 && attributes.size() > 0);
    }

    /**
     * Same as the info-screen check, but it tests the profile instead of getHistory().
     */
    public static boolean showHistoryNodeDetailScreen(Node node) {

        ArrayList<Attribute> attributes = HelperFunctionsForAttributeHistorys.getAttributeHistoryValideAttributes(node);

        return (node.isHasHistory() && node.getProfile() != 38 && attributes.size() > 0);
    }

    /**
     * Example: node 12, attribute 40 and WEEK store "attribute_id_40;time_interval_2" under
     * "node_id_12". A null attribute throws at getAttributeID.
     */
    public static void addOrUpdateKeyValueObjectToAttributeHistorySharedPref(Node node, Attribute attribute, int timeInterval, Context context) {
        SharedPreferences sharedPref = null;
        SharedPreferences.Editor editor = null;

        try {
            // A failure getting the preferences or the editor leaves a null here, and the method
            // then returns without storing anything.
            sharedPref = context.getSharedPreferences("ATTRIBUTE_HISTORY_SHARED_PREF", Context.MODE_PRIVATE);
            editor = sharedPref.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ((node == null) || (sharedPref == null) || (editor == null)) {
            return;
        }

        // Remove old key if exists
        String storedEntry = sharedPref.getString("node_id_" + Integer.valueOf(node.getNodeID()).toString(), "");

        if (!TextUtils.isEmpty(storedEntry)) {
            // Both edits are applied to memory in call order, so the new value written below is
            // what remains.
            removeKeyValueObjectFromAttributeHistorySharedPref(node, context);
        }

        // Add new key value object: node_id_X -> attribute_id_Y;time_interval_Z
        String nodeKey = "node_id_" + Integer.valueOf(node.getNodeID()).toString();
        String attributeIDEntry = "attribute_id_" + Integer.valueOf(attribute.getAttributeID()).toString();
        String timeIntervalEntry = "time_interval_" + Integer.valueOf(timeInterval).toString();

        editor.putString(nodeKey, attributeIDEntry + ";" + timeIntervalEntry);
        editor.apply();
    }

    /**
     * Removes the node's stored chart choice if there is one; node must not be null.
     */
    public static void removeKeyValueObjectFromAttributeHistorySharedPref(Node node, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("ATTRIBUTE_HISTORY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        String storedEntry = sharedPref.getString("node_id_" + Integer.valueOf(node.getNodeID()).toString(), "");

        if (!TextUtils.isEmpty(storedEntry)) {
            editor.remove("node_id_" + Integer.valueOf(node.getNodeID()).toString());
            editor.apply();
        }
    }

    /**
     * The static tile cache is emptied first so that each DashboardFragment rebuilds its screen
     * from fresh data. context must be a MainFragmentActivity, or the cast throws.
     */
    public static void updateDashboardTiles(Context context) {

        DashboardFragment.savedDashboardTiles.clear();

        for (Fragment fragment : ((MainFragmentActivity) context).getFragments()) {
            if (fragment != null) {
                if (fragment instanceof DashboardFragment) {
                    ((DashboardFragment) fragment).showDashboardScreen();
                }
            }
        }
    }

    /**
     * Clears every stored dashboard tile. Exceptions, such as the static preferences not being set
     * yet, are printed and ignored.
     */
    public static void removeDashboardForThisHomee() {

        try {
            DashboardFragment.sharedPreferencesAllTiles.edit().clear().commit();
            DashboardFragment.sharedPreferencesAllTiles.edit().clear().apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the entries for all nodes at once, unlike the per-node remove above.
     */
    public static void removeAllKeyValueObjectsFromAttributeHistorySharedPref(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("ATTRIBUTE_HISTORY_SHARED_PREF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear().apply();
    }

    /**
     * Parses the entry written by addOrUpdateKeyValueObjectToAttributeHistorySharedPref. The value
     * must hold two ';'-separated parts with integer suffixes, or the tokenizer or Integer.valueOf
     * throws. Returns null for a null node or a node with no entry.
     */
    public static Map<String, Integer> getAttributeHistorySharedPrefEntrieFromOneNode(Node node, Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("ATTRIBUTE_HISTORY_SHARED_PREF", Context.MODE_PRIVATE);

        if (node != null) {
            String storedEntry = sharedPref.getString("node_id_" + Integer.valueOf(node.getNodeID()).toString(), "");

            if (!TextUtils.isEmpty(storedEntry)) {

                StringTokenizer entryTokenizer = new StringTokenizer(storedEntry, ";");

                String attributeIDToken = entryTokenizer.nextToken();
                String timeIntervalToken = entryTokenizer.nextToken();

                String returnedAttributeIDString = attributeIDToken.replace("attribute_id_", "");

                String timeIntervalString = timeIntervalToken.replace("time_interval_", "");

                Map<String, Integer> data = new HashMap<>();
                // The map keys are the prefixes themselves. Example:
                // "attribute_id_40;time_interval_2" for node 12 gives node_id_ 12, attribute_id_
                // 40 and time_interval_ 2.
                data.put("node_id_", node.getNodeID());
                data.put("attribute_id_", Integer.valueOf(returnedAttributeIDString));
                data.put("time_interval_", Integer.valueOf(timeIntervalString));

                return data;
            }
        }

        return null;
    }

    /**
     * Maps a span in seconds to an interval code. 0 gives 0; under 90,000 (25 h) gives DAY; under
     * 620,000 gives WEEK; anything larger gives MONTH. The windows from
     * requestHistoryDataWithStartTime map back to their own code: 86,400 gives DAY, 604,800 gives
     * WEEK and 2,678,400 gives MONTH. A negative span gives DAY, and YEAR is never returned.
     */
    public static int getChartTimeInterval(long start_time, long end_time) {

        long delta = end_time - start_time;

        if (delta == 0) {
            return 0;
        } else if (delta < 90000) {
            return HelperFunctionsForAttributeHistorys.CHART_TIME_INTERVAL_DAY;
        } else if (delta < 620000) {
            return HelperFunctionsForAttributeHistorys.CHART_TIME_INTERVAL_WEEK;
        } else {
            return HelperFunctionsForAttributeHistorys.CHART_TIME_INTERVAL_MONTH;
        }
    }
}
