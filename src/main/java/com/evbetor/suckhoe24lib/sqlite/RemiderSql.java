package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.Remider;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;

import java.util.List;

/**
 * Local reminders. A reminder made offline has RemiderId 0 until the server gives it one, and is
 * found by user and creation time until then. StatusUpdate 1 marks a change not yet on the
 * server, IsDelete 1 a delete not yet on the server.
 */
public class RemiderSql {
    private static final String SELECT = "SELECT Data FROM Remider WHERE IsDelete = 0 AND UserId = ?";

    /**
     * Stores the reminder, replacing its earlier row.
     */
    public static void insert(Remider remider, Context context) {
        try {
            ContentValues values = SqliteDBHelper.toValues(remider, "RemiderId", "UserId", "CrDateTime", "RemiderTypeId", "StatusId", "StatusUpdate");
            SqliteDBHelper.instance(context).upsert("Remider", values, where(remider), whereArgs(remider));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void updateRemiderFromSqlite(Context context, Remider remider) {
        insert(remider, context);
    }

    public static void saveToSqlite(Context context, List<Remider> remiders) {
        for (Remider remider : remiders)
            insert(remider, context);
    }

    public static void deleteRemiderByListToSqlite(Context context, List<Remider> remiders) {
        for (Remider remider : remiders)
            delete(context, remider);
    }

    public static void deleteRemiderByIdsToSqlite(Context context, List<Integer> remiderIds, int userId) {
        try {
            for (Integer remiderId : remiderIds)
                SqliteDBHelper.instance(context).getWritableDatabase().delete("Remider", "RemiderId = ? AND UserId = ?", new String[]{"" + remiderId, "" + userId});
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * STATUSID stores the reminders as given (status and StatusUpdate); STATUSDELETE marks them
     * deleted until the server deletes them; ASYNCDELETE removes them; ASYNCINSERT and
     * ASYNCUPDATE store the server's rows in place of the local ones, as synced.
     */
    public static void updateByListToSqlite(Context context, List<Remider> remiders, Remider.TypeUpdateRemider type) {
        for (Remider remider : remiders) {
            try {
                if (type == Remider.TypeUpdateRemider.STATUSDELETE) {
                    ContentValues values = new ContentValues();
                    values.put("IsDelete", 1);
                    SqliteDBHelper.instance(context).getWritableDatabase().update("Remider", values, where(remider), whereArgs(remider));
                } else if (type == Remider.TypeUpdateRemider.ASYNCDELETE) {
                    delete(context, remider);
                } else if (type == Remider.TypeUpdateRemider.STATUSID) {
                    insert(remider, context);
                } else {
                    remider.setStatusUpdate(0);
                    SqliteDBHelper.instance(context).getWritableDatabase().delete("Remider", "RemiderId <= 0 AND UserId = ? AND CrDateTime = ?",
                            new String[]{"" + remider.getUserId(), remider.getCrDateTime()});
                    insert(remider, context);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The user's reminders of one type (1 from the doctor, 2 personal); 0 gives every type.
     */
    public static List<Remider> getRemiderFormSqlite(Context context, int userId, int remiderTypeId) {
        if (remiderTypeId == 0)
            return SqliteDBHelper.instance(context).read(Remider.class, SELECT, "" + userId);
        return SqliteDBHelper.instance(context).read(Remider.class, SELECT + " AND RemiderTypeId = ?", "" + userId, "" + remiderTypeId);
    }

    /**
     * The user's switched-on reminders (StatusId 1).
     */
    public static List<Remider> getRemiderStatusOnFormSqlite(Context context, int userId) {
        return SqliteDBHelper.instance(context).read(Remider.class, SELECT + " AND StatusId = 1", "" + userId);
    }

    /**
     * Reminders of the type made offline, still without a server id.
     */
    public static List<Remider> getRemiderInsertFormSqlite(Context context, int userId, int remiderTypeId) {
        return SqliteDBHelper.instance(context).read(Remider.class, SELECT + " AND RemiderId <= 0 AND RemiderTypeId = ?", "" + userId, "" + remiderTypeId);
    }

    /**
     * Server reminders changed offline (StatusUpdate 1).
     */
    public static List<Remider> getRemiderUpdateFormSqlite(Context context, int userId) {
        return SqliteDBHelper.instance(context).read(Remider.class, SELECT + " AND RemiderId > 0 AND StatusUpdate = 1", "" + userId);
    }

    /**
     * Server reminders of the type deleted offline.
     */
    public static List<Remider> getRemiderDeleteFormSqlite(Context context, int userId, int remiderTypeId) {
        return SqliteDBHelper.instance(context).read(Remider.class, "SELECT Data FROM Remider WHERE IsDelete = 1 AND UserId = ? AND RemiderId > 0 AND RemiderTypeId = ?", "" + userId, "" + remiderTypeId);
    }

    private static void delete(Context context, Remider remider) {
        try {
            SqliteDBHelper.instance(context).getWritableDatabase().delete("Remider", where(remider), whereArgs(remider));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String where(Remider remider) {
        return remider.getRemiderId() > 0 ? "RemiderId = ?" : "RemiderId <= 0 AND UserId = ? AND CrDateTime = ?";
    }

    private static String[] whereArgs(Remider remider) {
        if (remider.getRemiderId() > 0)
            return new String[]{"" + remider.getRemiderId()};
        return new String[]{"" + remider.getUserId(), remider.getCrDateTime()};
    }
}
