/*
 * Keeps one Gson-serialized doctor list per user in the MyDoctorPatient table, matched by UserId.
 * Failures are printed and never thrown.
 */
package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.MyDoctor;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * The last doctor list fetched for each user.
 */
public class MyDoctorPatientSql {

    public static void insert(List<MyDoctor> doctors, int userId, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("UserId", userId);
            values.put("Data", new Gson().toJson(doctors));
            // The upsert matches on UserId, so a new list takes the place of the user's earlier
            // one as a whole.
            SqliteDBHelper.instance(context).upsert("MyDoctorPatient", values, "UserId = ?", "" + userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An empty list when none is stored.
     */
    public static List<MyDoctor> getByUserId(Context context, int userId) {
        try {
            // Returns on the first row it meets; with no row the loop ends and the empty list
            // below is returned.
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT Data FROM MyDoctorPatient WHERE UserId = ?", "" + userId))
                return new Gson().fromJson(row[0], new TypeToken<List<MyDoctor>>() {}.getType());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also reached when the query or the JSON parse threw, so an empty result does not tell
        // "none stored" apart from "unreadable".
        return new ArrayList<>();
    }
}
