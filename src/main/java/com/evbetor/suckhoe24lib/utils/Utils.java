package com.evbetor.suckhoe24lib.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.objects.apiobjects.PressureResult;
import com.evbetor.suckhoe24lib.objects.apiobjects.Sector;
import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.sqlite.SKDictionariesSql;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static boolean checkNetworkEnable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * The logged-in (parent) account, stored as JSON under SK24H_PATIENT_KEY_CACHE_USER_FOCUS; an
     * empty account (UserId 0) when none is stored.
     */
    public static UserResponse getAccountLogin(Context context) {
        return readAccount(context, "SK24H_PATIENT_KEY_CACHE_USER_FOCUS");
    }

    /**
     * The account the app works for: the family account chosen under
     * SK24H_PATIENT_KEY_CACHE_USER_CHILD when one is, else the logged-in account.
     */
    public static UserResponse getAccountFocus(Context context) {
        String child = PreferenceUtility.readString(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD", "");
        if (child != null && child.length() > 0)
            return readAccount(context, "SK24H_PATIENT_KEY_CACHE_USER_CHILD");
        return getAccountLogin(context);
    }

    private static UserResponse readAccount(Context context, String key) {
        UserResponse userResponse = null;
        try {
            userResponse = new Gson().fromJson(PreferenceUtility.readString(context, key, ""), UserResponse.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (userResponse == null) ? new UserResponse() : userResponse;
    }

    /**
     * The Activity a Context wraps, or null (e.g. for the application context).
     */
    public static Activity getActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The name (or name prefix) of the blood-pressure monitor, as set in Setting; "RBP" by
     * default.
     */
    public static String getBPDevice(Context context) {
        String name = PreferenceUtility.readString(context, "SK24H_PATIENT_BPDEVICE_ID", "");
        return (name == null || name.length() == 0) ? "RBP" : name;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return (id == null) ? "" : id;
    }

    /**
     * The initial of the given name (the last word of a Vietnamese full name), upper case.
     */
    public static String getFirstCharFullnam(String fullname) {
        String name = (fullname == null) ? "" : fullname.trim();
        if (name.length() == 0)
            return "";
        return name.substring(name.lastIndexOf(' ') + 1, name.lastIndexOf(' ') + 2).toUpperCase();
    }

    /**
     * Upper-case hex of every byte, two digits each, e.g. {0xAA, 0x08} gives "AA08".
     */
    public static String getHexFromByte(byte[] buffer) {
        StringBuilder sb = new StringBuilder();
        for (byte b : buffer)
            sb.append(String.format("%02X", b));
        return sb.toString();
    }

    /**
     * The inverse of getHexFromByte. A trailing odd digit is dropped, so 25 digits give 12 bytes
     * and 39 digits give 19.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return data;
    }

    public static int unsignedByteToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * The blood-pressure classes, read from the asset pressure_results.json; an empty list when
     * it cannot be read. The activity is not needed (it may be null).
     */
    public static List<PressureResult> getPressureResultByFile(Context context, Activity activity) {
        List<PressureResult> results = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open("pressure_results.json"), "UTF-8")) {
            results = new Gson().fromJson(reader, new TypeToken<List<PressureResult>>() {}.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return (results == null) ? new ArrayList<PressureResult>() : results;
    }

    /**
     * The class of a reading among those of the given type. A class matches when both values are
     * in its ranges (AND) or either is (OR); when several match, the highest id (the more serious
     * class) wins. Null when none matches.
     */
    public static PressureResult getPressureResultByData(List<PressureResult> table, int bpSystolic, int bpDiastolic, int pressureResultTypeId) {
        PressureResult found = null;
        if (table == null)
            return null;
        for (PressureResult p : table) {
            if (p.getPressureResultTypeId() != pressureResultTypeId)
                continue;
            boolean sys = bpSystolic >= p.getBPSystolicFrom() && bpSystolic <= p.getBPSystolicTo();
            boolean dia = bpDiastolic >= p.getBPDiastolicFrom() && bpDiastolic <= p.getBPDiastolicTo();
            boolean match = PressureResult.And.equalsIgnoreCase(p.getAndOrOperator()) ? sys && dia : sys || dia;
            if (match && (found == null || p.getPressureResultId() > found.getPressureResultId()))
                found = p;
        }
        return found;
    }

    public static PressureResult getPressureResultById(List<PressureResult> table, int pressureResultId) {
        if (table != null) {
            for (PressureResult p : table) {
                if (p.getPressureResultId() == pressureResultId)
                    return p;
            }
        }
        return null;
    }

    /**
     * The sectors of the cached dictionaries; an empty list when none are cached.
     */
    public static List<Sector> getSectors(Context context) {
        try {
            SKDictionariesSql row = SKDictionariesSql.getDictionariesSql(context);
            Dictionaries dictionaries = (row == null) ? null : row.getDictionaries();
            if (dictionaries != null && dictionaries.getSectors() != null)
                return dictionaries.getSectors();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static Sector getSector(List<Sector> sectors, int sectorId) {
        if (sectors != null) {
            for (Sector sector : sectors) {
                if (sector.getSectorId() == sectorId)
                    return sector;
            }
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        try {
            View view = activity.getCurrentFocus();
            if (view == null)
                view = activity.getWindow().getDecorView();
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * True when no process of this app runs in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                            && context.getPackageName().equals(process.processName))
                        return false;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }
}
