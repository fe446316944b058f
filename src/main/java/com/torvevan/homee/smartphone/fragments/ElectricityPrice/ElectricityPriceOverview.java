package com.torvevan.homee.smartphone.fragments.ElectricityPrice;

import android.text.format.DateUtils;

import androidx.fragment.app.Fragment;

import java.util.Date;

/** Electricity prices; its day tests compare with the local calendar day. */
public class ElectricityPriceOverview extends Fragment {

    public static boolean isYesterday(Date date) {
        return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
    }

    public static boolean isTomorrow(Date date) {
        return DateUtils.isToday(date.getTime() - DateUtils.DAY_IN_MILLIS);
    }
}
