/*
 * Records app usage sessions as rows of start and end time strings. Each timestamp is first kept
 * in shared preferences and later copied into the usage table. saveLastEndTime stamps the end.
 * readTime inserts the pending pair, logs all stored rows as JSON, closes its helper, clears the
 * preferences and stamps a new start. Every instance opens its own helper and writable database
 * when constructed, and each instance method reopens the database if it has been closed.
 */
package org.welvelix.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.welvelix.base.MyApplication;
import org.welvelix.util.RunningModelsBean;
import org.welvelix.util.SharedPreferencesUtil;

public class ReportingTimeDao {
    /**
     * These are preference keys. The first two also match the column names that query reads.
     */
    public static final String CURRENT_START_TIME = "current_start_time";
    public static final String LAST_END_TIME = "last_end_time";
    /**
     * Within this class it is only zeroed by reset.
     */
    public static final String CURRENT_REFRESH_ACTIVITY_TIME = "current_refresh_activity_time";
    private SQLiteDatabase db;
    private AppSQLiteOpenHelper helper;

    {
        helper = new AppSQLiteOpenHelper(MyApplication.getContext());
        db = helper.getWritableDatabase();
    }

    public static void saveLastEndTime() {
        // Overwrites any earlier end stamp, so only the last call before readTime counts.
        SharedPreferencesUtil.saveString(LAST_END_TIME, getTime());
    }

    /**
     * 获取当前时间
     */
    private static String getTime() {
        // Second precision in the device's default time zone. A new formatter is built on each
        // call.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }

    /**
     * 重置数据
     */
    private static void reset() {
        SharedPreferencesUtil.saveString(CURRENT_START_TIME, null);
        SharedPreferencesUtil.saveString(LAST_END_TIME, null);
        SharedPreferencesUtil.saveLong(CURRENT_REFRESH_ACTIVITY_TIME, 0L);
    }

    public static void readTime() {
        String currentStartTime = SharedPreferencesUtil.readString(CURRENT_START_TIME);
        String lastEndTime = SharedPreferencesUtil.readString(LAST_END_TIME);
        ReportingTimeDao dao = new ReportingTimeDao();
        // The pair is inserted without checks, whatever the preferences currently hold.
        dao.insert(currentStartTime, lastEndTime);
        Gson gson = new Gson();
        // Logs every stored row, not only the one just inserted, since query reads the whole
        // table.
        Log.v("[showUseTime]->", "time = " + gson.toJson(dao.query()));
        // Closing the helper closes this dao's database. The dao is not used after this.
        dao.helper.close();
        // Reset must run before the new start stamp; reversed, it would wipe the stamp just
        // written.
        reset();
        SharedPreferencesUtil.saveString(CURRENT_START_TIME, getTime());
    }

    /**
     * 保存时间
     * <p>
     * current_start_time 开始时间
     * last_end_time 结束时间
     */
    public long insert(String current_start_time, String last_end_time) {
        // Reopens through the helper if an earlier close shut the connection.
        if (!db.isOpen()) {
            db = helper.getWritableDatabase();
        }

        ContentValues values = new ContentValues();
        values.put("current_start_time", current_start_time);
        values.put("last_end_time", last_end_time);

        //开启事务
        db.beginTransaction();

        // Returns the new row id, or -1 if the insert fails.
        long id = db.insert("user_app_time_table", null, values);

        // 设置事务标志为成功，当结束事务时就会提交事务
        db.setTransactionSuccessful();
        db.endTransaction();
        return id;
    }

    /**
     * 查询数据
     */
    public List<RunningModelsBean> query() {
        List<RunningModelsBean> modelsBeanList = new ArrayList<>();
        if (!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        db.beginTransaction();
        // Reads all columns of every row, with no filter and no ordering.
        Cursor cursor = db.query("user_app_time_table", null, null, null, null, null, null, null);
        // An empty table yields an empty list, never null.
        if (null != cursor && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                do {
                    RunningModelsBean modelsBean = new RunningModelsBean();
                    modelsBean.StartDate = cursor.getString(cursor.getColumnIndex(CURRENT_START_TIME));
                    modelsBean.EndDate = cursor.getString(cursor.getColumnIndex(LAST_END_TIME));
                    modelsBeanList.add(modelsBean);
                } while (cursor.moveToNext());
            }
        }
        if (null != cursor) cursor.close();
        db.setTransactionSuccessful();
        db.endTransaction();

        return modelsBeanList;
    }

    /**
     * 删除全部数据
     */
    public long delete() {
        try {
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            // A null where clause deletes every row. The method returns the number removed, or -1
            // when SQLite throws.
            long count = db.delete("user_app_time_table", null, null);
            db.setTransactionSuccessful();
            db.endTransaction();
            return count;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1L;
        }
    }
}
