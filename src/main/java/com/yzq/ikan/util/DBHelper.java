/*
 * Keeps the list of pushed messages in memory as JSON objects and uses a single SQLite table only
 * to carry them between runs. The first getInstance call opens the database, loads every row
 * ordered by l and then deletes all rows, so while the app runs mData is the only copy. add, both
 * delete methods and clear edit that list and report the new count to an optional
 * MessageContainer. closeDatabase writes back only the messages from the past week and closes the
 * database; any message it does not write is gone on the next start.
 */
package com.yzq.ikan.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yzq.ikan.fragment.MessageDialogFragment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据库操作类
 *
 */
public class DBHelper extends SQLiteOpenHelper {

    private static DBHelper mInstance = null;
    private SQLiteDatabase db;
    private static final String DB_NAME = "record.db";
    private final String createSQL = "create table if not exists message(id text primary key, title text, ticker text, content text, t text, i text, time text, l bigint)";
    private final String dropSQL = "drop table if exists message";
    private List<JSONObject> mData;
    private MessageDialogFragment.MessageContainer mMessageContainer;

    private DBHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {

        super(context, name, cursorFactory, version);

        openDatabase();

    }

    public static synchronized DBHelper getInstance(Context context) {

        if (mInstance == null) {
            // Version 3 is passed to SQLiteOpenHelper; an older stored version runs onUpgrade,
            // which drops the table along with its messages.
            mInstance = new DBHelper(context, DB_NAME, null, 3);
        }
        return mInstance;
    }

    private void openDatabase() {

        // Creates the file and calls onCreate on first use, so the table exists before the select
        // below runs.
        db = getWritableDatabase();

        String sql = "select title, content, t, i, time, id, ticker, l from message order by l";
        Cursor cursor = query(sql);

        mData = new ArrayList<JSONObject>();

        // On an empty table, moveToFirst leaves the cursor after the last row, so the loop never
        // runs and mData stays empty.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String titleString = cursor.getString(0);
            String contentString = cursor.getString(1);
            String typeString = cursor.getString(2);
            String iString = cursor.getString(3);
            String timeString = cursor.getString(4);
            String idString = cursor.getString(5);
            String tickerString = cursor.getString(6);
            long l = cursor.getLong(7);

            try {
                JSONObject jsonObject = new JSONObject();
                // A SQL NULL column comes back as null, and put with a null value drops the key,
                // so getString in closeDatabase later throws and that message is not saved again.
                jsonObject.put("title", titleString);
                jsonObject.put("content", contentString);
                jsonObject.put("t", typeString);
                jsonObject.put("i", iString);
                jsonObject.put("time", timeString);
                jsonObject.put("id", idString);
                jsonObject.put("ticker", tickerString);
                jsonObject.put("l", l);
                mData.add(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();

        }
        cursor.close();

        // Rows are removed right after loading, so the same messages are not inserted twice when
        // closeDatabase writes the list back.
        sql = "delete from message";
        db.execSQL(sql);

    }

    public void closeDatabase() {

        if (db == null || !db.isOpen()) {
            db = getWritableDatabase();
        }

        int length = mData.size();
        Date date = new Date();
        // Worked value: 60*60*24*7*1000 = 604,800,000 ms, which fits in int arithmetic before
        // widening to long; l must be in epoch milliseconds for the comparison below to work.
        long oneWeek = 60 * 60 * 24 * 7 * 1000;
        long oneWeekAgo = date.getTime() - oneWeek;

        for (int i = 0; i < length; i ++) {

            try {

                JSONObject jsonObject = mData.get(i);
                String id = jsonObject.getString("id");
                String title = jsonObject.getString("title");
                String content = jsonObject.getString("content");
                String type = jsonObject.getString("t");
                String index = jsonObject.getString("i");
                String time = jsonObject.getString("time");
                String ticker = jsonObject.getString("ticker");
                long l = jsonObject.getLong("l");

                // 只保存一周内的消息
                if (l > oneWeekAgo) {

                    try {
                        String sql = "insert into message" +
                                "(" +
                                "id, " +
                                "title, " +
                                "ticker, " +
                                "content, " +
                                "t, " +
                                "i, " +
                                "time, " +
                                "l"
                                + ")" +
                                " values(?, ?, ?, ?, ?, ?, ?, ?)";
                        db.execSQL(sql, new Object[]{id, title, ticker, content, type, index, time, l});
                    } catch (SQLiteConstraintException e) {

                        e.printStackTrace();

                    }


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        db.close();

    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        sqLiteDatabase.execSQL(createSQL);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i2) {

        sqLiteDatabase.execSQL(dropSQL);
        sqLiteDatabase.execSQL(createSQL);

    }

    public Cursor query(String sql) {

        return db.rawQuery(sql, null);

    }

    public void add(JSONObject jsonObject) {

        // Appended at the end with no id check; to survive closeDatabase, the object needs id,
        // title, content, t, i, time, ticker and l.
        mData.add(jsonObject);

        if (mMessageContainer != null) {
            mMessageContainer.setMessageNum(getCount());
        }

    }

    /**
     * Returns the live list itself, so changes made through it skip the MessageContainer count
     * update.
     */
    public List<JSONObject> get() {
        return mData;
    }

    public int getCount() {
        return mData.size();
    }

    public void delete(String id) {

        // Walks backwards so that removing an entry does not shift the next one to be checked;
        // every case-insensitive match is removed, and entries without an id are skipped.
        for (int i = mData.size() - 1; i >= 0; i --) {
            try {
                if (mData.get(i).getString("id").equalsIgnoreCase(id)) {
                    mData.remove(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mMessageContainer != null) {
            mMessageContainer.setMessageNum(getCount());
        }

    }

    public void delete(int i) {

        // The index must be in 0..getCount()-1, or ArrayList throws IndexOutOfBoundsException.
        mData.remove(i);

        if (mMessageContainer != null) {
            mMessageContainer.setMessageNum(getCount());
        }

    }

    public void clear() {

        mData.clear();

        if (mMessageContainer != null) {
            mMessageContainer.setMessageNum(getCount());
        }

    }

    public void setMessageContainer(MessageDialogFragment.MessageContainer messageContainer) {
        this.mMessageContainer = messageContainer;
    }

}
