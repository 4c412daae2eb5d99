/*
 * Keeps download records in an SQLite table, one bean per row, looked up by URL. The constructor
 * takes the shared helper and a writable database. If that database has been closed, each method
 * reopens it through a new AppSQLiteHelper built from the stored context. Each method then runs
 * its work in a transaction that it marks successful and ends. The two queries also check the
 * disk: a row whose saved path is no longer a regular file is deleted and left out of the result,
 * so reads can shrink the table.
 */
package org.dalrifen.lib_downfile.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dalrifen.lib_log.LogUtils;
import org.dalrifen.lib_downfile.bean.DownFileBean;
import org.dalrifen.lib_downfile.db.AppSQLiteHelper;
import org.dalrifen.lib_downfile.db.DownFileTable;
import org.dalrifen.lib_downfile.m.AppSQLiteManager;

public class DownFileDao {

    private SQLiteDatabase db;

    private AppSQLiteHelper helper;

    /**
     * Kept only to build a replacement helper when the database is found closed.
     */
    private Context context;

    public DownFileDao(Context context) {
        this.context = context;
        helper = AppSQLiteManager.getInstance().getHelper();
        db = helper.getWritableDatabase();
    }

    /**
     * 插入数据
     *
     * @param bean
     */
    public void insert(DownFileBean bean) {
        // Reopens first, because calls on a closed SQLiteDatabase throw.
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getWritableDatabase();
        }
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(DownFileTable.fileName, bean.fileName);
        cv.put(DownFileTable.filePath, bean.filePath);
        cv.put(DownFileTable.fileUrl, bean.fileUrl);
        cv.put(DownFileTable.fileTotalLength, bean.fileTotalLength);
        cv.put(DownFileTable.currentProgress, bean.currentProgress);
        // Adds a new row even when the URL is already stored; the logged value is the new row id,
        // or -1 if the insert failed.
        long val = db.insert(DownFileTable.table, null, cv);
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.LOG_V("[DownFileBean]->val = " + val);
    }

    /**
     * 查询所有数据
     *
     * @return
     */
    public List<DownFileBean> queryData() {
        List<DownFileBean> list = new ArrayList<>();
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getReadableDatabase();
        }
        db.beginTransaction();
        //参数1 : 表名
        //参数2 : 要想显示的列
        //参数3 : where子句
        //参数4 : where子句对应的条件值
        //参数5 : 分组方式
        //参数6 : having条件
        //参数7 : 排序方式
        Cursor cursor = db.query(DownFileTable.table, null, null, null, null, null, null);
        DownFileBean bean = null;
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                bean = new DownFileBean();
                bean.fileName = cursor.getString(cursor.getColumnIndex(DownFileTable.fileName));
                bean.filePath = cursor.getString(cursor.getColumnIndex(DownFileTable.filePath));
                bean.fileUrl = cursor.getString(cursor.getColumnIndex(DownFileTable.fileUrl));
                bean.currentProgress = cursor.getLong(cursor.getColumnIndex(DownFileTable.currentProgress));
                bean.fileTotalLength = cursor.getLong(cursor.getColumnIndex(DownFileTable.fileTotalLength));
                list.add(bean);
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the transaction has ended, so each deleteByFileUrl call opens its own.
        // Removing through the iterator keeps the loop valid while the list shrinks. For example,
        // three rows with the second file gone return two beans and leave two rows.
        if (list.size() > 0) {
            Iterator<DownFileBean> iterator = list.iterator();
            while (iterator.hasNext()) {
                DownFileBean item = iterator.next();
                //检查是否本地存在文件且同步
                if (item != null && !isHaveFile(item.filePath)) {
                    LogUtils.LOG_V("[isHaveFile]->" + isHaveFile(item.filePath));
                    deleteByFileUrl(item.fileUrl);
                    iterator.remove();
                }
            }
        }
        return list;
    }

    public DownFileBean queryByFileUrl(String fileUrl) {
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getReadableDatabase();
        }
        db.beginTransaction();
        //参数1 : 表名
        //参数2 : 要想显示的列
        //参数3 : where子句
        //参数4 : where子句对应的条件值
        //参数5 : 分组方式
        //参数6 : having条件
        //参数7 : 排序方式
        Cursor cursor = db.query(DownFileTable.table, null, DownFileTable.fileUrl + "=?", new String[]{String.valueOf(fileUrl)}, null, null, null);
        DownFileBean bean = null;
        if (cursor != null && cursor.getCount() > 0) {
            // When several rows share the URL, each pass replaces the bean, so the last row the
            // cursor returns wins.
            while (cursor.moveToNext()) {
                bean = new DownFileBean();
                bean.fileName = cursor.getString(cursor.getColumnIndex(DownFileTable.fileName));
                bean.filePath = cursor.getString(cursor.getColumnIndex(DownFileTable.filePath));
                bean.currentProgress = cursor.getLong(cursor.getColumnIndex(DownFileTable.currentProgress));
                bean.fileTotalLength = cursor.getLong(cursor.getColumnIndex(DownFileTable.fileTotalLength));
                bean.fileUrl = cursor.getString(cursor.getColumnIndex(DownFileTable.fileUrl));
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        //检查是否本地存在文件且同步
        if (bean != null && !isHaveFile(bean.filePath)) {
            LogUtils.LOG_V("[isHaveFile]->" + isHaveFile(bean.filePath));
            deleteByFileUrl(bean.fileUrl);
            bean = null;
        }
        return bean;
    }

    /***
     * 本地是否存在文件
     * @param filePath
     * @return
     */
    public boolean isHaveFile(String filePath) {
        // True only for an existing regular file; a directory at the path counts as missing.
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    /**
     * 是否已经下载
     *
     * @param fileUrl
     * @return
     */
    public boolean isHave(String fileUrl) {
        // Null or empty URLs return false without touching the database.
        if (TextUtils.isEmpty(fileUrl)) {
            return false;
        }
        // Goes through queryByFileUrl, so a check can delete a row whose file has vanished; true
        // means both the row and its file exist.
        DownFileBean bean = queryByFileUrl(fileUrl);
        if (bean != null) {
            return true;
        }
        return false;
    }

    /**
     * 根据url修改数据
     *
     * @param bean
     */
    public void update(DownFileBean bean) {
        // Rewrites every column of each row whose URL equals bean.fileUrl; if none match, nothing
        // is inserted, yet the bean is still logged as JSON.
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getReadableDatabase();
        }
        db.beginTransaction();
        ContentValues cv = new ContentValues();
        cv.put(DownFileTable.fileName, bean.fileName);
        cv.put(DownFileTable.filePath, bean.filePath);
        cv.put(DownFileTable.fileUrl, bean.fileUrl);
        cv.put(DownFileTable.fileTotalLength, bean.fileTotalLength);
        cv.put(DownFileTable.currentProgress, bean.currentProgress);
        db.update(DownFileTable.table, cv, DownFileTable.fileUrl + "=?", new String[]{String.valueOf(bean.fileUrl)});
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.LOG_V("[]->update = " + new Gson().toJson(bean));
    }

    /**
     * 根据url删除数据
     *
     * @param fileUrl
     */
    public void deleteByFileUrl(String fileUrl) {
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getReadableDatabase();
        }
        db.beginTransaction();
        //参数1 : 表名
        //参数2 : where子句  "?"号是占位符
        //参数3 : 占位符内容
        int deleteVal = db.delete(DownFileTable.table, DownFileTable.fileUrl + "=?", new String[]{fileUrl});
        db.setTransactionSuccessful();
        db.endTransaction();
        LogUtils.LOG_V("[]->deleteByFileUrl=" + deleteVal);
    }

    /**
     * 清空数据
     */
    public void clear() {
        if (!db.isOpen()) {
            helper = new AppSQLiteHelper(context);
            db = helper.getReadableDatabase();
        }
        db.beginTransaction();
        // Deletes all rows but keeps the table; AUTOINCREMENT ids keep rising from their old
        // maximum.
        db.execSQL("delete from " + DownFileTable.table);
        db.setTransactionSuccessful();
        db.endTransaction();
    }
}
