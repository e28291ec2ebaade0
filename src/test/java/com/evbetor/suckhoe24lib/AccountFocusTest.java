/*
 * Checks how Utils picks the focused account from two cached JSON values, one for the focus and
 * one for a child. With nothing stored, the id is 0. A non-empty child value takes over the focus,
 * and an empty one falls back to the focus value. getAccountLogin keeps returning the focus value
 * throughout.
 */
package com.evbetor.suckhoe24lib;

import android.content.Context;

import com.evbetor.suckhoe24lib.utils.PreferenceUtility;
import com.evbetor.suckhoe24lib.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The focused account follows the chosen family account and falls back to the login. */
@RunWith(RobolectricTestRunner.class)
public class AccountFocusTest {

    @Test
    public void focusSwitchesToTheChildAndBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is cached yet, so the focused account has user id 0.
        assertEquals(0, Utils.getAccountFocus(context).getUserId());

        PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS", "{\"UserId\":1}");
        // An empty child value counts as no child.
        PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "");
        assertEquals(1, Utils.getAccountFocus(context).getUserId());

        PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "{\"UserId\":2}");
        assertEquals(2, Utils.getAccountFocus(context).getUserId());
        // The login account stays 1 while the child is focused.
        assertEquals(1, Utils.getAccountLogin(context).getUserId());

        PreferenceUtility.writeString(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "");
        assertEquals(1, Utils.getAccountFocus(context).getUserId());
    }
}
