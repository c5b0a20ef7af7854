/*
 * Creates and versions the local SQLite file that holds one table of wallpaper entries, and
 * publishes the table and column names as constants so TaskDatabase can build its SQL from them.
 * Android calls onCreate the first time the file is opened and onUpgrade when DB_VERSION is raised
 * above the stored version.
 */
package com.fendetra.waterripple.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库辅助类
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    // 数据库名
    public static final String WALLPAPER_DB = "wallpaper.db";
    // 数据库版本
    private static final int DB_VERSION = 1;
    // 数据表
    public static final String TABLE_MANAGE = "_manage";
    // id
    public static final String ID = "_id";
    // 壁纸id
    public static final String P_ID = "_p_id";
    // 图片
    public static final String IMAGE = "_image";
    // 安装包
    public static final String APK = "_apk";
    // 壁纸名
    public static final String NAME = "_name";
    // 应用package
    public static final String PACK_NAME = "_pack_name";
    // 版本号
    public static final String VERSION_CODE = "_version_code";
    // 版本名
    public static final String VERSION = "_version";
    // 类别
    public static final String TYPE = "_type";
    // 状态
    public static final String STATE = "_state";

    /**
     * Opens no file here; the database is created lazily on the first getReadableDatabase or
     * getWritableDatabase call, with the default cursor factory (null).
     */
    public DatabaseHelper(Context context) {
        super(context, WALLPAPER_DB, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        StringBuffer stringBuffer = new StringBuffer();
        // Every column but _id and _state is text, so version codes are stored as strings; _id
        // autoincrements from 1, which TaskDatabase.exists relies on.
        stringBuffer.append("CREATE TABLE ").append(TABLE_MANAGE).append("(")
                .append(ID).append(" integer primary key autoincrement,")
                .append(P_ID).append(" text,")
                .append(IMAGE).append(" text,")
                .append(APK).append(" text,")
                .append(NAME).append(" text,")
                .append(PACK_NAME).append(" text,")
                .append(VERSION_CODE).append(" text,")
                .append(VERSION).append(" text,")
                .append(TYPE).append(" text,")
                .append(STATE).append(" integer")
                .append(");");
        db.execSQL(stringBuffer.toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards all stored rows and recreates the table empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MANAGE);
        onCreate(db);
    }
}
