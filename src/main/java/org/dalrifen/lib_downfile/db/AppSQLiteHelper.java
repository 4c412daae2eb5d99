/*
 * Creates and versions the SQLite file that holds download records, building its single table from
 * DownFileTable's statement.
 */
package org.dalrifen.lib_downfile.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.dalrifen.lib_log.LogUtils;

public class AppSQLiteHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "appDb.db";

    /**
     * Raising this number makes the framework call onUpgrade on existing installs.
     */
    private static final int DB_VERSION = 2;


    public AppSQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        LogUtils.LOG_V("[AppSQLiteHelper]-> 创建数据库");

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
            // A SQLException here is printed and swallowed, so opening the database still goes on.
            try {
                db.execSQL(DownFileTable.sql);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        LogUtils.LOG_V("[AppSQLiteHelper]-> onCreate 创建数据表");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == oldVersion) {
            return;
        }
        // Drop and recreate share one transaction, so both roll back together if one fails; every
        // stored record is lost on any version change.
        db.beginTransaction();
        dropTable(db);
        onCreate(db);
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.LOG_V("[AppSQLiteHelper]-> onUpgrade 更新数据表");
    }

    /**
     * 删除数据表
     * @param db
     */
    private void dropTable(SQLiteDatabase db){
        db.execSQL("drop table if exists " + DownFileTable.table);
    }
}
