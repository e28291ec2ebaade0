package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.APIResponse;
import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.objects.apiobjects.MeasurementResultStore;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.evbetor.suckhoe24lib.utils.Utils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Local measurement results: readings taken on the phone (MeasurementResultId 0 until uploaded)
 * and pages fetched from the server.
 */
public class MeasurementResultStoreSql {
    /** Rows in a page by date. */
    public static final int PAGE_SIZE = 20;
    /** Rows uploaded in one batch. */
    public static final int SYNC_LIMIT = 50;

    /**
     * Stores a reading, replacing its earlier row: a server row by MeasurementResultId, a local
     * one by patient and measure time.
     */
    public static void insert(MeasurementResultStore result, Context context) {
        try {
            ContentValues values = SqliteDBHelper.toValues(result, "MeasurementResultId", "UserPatientId", "MeasureTime", "HolterId", "HolterClientId");
            values.put("MeasureTimeInt", SqliteDBHelper.timeInt(result.getMeasureTime()));
            if (result.getMeasurementResultId() > 0)
                SqliteDBHelper.instance(context).upsert("MeasurementResult", values, "MeasurementResultId = ?", "" + result.getMeasurementResultId());
            else
                SqliteDBHelper.instance(context).upsert("MeasurementResult", values, "MeasurementResultId <= 0 AND UserPatientId = ? AND MeasureTime = ?", "" + result.getUserPatientId(), result.getMeasureTime());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void insertByList(Context context, List<MeasurementResultStore> results) {
        for (MeasurementResultStore result : results)
            insert(result, context);
    }

    /**
     * Replaces the local readings that the server echoed back by the server's rows.
     */
    public static void updateByListToSqlite(Context context, List<MeasurementResultStore> results) {
        for (MeasurementResultStore result : results) {
            try {
                SqliteDBHelper.instance(context).getWritableDatabase().delete("MeasurementResult",
                        "MeasurementResultId <= 0 AND UserPatientId = ? AND MeasureTime = ?", new String[]{"" + result.getUserPatientId(), result.getMeasureTime()});
                insert(result, context);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Up to SYNC_LIMIT readings not yet uploaded, the oldest first.
     */
    public static APIResponse<List<MeasurementResultStore>> getResultNotSynchronizedLimit(Context context) {
        APIResponse<List<MeasurementResultStore>> response = new APIResponse<>();
        response.setData(SqliteDBHelper.instance(context).read(MeasurementResultStore.class, "SELECT Data FROM MeasurementResult WHERE MeasurementResultId <= 0 ORDER BY MeasureTimeInt LIMIT ?", "" + SYNC_LIMIT));
        return response;
    }

    /**
     * Null when absent.
     */
    public static MeasurementResultStore getMeasurementResultFromSqlite(Context context, int measurementResultId) {
        List<MeasurementResultStore> list = SqliteDBHelper.instance(context).read(MeasurementResultStore.class, "SELECT Data FROM MeasurementResult WHERE MeasurementResultId = ?", "" + measurementResultId);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The readings of a holter, by its server id or its client id, the latest first.
     */
    public static APIResponse<List<MeasurementResultStore>> getMSHolterFromSqlite(Context context, Holter holter) {
        APIResponse<List<MeasurementResultStore>> response = new APIResponse<>();
        String clientId = (holter.getClientId() == null) ? "" : holter.getClientId();
        response.setData(SqliteDBHelper.instance(context).read(MeasurementResultStore.class, "SELECT Data FROM MeasurementResult WHERE (HolterId > 0 AND HolterId = ?) OR (HolterClientId <> '' AND HolterClientId = ?) ORDER BY MeasureTimeInt DESC",
                "" + holter.getHolterId(), clientId));
        return response;
    }

    /**
     * The holter client ids of readings that still lack the holter's server id.
     */
    public static List<String> getListHolterClientNotHolterId(Context context) {
        List<String> list = new ArrayList<>();
        try {
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT DISTINCT HolterClientId FROM MeasurementResult WHERE HolterClientId <> '' AND HolterId <= 0"))
                list.add(row[0]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Gives the readings of a holter client id the holter's server id.
     */
    public static void updateByHolterClientId(Context context, String clientId, int holterId) {
        try {
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT Id, Data FROM MeasurementResult WHERE HolterClientId = ?", clientId)) {
                MeasurementResultStore result = new Gson().fromJson(row[1], MeasurementResultStore.class);
                result.setHolterId(holterId);
                ContentValues values = SqliteDBHelper.toValues(result, "HolterId");
                SqliteDBHelper.instance(context).getWritableDatabase().update("MeasurementResult", values, "Id = ?", new String[]{row[0]});
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A page of the focused account's readings by date, as the server pages them: position -1
     * gives the PAGE_SIZE readings before measureTime (the latest first), 1 those after it (the
     * earliest first), 0 those around it (up to half after, the rest at or before; the latest
     * first). PrevRowsCounter / NextRowsCounter count the readings before / after the page.
     */
    public static APIResponse<List<MeasurementResultStore>> getListPagingByDateFromSqlite(Context context, String measureTime, int position) {
        APIResponse<List<MeasurementResultStore>> response = new APIResponse<>();
        try {
            String userId = "" + Utils.getAccountFocus(context).getUserId();
            long time = SqliteDBHelper.timeInt(measureTime);
            List<MeasurementResultStore> newer = new ArrayList<>();
            List<MeasurementResultStore> page = new ArrayList<>();
            if (position != -1) {
                newer = SqliteDBHelper.instance(context).read(MeasurementResultStore.class, "SELECT Data FROM MeasurementResult WHERE UserPatientId = ? AND MeasureTimeInt > ? ORDER BY MeasureTimeInt LIMIT ?",
                        userId, "" + time, "" + (position == 1 ? PAGE_SIZE : PAGE_SIZE / 2));
            }
            if (position != 1) {
                page = SqliteDBHelper.instance(context).read(MeasurementResultStore.class, "SELECT Data FROM MeasurementResult WHERE UserPatientId = ? AND MeasureTimeInt " + (position == -1 ? "<" : "<=") + " ? ORDER BY MeasureTimeInt DESC LIMIT ?",
                        userId, "" + time, "" + (PAGE_SIZE - newer.size()));
            }
            if (position == 1) {
                page = newer;
            } else {
                Collections.reverse(newer);
                page.addAll(0, newer);
            }
            long first = time, last = time;
            if (!page.isEmpty()) {
                long a = SqliteDBHelper.timeInt(page.get(0).getMeasureTime());
                long b = SqliteDBHelper.timeInt(page.get(page.size() - 1).getMeasureTime());
                first = Math.min(a, b);
                last = Math.max(a, b);
            }
            response.setData(page);
            response.setPrevRowsCounter(count(context, "<", userId, first));
            response.setNextRowsCounter(count(context, ">", userId, last));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }

    private static int count(Context context, String op, String userId, long time) {
        return Integer.parseInt(SqliteDBHelper.instance(context).query("SELECT COUNT(*) FROM MeasurementResult WHERE UserPatientId = ? AND MeasureTimeInt " + op + " ?", userId, "" + time).get(0)[0]);
    }
}
