package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.Holter;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local holter table, one row per ClientId (or HolterId when the holter has no client id), with
 * the sync status of each row.
 */
public class HolterSql {
    /** As on the server. */
    public static final int StatusSync_Server = 0;
    /** Created on the phone, not yet on the server. */
    public static final int StatusSync_NewClient = 1;
    /** Changed on the phone, change not yet on the server. */
    public static final int StatusSync_Server_Update_Offline = 2;
    /** Cancelled on the phone, cancel not yet on the server. */
    public static final int StatusSync_Server_Cancel_Offline = 3;

    /**
     * Stores the holter with the given sync status, replacing its earlier row. Above 0 on success.
     */
    public static long insert(Holter holter, Context context, int statusSync) {
        try {
            ContentValues values = SqliteDBHelper.toValues(holter, "ClientId", "HolterId", "PatientUserId", "HolterStatusId");
            values.put("StartTimeInt", SqliteDBHelper.timeInt(holter.getStartDateTime()));
            values.put("StatusSync", statusSync);
            if (holter.getClientId() != null && holter.getClientId().length() > 0)
                return SqliteDBHelper.instance(context).upsert("Holter", values, "ClientId = ?", holter.getClientId());
            return SqliteDBHelper.instance(context).upsert("Holter", values, "ClientId = '' AND HolterId = ?", "" + holter.getHolterId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    public static void saveToSqlite(Context context, List<Holter> holters, int statusSync) {
        for (Holter holter : holters)
            insert(holter, context, statusSync);
    }

    /**
     * The patient's running holters (HolterStatusId 1), the latest start first.
     */
    public static List<Holter> getListActiveToSqlite(Context context, int patientUserId) {
        return SqliteDBHelper.instance(context).read(Holter.class, "SELECT Data FROM Holter WHERE PatientUserId = ? AND HolterStatusId = 1 ORDER BY StartTimeInt DESC", "" + patientUserId);
    }

    /**
     * The patient's latest pageSize holters, the latest start first.
     */
    public static List<Holter> getListViewToSqlite(Context context, int patientUserId, int pageSize) {
        return SqliteDBHelper.instance(context).read(Holter.class, "SELECT Data FROM Holter WHERE PatientUserId = ? ORDER BY StartTimeInt DESC LIMIT ?", "" + patientUserId, "" + pageSize);
    }

    /**
     * The patient's rows with the given sync status; -1 gives every row not yet as on the server
     * (the rows to upload).
     */
    public static List<HolterLocal> getListAllToSqlite(Context context, int patientUserId, int statusSyncFilter) {
        List<HolterLocal> list = new ArrayList<>();
        try {
            String sql = "SELECT ClientId, HolterId, Data FROM Holter WHERE PatientUserId = ? AND StatusSync " + (statusSyncFilter == -1 ? "<> ?" : "= ?");
            String status = "" + (statusSyncFilter == -1 ? StatusSync_Server : statusSyncFilter);
            for (String[] row : SqliteDBHelper.instance(context).query(sql, "" + patientUserId, status))
                list.add(new HolterLocal(row[0], Integer.parseInt(row[1]), row[2]));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Null when no row has this client id.
     */
    public static HolterLocal getHolterByClientId(Context context, String clientId) {
        try {
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT ClientId, HolterId, Data FROM Holter WHERE ClientId = ?", clientId))
                return new HolterLocal(row[0], Integer.parseInt(row[1]), row[2]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
