package com.evbetor.suckhoe24lib.utils;

public class StringUtility {
    /**
     * What is left of the value once its leading characters are dropped: its last length
     * characters, e.g. ("0901234567", 9) gives "901234567". A shorter value comes back whole.
     */
    public static String getLeftString(String value, int length) {
        if (value == null)
            return "";
        return value.length() > length ? value.substring(value.length() - length) : value;
    }
}
