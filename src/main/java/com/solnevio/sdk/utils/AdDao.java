/*
 * Keeps pop-up ads in the ad table of the app-private pj_sdk.db, stamping each row with the moment
 * it was stored. add writes a row, queryExist counts rows with an id, query reads them back oldest
 * first, and delOutData drops rows stored before local midnight, all through the one handle the
 * constructor opens.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevio.sdk.bean.AdPopBean;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 弹窗广告的本地存储，只保留当天存入的广告
 */
public class AdDao {
    private SQLiteDatabase mDb;

    public AdDao(Context context) {
        mDb = context.openOrCreateDatabase("pj_sdk.db", Context.MODE_PRIVATE, null);
        mDb.execSQL("CREATE TABLE IF NOT EXISTS ad (id TEXT, title TEXT, url TEXT, titleIcon TEXT, addTime INTEGER)");
    }

    /**
     * Returns how many rows carry the id; 0 means unseen, and more than 1 is possible since add
     * never checks for an existing id.
     */
    public int queryExist(String id) {
        Cursor cursor = mDb.rawQuery("SELECT id FROM ad WHERE id = ?", new String[]{id});
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public void add(AdPopBean bean) {
        // The epoch milliseconds stored here are what delOutData compares and query orders by.
        mDb.execSQL("INSERT INTO ad (id, title, url, titleIcon, addTime) VALUES (?, ?, ?, ?, ?)",
                new Object[]{bean.id, bean.getTitle(), bean.getUrl(), bean.getTitleIcon(), System.currentTimeMillis()});
    }

    /**
     * 删除今天之前存入的广告
     */
    public void delOutData() {
        // Clearing the time fields gives local midnight, e.g. an ad added at 23:59 yesterday falls
        // below it and is deleted, one added at 00:01 today stays.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        mDb.execSQL("DELETE FROM ad WHERE addTime < ?", new Object[]{today.getTimeInMillis()});
    }

    public ArrayList<AdPopBean> query() {
        ArrayList<AdPopBean> beans = new ArrayList<>();
        Cursor cursor = mDb.rawQuery("SELECT id, title, url, titleIcon FROM ad ORDER BY addTime", null);
        while (cursor.moveToNext()) {
            AdPopBean bean = new AdPopBean();
            bean.setId(cursor.getString(0));
            bean.setTitle(cursor.getString(1));
            bean.setUrl(cursor.getString(2));
            bean.setTitleIcon(cursor.getString(3));
            beans.add(bean);
        }
        cursor.close();
        return beans;
    }
}
