/*
 * Records in the notice table of pj_sdk.db which notices were stored for a user, with add writing
 * a row and query counting rows that match all four columns.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 每个用户的消息提醒记录
 */
public class NoticeDao {
    private SQLiteDatabase mDb;

    public NoticeDao(Context context) {
        mDb = context.openOrCreateDatabase("pj_sdk.db", Context.MODE_PRIVATE, null);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS notice (userName TEXT, noticeId TEXT, navId TEXT, time TEXT)");
    }

    /**
     * Takes navId before id, unlike add, so each method's own argument order must be followed.
     */
    public int query(String userName, String navId, String id, String time) {
        Cursor cursor = mDb.rawQuery("SELECT noticeId FROM notice WHERE userName = ? AND navId = ? AND noticeId = ? AND time = ?",
                new String[]{userName, navId, id, time});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts even when an identical row exists, and query then counts it twice.
     */
    public void add(String userName, String id, String navId, String time) {
        mDb.execSQL("INSERT INTO notice (userName, noticeId, navId, time) VALUES (?, ?, ?, ?)",
                new Object[]{userName, id, navId, time});
    }
}
