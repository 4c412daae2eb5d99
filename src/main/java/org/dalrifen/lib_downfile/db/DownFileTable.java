/*
 * Names the download table and its columns once, so the CREATE statement and the DAO's reads and
 * writes use the same strings.
 */
package org.dalrifen.lib_downfile.db;

public class DownFileTable {
    public static final String table = "downFileTable";
    public static final String fileName = "fileName";
    public static final String filePath = "filePath";
    public static final String fileUrl = "fileUrl";
    public static final String fileTotalLength = "fileTotalLength";
    public static final String currentProgress = "currentProgress";
    /**
     * SQLite fills _id, and it is never copied into a bean; fileUrl has no unique constraint, so
     * rows with the same URL can coexist.
     */
    public static final String sql = "create table " +
            DownFileTable.table + " (" +
            "_id integer PRIMARY KEY AUTOINCREMENT," +
            DownFileTable.fileName + " varchar," +
            DownFileTable.filePath + " varchar," +
            DownFileTable.fileUrl + " varchar," +
            DownFileTable.fileTotalLength + " integer," +
            DownFileTable.currentProgress + " integer" +
            ")";
}
