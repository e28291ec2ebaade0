/*
 * Caches the server dictionaries in SQLite as Gson JSON, together with a numeric write time.
 * saveToSqlite writes the row keyed by ID_COMMON. getDictionariesSql reads that row back, and
 * getDictionaries parses the JSON again on each call, returning a separate object each time.
 */
package com.evbetor.suckhoe24lib.sqlite;

import android.content.ContentValues;
import android.content.Context;

import com.evbetor.suckhoe24lib.objects.apiobjects.Dictionaries;
import com.evbetor.suckhoe24lib.utils.DateTimeUtility;
import com.evbetor.suckhoe24lib.utils.SqliteDBHelper;
import com.google.gson.Gson;

/**
 * The cached dictionaries: one row (ID_COMMON) with the time it was stored, as the number
 * yyyyMMddHHmmss.
 */
public class SKDictionariesSql {
    public static final int ID_COMMON = 1;
    /**
     * Age, as a difference of yyyyMMddHHmmss numbers, below which the cache is fresh: one day.
     */
    public static final long TIME_MIN_UPDATE = 1000000;
    private int Id;
    private long UpdateTimeInt;
    private String Data = "";

    public int getId() {
        return Id;
    }

    public long getUpdateTimeInt() {
        return UpdateTimeInt;
    }

    public Dictionaries getDictionaries() {
        return new Gson().fromJson(Data, Dictionaries.class);
    }

    public static void saveToSqlite(Context context, Dictionaries dictionaries) {
        try {
            ContentValues values = new ContentValues();
            values.put("Id", ID_COMMON);
            // The 14-digit stamp fits in a long; one ending in 05120000 and one a day later ending
            // in 06120000 differ by 1000000, the TIME_MIN_UPDATE step.
            values.put("UpdateTimeInt", Long.parseLong(DateTimeUtility.getCurrentDateTimeString("yyyyMMddHHmmss")));
            values.put("Data", new Gson().toJson(dictionaries));
            // Id is ID_COMMON both in the values and in the where clause, so each save aims at the
            // same single row.
            SqliteDBHelper.instance(context).upsert("SKDictionaries", values, "Id = ?", "" + ID_COMMON);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Null when nothing is cached.
     */
    public static SKDictionariesSql getDictionariesSql(Context context) {
        try {
            // Columns arrive as strings in SELECT order, and the first row is returned at once; a
            // parse failure is caught, so the method ends in null just as for an empty table.
            for (String[] row : SqliteDBHelper.instance(context).query("SELECT Id, UpdateTimeInt, Data FROM SKDictionaries WHERE Id = ?", "" + ID_COMMON)) {
                SKDictionariesSql cached = new SKDictionariesSql();
                cached.Id = Integer.parseInt(row[0]);
                cached.UpdateTimeInt = Long.parseLong(row[1]);
                cached.Data = row[2];
                return cached;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
