/* Stand-in for the maker's com.we.core framework, which no registry serves: only what this project calls. */
package com.we.core.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static Date nowDate() {
        return new Date();
    }

    public static int getYear(Date date) {
        return field(date, Calendar.YEAR);
    }

    /** 1 to 12. */
    public static int getMonth(Date date) {
        return field(date, Calendar.MONTH) + 1;
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String Date2String(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /** Keeps the digits of a date text, e.g. "2026-12-12 07:30:00" gives "20261212073000". */
    public static String format(String date) {
        return date.replaceAll("\\D", "");
    }

    private static int field(Date date, int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(field);
    }
}
