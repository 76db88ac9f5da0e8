package com.mivarex.zhongzijianzhi.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Dates as "yyyy-MM-dd" text (the form the date pickers return and the server's calendar keys
 * use) and times as "yyyy-MM-dd HH:mm", both in the device's time zone.
 */
public class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm";

    public static String formatDate(long millis) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. Locale.CHINA
        // fixes the digits used.
        return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).format(millis);
    }

    /**
     * Milliseconds of the start of the given "yyyy-MM-dd" day; 0 when the text does not parse.
     */
    public static long parseDate(String date) {
        try {
            // parse ignores text after a matching date. A null date throws and does not return 0.
            return new SimpleDateFormat(DATE_PATTERN, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static String formatMillis(long millis) {
        return new SimpleDateFormat(TIME_PATTERN, Locale.CHINA).format(millis);
    }

}
