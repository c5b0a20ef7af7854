/*
 * Stores and reads wallpaper download entries in the _manage table through DatabaseHelper. Each
 * method opens its own database handle, runs one statement or query, and closes the handle before
 * returning, so no connection is held between calls. Deletes, state updates and lookups are keyed
 * by the wallpaper id column, not by the autoincrement _id, and queryAll turns each row back into
 * a DownloadTask.
 */
package com.fendetra.waterripple.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendetra.waterripple.entity.DownloadTask;

import java.util.ArrayList;

/**
 * 任务数据库
 */
public class TaskDatabase {
    private DatabaseHelper helper;

    public TaskDatabase(Context context) {
        this.helper = new DatabaseHelper(context);
    }

    /**
     * 添加
     *
     * @param pId         id
     * @param name        name
     * @param image       图片
     * @param apk         安装包
     * @param packName    应用包名
     * @param versionCode 版本号
     * @param version     版本
     * @param type        类别
     * @param state       状态
     */
    public long insert(String pId, String name, String image, String apk, String packName, String versionCode, String version, String type, int state) {
        // Returns the new row's _id, or -1 when SQLite rejects the insert; a repeated pId is not
        // rejected, since that column has no unique constraint.
        long row;
        SQLiteDatabase database = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DatabaseHelper.P_ID, pId);
        values.put(DatabaseHelper.NAME, name);
        values.put(DatabaseHelper.IMAGE, image);
        values.put(DatabaseHelper.APK, apk);
        values.put(DatabaseHelper.PACK_NAME, packName);
        values.put(DatabaseHelper.VERSION_CODE, versionCode);
        values.put(DatabaseHelper.VERSION, version);
        values.put(DatabaseHelper.TYPE, type);
        values.put(DatabaseHelper.STATE, state);
        row = database.insert(DatabaseHelper.TABLE_MANAGE, null, values);
        database.close();
        return row;
    }

    /**
     * 删除
     *
     * @param p_id 壁纸id
     */
    public void delete(String p_id) {
        SQLiteDatabase database = helper.getWritableDatabase();
        StringBuffer stringBuffer = new StringBuffer();
        // Removes every row whose wallpaper id matches, so repeated inserts of the same id are all
        // deleted together.
        stringBuffer.append("delete ")
                .append("from ").append(DatabaseHelper.TABLE_MANAGE)
                .append(" where ").append(DatabaseHelper.P_ID).append("=?;");
        // A null id is bound as the text null through String.valueOf, so it matches only rows that
        // stored that text.
        database.execSQL(stringBuffer.toString(), new Object[]{String.valueOf(p_id)});
        database.close();
    }

    /**
     * 更新状态
     *
     * @param pId   壁纸id
     * @param state 状态
     */
    public void updateState(String pId, int state) {
        SQLiteDatabase database = helper.getReadableDatabase();
        StringBuffer stringBuffer = new StringBuffer();
        // The state is appended as a literal integer while the id is bound as a parameter; every
        // row with that id gets the same state.
        stringBuffer.append("update ")
                .append(DatabaseHelper.TABLE_MANAGE).append(" set ").append(DatabaseHelper.STATE).append("=").append(state)
                .append(" where ").append(DatabaseHelper.P_ID).append("=?;");
        database.execSQL(stringBuffer.toString(), new Object[]{String.valueOf(pId)});
        database.close();
    }

    /**
     * 查询数据库
     *
     * @param manageItems 数据
     */
    public void queryAll(ArrayList manageItems) {
        // Clears the caller's list first, so an empty table leaves it empty instead of keeping
        // earlier entries.
        manageItems.clear();
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "select * from _manage";
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            DownloadTask item = new DownloadTask();
            // Column-to-field mapping: name goes to description, the version code column to
            // preview, version to type and the type column to extra, so values written by insert
            // come back only under these setters.
            item.setId(cursor.getString(cursor.getColumnIndex(DatabaseHelper.P_ID)));
            item.setDescription(cursor.getString(cursor.getColumnIndex(DatabaseHelper.NAME)));
            item.setIconUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.IMAGE)));
            item.setDownloadUrl(cursor.getString(cursor.getColumnIndex(DatabaseHelper.APK)));
            item.setPackageName(cursor.getString(cursor.getColumnIndex(DatabaseHelper.PACK_NAME)));
            item.setPreview(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VERSION_CODE)));
            item.setType(cursor.getString(cursor.getColumnIndex(DatabaseHelper.VERSION)));
            item.setExtra(cursor.getString(cursor.getColumnIndex(DatabaseHelper.TYPE)));
            item.setState(cursor.getInt(cursor.getColumnIndex(DatabaseHelper.STATE)));
            manageItems.add(item);
        }
        cursor.close();
        database.close();
    }

    /**
     * 判断是否存在
     *
     * @param pId 壁纸id
     */
    public boolean exists(String pId) {
        boolean has = false;
        int result = 0;
        // Looks only at the first matching row and reads column 0, which is _id by the table's
        // column order.
        SQLiteDatabase database = helper.getWritableDatabase();
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("select * from ").append(DatabaseHelper.TABLE_MANAGE)
                .append(" where ").append(DatabaseHelper.P_ID)
                .append("=?;");
        Cursor cursor = database.rawQuery(stringBuffer.toString(), new String[]{String.valueOf(pId)});
        if (cursor.moveToNext()) {
            result = cursor.getInt(0);
        }
        cursor.close();
        database.close();
        // Because _id autoincrements from 1, any match gives a positive value; no match leaves
        // result at 0 and returns false.
        if (result > 0)
            has = true;
        return has;
    }
}
