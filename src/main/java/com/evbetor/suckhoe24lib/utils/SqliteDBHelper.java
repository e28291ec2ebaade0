package com.evbetor.suckhoe24lib.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's database. Each table keeps the object as JSON in Data, plus the fields that
 * queries select on in their own columns.
 */
public class SqliteDBHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "suckhoe24.db";
    private static final int DB_VERSION = 1;
    private static SqliteDBHelper mInstance;
    private Context mContext;

    private SqliteDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /**
     * The helper of the application the context belongs to.
     */
    public static synchronized SqliteDBHelper instance(Context context) {
        Context app = context.getApplicationContext();
        if (mInstance == null || mInstance.mContext != app)
            mInstance = new SqliteDBHelper(app);
        return mInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Holter (Id INTEGER PRIMARY KEY AUTOINCREMENT, ClientId TEXT, HolterId INTEGER, PatientUserId INTEGER, HolterStatusId INTEGER, StartTimeInt INTEGER, StatusSync INTEGER, Data TEXT)");
        db.execSQL("CREATE TABLE MeasurementResult (Id INTEGER PRIMARY KEY AUTOINCREMENT, MeasurementResultId INTEGER, UserPatientId INTEGER, MeasureTime TEXT, MeasureTimeInt INTEGER, HolterId INTEGER, HolterClientId TEXT, Data TEXT)");
        db.execSQL("CREATE TABLE Remider (Id INTEGER PRIMARY KEY AUTOINCREMENT, RemiderId INTEGER, UserId INTEGER, CrDateTime TEXT, RemiderTypeId INTEGER, StatusId INTEGER, StatusUpdate INTEGER, IsDelete INTEGER DEFAULT 0, Data TEXT)");
        db.execSQL("CREATE TABLE ReminderNotify (Id INTEGER PRIMARY KEY AUTOINCREMENT, RemiderId INTEGER, Data TEXT)");
        db.execSQL("CREATE TABLE MyDoctorPatient (UserId INTEGER PRIMARY KEY, Data TEXT)");
        db.execSQL("CREATE TABLE PatientHomeData (UserId INTEGER PRIMARY KEY, Data TEXT)");
        db.execSQL("CREATE TABLE SKDictionaries (Id INTEGER PRIMARY KEY, UpdateTimeInt INTEGER, Data TEXT)");
        db.execSQL("CREATE TABLE UserResponse (UserId INTEGER PRIMARY KEY, Data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The rows of a query, each as the strings of its columns.
     */
    public List<String[]> query(String sql, String... args) {
        List<String[]> rows = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++)
                    row[i] = cursor.getString(i);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * The JSON in the first column of each row, read as objects of the type; an empty list when
     * the query fails.
     */
    public <T> List<T> read(Class<T> type, String sql, String... args) {
        List<T> list = new ArrayList<>();
        try {
            for (String[] row : query(sql, args))
                list.add(new Gson().fromJson(row[0], type));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Updates the rows the where clause selects, or inserts one when there is none. Returns the
     * number of rows updated or the new row id: above 0 on success.
     */
    public long upsert(String table, ContentValues values, String where, String... args) {
        SQLiteDatabase db = getWritableDatabase();
        int updated = db.update(table, values, where, args);
        return (updated > 0) ? updated : db.insert(table, null, values);
    }

    /**
     * The object as JSON under Data, and the named fields of that JSON under their own names.
     */
    public static ContentValues toValues(Object obj, String... columns) {
        JsonObject json = new Gson().toJsonTree(obj).getAsJsonObject();
        ContentValues values = new ContentValues();
        values.put("Data", json.toString());
        for (String column : columns) {
            JsonElement e = json.get(column);
            values.put(column, (e == null || e.isJsonNull()) ? "" : e.getAsString());
        }
        return values;
    }

    /**
     * A "dd/MM/yyyy HH:mm:ss" time as the number yyyyMMddHHmmss, which sorts like the time; 0
     * when it does not parse.
     */
    public static long timeInt(String dateTime) {
        String digits = DateTimeUtility.convertDateTimeFormat(dateTime, "dd/MM/yyyy HH:mm:ss", "yyyyMMddHHmmss");
        return (digits.length() == 0) ? 0 : Long.parseLong(digits);
    }
}
