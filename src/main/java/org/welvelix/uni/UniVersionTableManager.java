/*
 * Stores one SQLite row per AppVersionCode (the channel key UniManager passes in) describing a
 * downloaded uni package: version code and id, file name, URL, zip path and wgt path. A shared
 * instance owns one open helper and one database handle. insert, select, isEmpty and clear close
 * the handle when they finish, so each method either reopens it when it is closed or fetches a
 * fresh one from the helper. insertOrUpdate keeps a single row per code by deleting earlier rows
 * before inserting.
 */
package org.welvelix.uni;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.welvelix.base.MyApplication;
import org.welvelix.db.AppSQLiteOpenHelper;
import org.welvelix.db.AppTableSQL;

public class UniVersionTableManager {

    /**
     * Created on the first newInstance call. The constructor is public, so other instances with
     * their own handles can also exist.
     */
    public static UniVersionTableManager manager;
    private AppSQLiteOpenHelper helper;
    private SQLiteDatabase db;


    public static UniVersionTableManager newInstance() {
        if (manager == null) {
            manager = new UniVersionTableManager();
        }
        return manager;
    }

    /**
     * Needs MyApplication.getContext() to be ready already. It opens a writable database straight
     * away.
     */
    public UniVersionTableManager() {
        helper = new AppSQLiteOpenHelper(MyApplication.getContext());
        db = helper.getWritableDatabase();
    }

    /**
     * Example: a row for code "A" exists, so isHave returns true, every "A" row is deleted and the
     * new row is inserted, leaving one row for "A". isHave closes the handle, which is why the
     * delete fetches its own handle.
     */
    public void insertOrUpdate(UniFileInfoBean uniFileInfoBean) {
        //1、2、判断是否存在
        if (isHave(uniFileInfoBean.AppVersionCode)) {
            //直接删除数据替换成一条新的
            //删除
            newInstance().deleteByAppVersionCode(uniFileInfoBean.AppVersionCode);
        }
        //3、新增一条数据
        insert(uniFileInfoBean);
    }


    /**
     * 判断是否存在
     */
    public boolean isHave(String appVersionCode) {
        // A null result means no row matched, or the table holds no rows for this code.
        if (selectUniFileInfoByAppVersionCode(appVersionCode) != null) {
            return true;
        } else
            return false;

    }


    /**
     * 插入数据
     *
     * @param uniFileInfoBean
     * @return
     */
    public long insert(UniFileInfoBean uniFileInfoBean) {
        // Stays at -1 when the locked exception is caught. SQLiteDatabase.insert also returns -1
        // on its own errors.
        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put(AppTableSQL.AppVersionCode, uniFileInfoBean.AppVersionCode);
            values.put(AppTableSQL.UniVersionCode, uniFileInfoBean.UniVersionCode);
            values.put(AppTableSQL.UniVersionId, uniFileInfoBean.UniVersionId);
            values.put(AppTableSQL.UniFileName, uniFileInfoBean.UniFileName);
            values.put(AppTableSQL.UniFileUrl, uniFileInfoBean.UniFileUrl);
            values.put(AppTableSQL.UniZipFilePath, uniFileInfoBean.UniZipFilePath);
            values.put(AppTableSQL.UniWgtFilePath, uniFileInfoBean.UniWgtFilePath);

            // An earlier call may have closed the handle, so it is reopened before use.
            if (!db.isOpen()) {
                db = helper.getWritableDatabase();
            }
            db.beginTransaction();
            rowId = db.insert(AppTableSQL.UNI_TABLE_NAME, null, values);
            db.setTransactionSuccessful();
            UniManager.showLog("[UniVersionTableManager]->insert 数据成功");

        } catch (SQLiteDatabaseLockedException e) {
            e.printStackTrace();
        } finally {
            // If an exception skipped setTransactionSuccessful, ending the transaction rolls the
            // insert back. The handle is then closed whatever the outcome.
            db.endTransaction();
            //4.关闭数据库
            db.close();
        }

