/*
 * Static checks that trim the input and require the whole string to match a phone or email
 * pattern; null always fails.
 */
package com.evbetor.suckhoe24lib.utils;

import java.util.regex.Pattern;

public class Validation {
    private static final Pattern PHONE = Pattern.compile("^(0|\\+?84)[1-9][0-9]{8}$");
    private static final Pattern EMAIL = Pattern.compile("^[\\w.%+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * A Vietnamese mobile number: 0, 84 or +84, then nine digits not starting with 0.
     */
    public static boolean isPhoneNumber(String value) {
        return value != null && PHONE.matcher(value.trim()).matches();
    }

    public static boolean isEmail(String value) {
        return value != null && EMAIL.matcher(value.trim()).matches();
    }
}
