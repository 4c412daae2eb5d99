/*
 * Defines table and column names for two SQLite tables and builds their CREATE statements once, in
 * a static initializer. One table holds app and Uni version codes, a version id, a file name, a
 * URL and two file paths. The other holds start and end time strings.
 */
package org.welvelix.db;

/**
 * UNI表 SQL
 */
public class AppTableSQL {
    /**
     * These names are not final, but UNI_SQL is built from them once at class load. Changing them
     * later does not change the SQL already built.
     */
    public static String UNI_TABLE_NAME = "uni_table_name";//表名
    public static String UNI_SQL;
    public static String UniVersionId = "UniVersionId";
    public static String UniFileName = "UniFileName";
    public static String UniFileUrl = "UniFileUrl";
    public static String UniZipFilePath = "UniZipFilePath";
    public static String UniWgtFilePath = "UniWgtFilePath";
    public static String AppVersionCode = "AppVersionCode";
    public static String UniVersionCode = "UniVersionCode";

    /**
     * 使用时长表
     */
    public static final String USE_APP_TIME_TABLE = "user_app_time_table";
    /**
     * ReportingTimeDao repeats these two column names as its own constants, and also hard-codes
     * the table name. Both sides must stay identical.
     */
    public static final String CURRENT_START_TIME = "current_start_time";
    public static final String LAST_END_TIME = "last_end_time";
    public static String USE_APP_TIME_SQL;

    static {
        // _id autoincrements. UniVersionId is an integer column, and every other column is
        // varchar.
        UNI_SQL = "create table " + AppTableSQL.UNI_TABLE_NAME + " (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                AppTableSQL.AppVersionCode + " varchar," +
                AppTableSQL.UniVersionCode + " varchar," +
                AppTableSQL.UniVersionId + " Integer," +
                AppTableSQL.UniFileName + " varchar," +
                AppTableSQL.UniFileUrl + " varchar," +
                AppTableSQL.UniZipFilePath + " varchar," +
                AppTableSQL.UniWgtFilePath + " varchar)";
        // Times are stored as text, in whatever string form the caller supplies.
        USE_APP_TIME_SQL = "create table " + AppTableSQL.USE_APP_TIME_TABLE + " (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                AppTableSQL.CURRENT_START_TIME + " varchar," +
                AppTableSQL.LAST_END_TIME + " varchar)";
    }
}