        return rowId;
    }


    /**
     * 按AppVersionCode获取UniFileInfo 返回到指定的JavaBean类中
     *
     * @return
     */
    public UniFileInfoBean selectUniFileInfoByAppVersionCode(
            String AppVersionCode) {
        if (!db.isOpen()) {
            db = helper.getWritableDatabase();
        }
        // The transaction only wraps a read, so committing it changes nothing.
        db.beginTransaction();
        Cursor cursor = db.query(AppTableSQL.UNI_TABLE_NAME, null, AppTableSQL.AppVersionCode + "=?", new String[]{AppVersionCode}, null, null, null);
        UniFileInfoBean uniFileInfoBean = null;
        if (null != cursor && cursor.getCount() > 0) {
            // Each matching row overwrites the bean, so with several matches the last row read is
            // returned.
            while (cursor.moveToNext()) {

                uniFileInfoBean = new UniFileInfoBean();
                uniFileInfoBean.AppVersionCode = cursor.getString(cursor.getColumnIndex(AppTableSQL.AppVersionCode));
                uniFileInfoBean.UniFileName = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniFileName));
                uniFileInfoBean.UniVersionCode = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniVersionCode));
                uniFileInfoBean.UniVersionId = cursor.getInt(cursor.getColumnIndex(AppTableSQL.UniVersionId));
                uniFileInfoBean.UniFileUrl = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniFileUrl));
                uniFileInfoBean.UniZipFilePath = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniZipFilePath));
                uniFileInfoBean.UniWgtFilePath = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniWgtFilePath));
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // The handle is closed before returning, so the next call has to reopen it.
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();

        if (uniFileInfoBean != null)
            UniManager.showLog("select = " + new Gson().toJson(uniFileInfoBean));
        return uniFileInfoBean;
    }

    /**
     * 获取所有UniFileInfo 返回到指定的JavaBean类中
     *
     * @return
     */
    public List<UniFileInfoBean> getUniFileInfo() {
        List<UniFileInfoBean> allList = new ArrayList<>();
        // Always fetches a fresh writable handle and leaves it open. Only the cursor is closed.
        db = helper.getWritableDatabase();
        Cursor cursor = db
                .query(AppTableSQL.UNI_TABLE_NAME,
                        null, null, null, null, null, null);
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                UniFileInfoBean uniFileInfoBean = new UniFileInfoBean();
                uniFileInfoBean.AppVersionCode = cursor.getString(cursor.getColumnIndex(AppTableSQL.AppVersionCode));
                uniFileInfoBean.UniFileName = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniFileName));
                uniFileInfoBean.UniVersionCode = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniVersionCode));
                uniFileInfoBean.UniVersionId = cursor.getInt(cursor.getColumnIndex(AppTableSQL.UniVersionId));
                uniFileInfoBean.UniFileUrl = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniFileUrl));
                uniFileInfoBean.UniZipFilePath = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniZipFilePath));
                uniFileInfoBean.UniWgtFilePath = cursor.getString(cursor.getColumnIndex(AppTableSQL.UniWgtFilePath));
                allList.add(uniFileInfoBean);
            }
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        UniManager.showLog("allList = " + new Gson().toJson(allList));
        return allList;
    }


    // 删除多条数据
    public int deleteByAppVersionCode(String AppVersionCode) {
        int delete = -1;
        try {
            // On Android this normally returns the same writable database, so the delete works.
            db = helper.getReadableDatabase();
            // Returns the number of rows removed, or -1 if an exception was caught. The handle is
            // left open.
            delete = db.delete(AppTableSQL.UNI_TABLE_NAME, AppTableSQL.AppVersionCode + "=?", new String[]{AppVersionCode});
        } catch (Exception e) {
            e.printStackTrace();
        }
        UniManager.showLog("[UniVersionTableManager]->deleteByAppVersionCode = " + AppVersionCode);
        return delete;

    }

    //判断表是否为空
    public Boolean isEmpty() {
        // Also stays false when the query throws, so a failed query reports the table as
        // non-empty.
        boolean isEmpty = false;
        try {
            if (!db.isOpen()) {
                db = helper.getReadableDatabase();
            }
            db.beginTransaction();
            Cursor cursor = db
                    .query(AppTableSQL.UNI_TABLE_NAME,
                            null, null, null, null, null, null);
            if (cursor.getCount() == 0) {
                isEmpty = true;
            }

            db.setTransactionSuccessful();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }

        return isEmpty;
    }

    /**
     * 更新数据
     */
    public void update(UniFileInfoBean uniFileInfoBean) {
        // A null bean is ignored without touching the database.
        if (uniFileInfoBean == null) {
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(AppTableSQL.AppVersionCode, uniFileInfoBean.AppVersionCode);
            values.put(AppTableSQL.UniVersionCode, uniFileInfoBean.UniVersionCode);
            values.put(AppTableSQL.UniVersionId, uniFileInfoBean.UniVersionId);
            values.put(AppTableSQL.UniFileName, uniFileInfoBean.UniFileName);
            values.put(AppTableSQL.UniFileUrl, uniFileInfoBean.UniFileUrl);
            values.put(AppTableSQL.UniZipFilePath, uniFileInfoBean.UniZipFilePath);
            values.put(AppTableSQL.UniWgtFilePath, uniFileInfoBean.UniWgtFilePath);
            db = helper.getReadableDatabase();
            // Rows are matched on UniVersionCode, not AppVersionCode. Every row with that version
            // code is overwritten, including its AppVersionCode column.
            db.update(AppTableSQL.UNI_TABLE_NAME, values, AppTableSQL.UniVersionCode + "=?", new String[]{uniFileInfoBean.UniVersionCode});
            UniManager.showLog("[UniVersionTableManager]->update 数据成功 " + new Gson().toJson(uniFileInfoBean));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 清除全部数据
     */
    public void clear() {
        try {
            if (!db.isOpen()) {
                db = helper.getReadableDatabase();
            }
            db.beginTransaction();
            // Removes every row but keeps the table. It runs inside a transaction, so a failure
            // commits nothing.
            String sql = "DELETE  FROM  " + AppTableSQL.UNI_TABLE_NAME;
            db.execSQL(sql);
            db.setTransactionSuccessful();
            UniManager.showLog("[UniVersionTableManager]->clear 数据成功");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

}
