/*
 * Checks that FileDeviceID.DeviceID hands out one UUID string, writes it to
 * Android/wisdom_config/Config.txt, and gives the same id when asked again. The file lives under
 * external storage when the card is mounted, and under the app's cache dir when it is removed.
 * AppRun.forgetStatics runs after each test so neither test starts with the other's remembered id.
 */
package org.welvelix.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Environment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.welvelix.AppRun;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FileDeviceIDTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        AppRun.forgetStatics();
    }

    @Test
    public void oneIdKeptInAFileOnTheSdCard() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String id = FileDeviceID.DeviceID(app);

        // Parsing the id as a UUID and printing it back must give the same text, so the id is in
        // canonical UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        File file = new File(Environment.getExternalStorageDirectory(), "Android/wisdom_config/Config.txt");
        assertEquals(id, Files.readString(file.toPath()));
        // The second call must come back with the stored id, not a new one.
        assertEquals(id, FileDeviceID.DeviceID(app));
    }

    @Test
    public void withoutSdCardTheIdIsKeptInTheCacheDir() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        String id = FileDeviceID.DeviceID(app);

        File file = new File(app.getCacheDir(), "Android/wisdom_config/Config.txt");
        assertEquals(id, Files.readString(file.toPath()));
        // With no card the same path is used, only rooted at getCacheDir instead.
        assertEquals(id, FileDeviceID.DeviceID(app));
    }
}
