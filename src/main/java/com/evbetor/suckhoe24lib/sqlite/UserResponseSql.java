/*
 * Keeps the fetched family accounts in SQLite, one row per UserId, and reads them back as
 * UserResponse objects through SqliteDBHelper.read.
 */
package com.evbetor.suckhoe24lib.sqlite;

import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.UserResponse;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;

import java.util.List;

/**
 * The last list of family accounts fetched.
 */
public class UserResponseSql {

    /**
     * Replaces the stored accounts by these.
     */
    public static void saveToSqlite(Context context, List<UserResponse> users) {
        try {
            SqliteDBHelper db = SqliteDBHelper.instance(context);
            // All rows are deleted first, so accounts missing from the new list do not survive; if
            // anything throws later, the table keeps only the users written before the failure.
            db.getWritableDatabase().delete("UserResponse", null, null);
            for (UserResponse user : users)
                db.upsert("UserResponse", SqliteDBHelper.toValues(user, "UserId"), "UserId = ?", "" + user.getUserId());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static List<UserResponse> getAllUser(Context context) {
        return SqliteDBHelper.instance(context).read(UserResponse.class, "SELECT Data FROM UserResponse");
    }

    /**
     * Null when absent.
     */
    public static UserResponse getUser(Context context, int userId) {
        // If several rows share the id, only the first one read is returned.
        List<UserResponse> list = SqliteDBHelper.instance(context).read(UserResponse.class, "SELECT Data FROM UserResponse WHERE UserId = ?", "" + userId);
        return list.isEmpty() ? null : list.get(0);
    }
}
