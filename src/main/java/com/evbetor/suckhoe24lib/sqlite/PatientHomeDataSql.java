/*
 * Caches one PatientHomeData per user in the PatientHomeData table as Gson JSON, matched by
 * UserId. updateLastMeasurementResult reads that cache, prepends a new reading and writes the
 * object back whole. Errors are printed, not thrown.
 */
package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.objects.apiobjects.PatientHomeData;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The last home screen data fetched for each user.
 */
public class PatientHomeDataSql {

    public static void insert(PatientHomeData data, int userId, Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("UserId", userId);
            // The whole object is stored as one JSON string, so a later update must read, change
            // and rewrite it.
            values.put("Data", new Gson().toJson(data));
            SqliteDBHelper.instance(context).upsert("PatientHomeData", values, "UserId = ?", "" + userId);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null when none is stored.
     */
    public static PatientHomeData getByUserId(Context context, int userId) {
        try {
            // Only the first matching row is read.
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT Data FROM PatientHomeData WHERE UserId = ?", "" + userId))
                return new Gson().fromJson(row[0], PatientHomeData.class);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Also returned when reading or parsing failed.
        return null;
    }

    /**
     * Puts a new reading first in the stored home data of its patient and counts it.
     */
    public static void updateLastMeasurementResult(MeasurementResultStore result, Context context) {
        // The cache is looked up by the reading's own patient id, not by any focused account.
        PatientHomeData data = getByUserId(context, result.getUserPatientId());
        // With no cached data the reading is dropped; no new home data is created.
        if (data != null) {
            if (data.getMeasurementResults() == null)
                data.setMeasurementResults(new ArrayList<MeasurementResultStore>());
            // Index 0 keeps the newest reading first.
            data.getMeasurementResults().add(0, result);
            // The counter is raised on its own, not recomputed from the list: a counter of 5 with
            // 3 readings becomes 6 with 4.
            data.setMeasurementResultsCounter(data.getMeasurementResultsCounter() + 1);
            // Writes the changed object back under the same patient id, replacing the cached row.
            insert(data, result.getUserPatientId(), context);
        }
    }
}
