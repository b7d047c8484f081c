/*
 * Works in quarter months: each zero-based calendar month is split into four slots, so month m
 * covers slots 4m to 4m+3 and a year spans 0 to 47. Helpers build slot lists for given months or
 * for the current one, and map a slot back to a one-based month.
 */
package com.veltania.birdseye.helper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimeHelper {

    /* This returns the default CurrentLocalTime */
    public static Calendar getNowCalendar() {
        Calendar cal = Calendar.getInstance();
        Date now = new Date();
        cal.setTime(now);
        return cal;
    }

    /* Convert from months to quarter months */
    public static List<Integer> quarterMonthsForMonths(List<Integer> months) {
        int count = months.size();
        // An empty list raises AssertionError, which is an Error rather than an Exception.
        if (count <= 0) {
            throw new AssertionError("Need non-zero months");
        }
        List<Integer> quarterMonths = new ArrayList<Integer>();
        for (int month : months) {
            // For March, month 2, this adds slots 8, 9, 10 and 11.
            int quarterMonth = month * 4;
            quarterMonths.add(quarterMonth);
            quarterMonths.add(quarterMonth + 1);
            quarterMonths.add(quarterMonth + 2);
            quarterMonths.add(quarterMonth + 3);
        }
        return quarterMonths;
    }

    /* Value between 1 and 12 inclusive */
    public static int monthForQuarterMonth(int quarterMonth) {
        // Slot 9 gives 9 / 4 = 2, plus 1 = 3, which is March; inputs 0 to 47 map to 1 to 12.
        return (quarterMonth / 4) + 1;
    }

    /* Zero-based month, as returned by Calendar.MONTH */
    public static int currentMonthNumber() {
        int month;
        Calendar cal = Calendar.getInstance();
        month = cal.get(Calendar.MONTH);
        return month;
    }

    public static List<Integer> currentMonthList() {
        List<Integer> monthArray = new ArrayList<Integer>();
        monthArray.add(currentMonthNumber());
        return monthArray;
    }

    public static List<Integer> currentMonthQuarterMonths() {
        List<Integer> quarterMonthNumbers = quarterMonthsForMonths(currentMonthList());
        return quarterMonthNumbers;
    }

    // Zero-based month times four plus the zero-based week of the month, capped at 3
    public static Integer currentQuarterMonth() {
        Calendar cal = Calendar.getInstance();
        int month = cal.get(Calendar.MONTH);
        // WEEK_OF_MONTH starts at 1 and can reach 5 or 6, so a fifth week becomes 4 and is capped
        // to 3, keeping the slot inside the month.
        int weekOfMonth = cal.get(Calendar.WEEK_OF_MONTH) - 1;
        if (weekOfMonth > 3) {
            weekOfMonth = 3;
        }
        return month * 4 + weekOfMonth;
    }

}
