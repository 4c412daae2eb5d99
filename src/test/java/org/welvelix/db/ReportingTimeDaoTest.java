/*
 * Checks how ReportingTimeDao keeps app session times. readTime stores a start time in shared
 * preferences and saveLastEndTime stores an end time. The next readTime moves the finished pair
 * into user_app_time_table and begins a new session with no end. The rows are read both with raw
 * SQL and through query, and delete must return the number of rows it removed.
 */
package org.welvelix.db;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.welvelix.AppRun;
import org.welvelix.util.SharedPreferencesUtil;

@RunWith(RobolectricTestRunner.class)
public class ReportingTimeDaoTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void aFinishedSessionIsStoredWhenTheNextOneStarts() {
        ReportingTimeDao.readTime();
        String start = SharedPreferencesUtil.readString(ReportingTimeDao.CURRENT_START_TIME);
        ReportingTimeDao.saveLastEndTime();
        String end = SharedPreferencesUtil.readString(ReportingTimeDao.LAST_END_TIME);
        // Times are text of the form yyyy-MM-dd HH:mm:ss, so string order is time order; an end in
        // the same second as the start still passes.
        assertTrue(start.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(end.compareTo(start) >= 0);

        ReportingTimeDao.readTime();

        SQLiteDatabase db = new AppSQLiteOpenHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // Ordering by _id descending puts the newest insert, the session just closed, in the first
        // row.
        try (Cursor c = db.rawQuery("select current_start_time, last_end_time from user_app_time_table order by _id desc", null)) {
            assertTrue(c.moveToFirst());
            assertEquals(start, c.getString(0));
            assertEquals(end, c.getString(1));
        }
        // the new session has its start and no end yet
        assertNotNull(SharedPreferencesUtil.readString(ReportingTimeDao.CURRENT_START_TIME));
        assertNull(SharedPreferencesUtil.readString(ReportingTimeDao.LAST_END_TIME));

        ReportingTimeDao dao = new ReportingTimeDao();
        // query is called again for each use here, so each call reads the table afresh; its last
        // entry must carry the closed session's start.
        assertEquals(start, dao.query().get(dao.query().size() - 1).StartDate);
        // The count delete returns must equal the rows query saw just before.
        assertEquals(dao.query().size(), dao.delete());
        assertTrue(dao.query().isEmpty());
    }
}
