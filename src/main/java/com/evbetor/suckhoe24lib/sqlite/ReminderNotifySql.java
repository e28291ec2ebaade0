/*
 * Reads stored reminder notifications back as objects: SqliteDBHelper.read maps each row's Data
 * column to a ReminderNotify.
 */
package com.evbetor.suckhoe24lib.sqlite;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.ReminderNotify;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;

import java.util.List;

/**
 * Reminder notifications waiting for acceptance, each stored as JSON.
 */
public class ReminderNotifySql {

    /**
     * Null when absent.
     */
    public static ReminderNotify getRemiderNotify(Context context, int remiderId) {
        // The id is bound as text; if several rows share it, only the first one read is returned.
        List<ReminderNotify> list = SqliteDBHelper.instance(context).read(ReminderNotify.class, "SELECT Data FROM ReminderNotify WHERE RemiderId = ?", "" + remiderId);
        return list.isEmpty() ? null : list.get(0);
    }

    public static List<ReminderNotify> getRemiderNotifyAll(Context context) {
        // There is no ORDER BY, so the list follows SQLite's row order.
        return SqliteDBHelper.instance(context).read(ReminderNotify.class, "SELECT Data FROM ReminderNotify");
    }
}
