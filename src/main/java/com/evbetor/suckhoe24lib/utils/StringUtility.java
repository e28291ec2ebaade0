package com.evbetor.suckhoe24lib.utils;

public class StringUtility {
    /**
     * The last length characters of the value, e.g. ("0901234567", 9) gives "901234567". A
     * shorter value comes back whole.
     */
    public static String getRightString(String value, int length) {
        if (value == null)
            return "";
        return value.length() > length ? value.substring(value.length() - length) : value;
    }
}
