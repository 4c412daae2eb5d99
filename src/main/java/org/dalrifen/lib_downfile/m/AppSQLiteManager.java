/*
 * Lazily created singleton that holds the application context and one AppSQLiteHelper; init must
 * run before getHelper or getDownFileDao, and DownFileManager.init calls it.
 */
package org.dalrifen.lib_downfile.m;

import android.content.Context;

import org.dalrifen.lib_downfile.dao.DownFileDao;
import org.dalrifen.lib_downfile.db.AppSQLiteHelper;

public class AppSQLiteManager {


    private Context context;
    private static AppSQLiteManager manager;
    private AppSQLiteHelper helper;

    private AppSQLiteManager() {
    }

    public static AppSQLiteManager getInstance() {
        if (manager == null)
            synchronized (AppSQLiteManager.class) {
                if (manager == null) {
                    manager = new AppSQLiteManager();
                }
            }
        return manager;
    }


    public void init(Context context) {
        this.context = context;
        helper = new AppSQLiteHelper(context);
    }


    public AppSQLiteHelper getHelper() {
        return helper;
    }


    /**
     * Builds a new DownFileDao on every call from the stored context, so the context is null here
     * when init has not run.
     */
    public DownFileDao getDownFileDao() {
        return new DownFileDao(context);
    }
}
