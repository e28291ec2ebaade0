package com.evbetor.suckhoe24lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat helpers. Parsing returns null on a value that does not fit the pattern.
 */
public class DateTimeUtility {

    public static String getDateTimeString(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static Date stringToDate(String value, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(value);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Now, formatted with the pattern.
     */
    public static String getCurrentDateTimeString(String pattern) {
        return getDateTimeString(new Date(), pattern);
    }

    public static String getCurrTimeWithFormat(String pattern) {
        return getCurrentDateTimeString(pattern);
    }

    /**
     * Parses with fromPattern and formats with toPattern; "" when the value does not parse.
     */
    public static String convertDateTimeFormat(String value, String fromPattern, String toPattern) {
        Date date = stringToDate(value, fromPattern);
        return (date == null) ? "" : getDateTimeString(date, toPattern);
    }

    /**
     * The day label of a list section, e.g. "Thứ Hai, 06/05/2024"; the value itself when it does
     * not parse.
     */
    public static String stringToDay(String date, String pattern) {
        Date day = stringToDate(date, pattern);
        return (day == null) ? date : new SimpleDateFormat("EEEE, dd/MM/yyyy", new Locale("vi")).format(day);
    }
}
