/*
 * Opens the app's SQLite database under a fixed file name and version. It creates the two tables
 * whose statements AppTableSQL builds, and rebuilds both on a version change.
 */
package org.welvelix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import org.welvelix.util.LogUtils;

/**
 * 创建数据库
 */
public class AppSQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs. That drops
     * and recreates both tables, so all stored rows are lost.
     */
    public static int version = 2;//升级数据库的版本号
    public static String DATABASE = "zhjdzs.db";//数据库的名称

    public AppSQLiteOpenHelper(Context context) {
        super(context, DATABASE, null, version);
    }

    /**
     * 创建数据库
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(AppTableSQL.UNI_SQL);
            db.execSQL(AppTableSQL.USE_APP_TIME_SQL);
            LogUtils.LOG_V("[AppSQLiteOpenHelper]->创建数据库 = "+  AppTableSQL.UNI_SQL);
        } catch (SQLiteException e) {
            e.printStackTrace();

        }
    }

    /**
     * 数据库升级
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }
        // The drops and the recreate run inside one transaction. No old rows are migrated.
        db.beginTransaction();
        db.execSQL("drop table if exists  " + AppTableSQL.UNI_TABLE_NAME);
        db.execSQL("drop table if exists  " + AppTableSQL.USE_APP_TIME_TABLE);
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Each call returns a new helper. Callers are responsible for closing it.
     */
    public static AppSQLiteOpenHelper init(Context context) {
        return new AppSQLiteOpenHelper(context);
    }
}
