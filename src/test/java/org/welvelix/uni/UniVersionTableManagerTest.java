/*
 * Checks UniVersionTableManager's package table in a single test: insertOrUpdate keeps one row per
 * AppVersionCode, lookups return the stored bean, update locates its row by UniVersionCode, and
 * delete and clear remove rows. tearDown clears statics so the next test gets a fresh table.
 */
package org.welvelix.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.welvelix.AppRun;

import java.util.List;

/** The table of downloaded mini-program packages. */
@RunWith(RobolectricTestRunner.class)
public class UniVersionTableManagerTest {

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void storesOneRowPerAppVersionCodeAndUpdatesDeletesClears() {
        UniVersionTableManager table = UniVersionTableManager.newInstance();
        assertTrue(table.isEmpty());
        table.insertOrUpdate(row("StoreClerk", "1.0.2", 2, "/a/old.wgt"));
        // Same AppVersionCode as the row before, so this replaces it: the lookup gives 1.0.3 and
        // the table holds two rows, not three.
        table.insertOrUpdate(row("StoreClerk", "1.0.3", 3, "/a/new.wgt"));
        table.insertOrUpdate(row("StoreMall", "2.0.0", 7, "/b/mall.wgt"));

        UniFileInfoBean clerk = table.selectUniFileInfoByAppVersionCode("StoreClerk");
        assertEquals(3, clerk.UniVersionId);
        assertEquals("1.0.3", clerk.UniVersionCode);
        assertEquals("/a/new.wgt", clerk.UniWgtFilePath);
        // The zip path is the wgt path plus ".zip", as the row helper builds it.
        assertEquals("/a/new.wgt.zip", clerk.UniZipFilePath);
        List<UniFileInfoBean> all = table.getUniFileInfo();
        assertEquals(2, all.size());
        assertFalse(table.isEmpty());

        // update finds the row by UniVersionCode and stores every value of the bean
        UniFileInfoBean moved = row("StoreClerk2", "1.0.3", 4, "/c/moved.wgt");
        table.update(moved);
        assertNull(table.selectUniFileInfoByAppVersionCode("StoreClerk"));
        UniFileInfoBean updated = table.selectUniFileInfoByAppVersionCode("StoreClerk2");
        assertEquals(4, updated.UniVersionId);
        assertEquals("/c/moved.wgt", updated.UniWgtFilePath);
        assertEquals("url-4", updated.UniFileUrl);

        // Returns the number of rows removed, one here.
        assertEquals(1, table.deleteByAppVersionCode("StoreMall"));
        assertNull(table.selectUniFileInfoByAppVersionCode("StoreMall"));
        table.clear();
        assertTrue(table.isEmpty());
        assertTrue(table.getUniFileInfo().isEmpty());
    }

    /**
     * Builds a bean whose URL and zip path come from its other values, e.g. id 4 with
     * "/c/moved.wgt" gives "url-4" and "/c/moved.wgt.zip".
     */
    private static UniFileInfoBean row(String appVersionCode, String uniVersionCode, int uniVersionId, String wgt) {
        UniFileInfoBean bean = new UniFileInfoBean();
        bean.AppVersionCode = appVersionCode;
        bean.UniVersionCode = uniVersionCode;
        bean.UniVersionId = uniVersionId;
        bean.UniFileName = "店员助手";
        bean.UniFileUrl = "url-" + uniVersionId;
        bean.UniWgtFilePath = wgt;
        bean.UniZipFilePath = wgt + ".zip";
        return bean;
    }
}
