/*
 * Checks StorageFileManager's storage root and album saving after the same setup the application
 * runs. From API 29 the root is in the app's external files directory. There, a bitmap or video is
 * inserted into MediaStore as pending, written through the output stream the resolver hands out,
 * then updated to not pending. Below API 29 the picture is written as a file under the external
 * storage root and inserted by its _data path. The fake content resolver records inserts, updates
 * and registered streams, so the tests read the ContentValues back. tearDown restores SDK_INT and
 * clears the singletons.
 */
package org.dalrifen.lib_storage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.welvelix.AppRun;
import org.welvelix.base.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class StorageFileManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowContentResolver resolver = shadowOf(app.getContentResolver());
    private SaveImageBean saved;
    /**
     * Streams whose close() has run, recorded by the stream helper.
     */
    private final Set<OutputStream> closed = new HashSet<>();

    @Before
    public void setUp() {
        // External storage reports mounted in every test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        AppRun.forgetStatics();
    }

    @Test
    public void pathsAndSavingToTheAlbum() throws Exception {
        StorageFileManager manager = initAsTheAppDoes();
        // From API 29 the expected root sits under the app's getExternalFilesDir(null).
        File root = new File(app.getExternalFilesDir(null), "jbh_wisdom_stores");
        assertEquals(root.getAbsolutePath(), manager.rootPath());
        assertTrue(root.isDirectory());
        assertEquals("jbh_wisdom_stores", manager.rootPathName());
        String img = manager.getImgPath();
        // getImgPath gives a share_<digits>.png under sharePicture that already exists as a file;
        // img is the failure message, so a bad path gets printed.
        assertTrue(img, img.matches(root + "/sharePicture/share_\\d+\\.png") && new File(img).isFile());

        // The fake resolver hands this stream out for .../1, the URI the first insert receives, so
        // the bitmap bytes land in picture.
        ByteArrayOutputStream picture = stream(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1");
        saveBitmap(manager);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1", saved.uri.toString());
        assertEquals("image/png", inserted(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        // The insert marks the entry pending (1) and the first update clears the flag (0) once the
        // bytes are written.
        assertEquals(1, (int) inserted(0).getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertEquals(0, (int) resolver.getUpdateStatements().get(0).getContentValues().getAsInteger(MediaStore.Images.Media.IS_PENDING));
        assertTrue(picture.size() > 0);
        // The stream was closed after writing.
        assertTrue(closed.contains(picture));
        assertTrue(inserted(0).getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("share_\\d+\\.png"));
        // sharePicture still holds only the file from getImgPath.
        assertEquals(1, new File(root, "sharePicture").list().length);

        File video = new File(app.getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // The second insert gets .../2, where the video bytes go.
        ByteArrayOutputStream movie = stream(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/2");
        manager.saveVideoToPhotoAlbum(video);
        assertEquals("clip.mp4", inserted(1).getAsString(MediaStore.Video.Media.DISPLAY_NAME));
        assertEquals(Environment.DIRECTORY_MOVIES, inserted(1).getAsString(MediaStore.Video.Media.RELATIVE_PATH));
        assertArrayEquals(new byte[]{1, 2, 3}, movie.toByteArray());
        assertEquals(0, (int) resolver.getUpdateStatements().get(1).getContentValues().getAsInteger(MediaStore.Video.Media.IS_PENDING));

        // A video file that does not exist makes no insert, so the count stays at 2.
        manager.saveVideoToPhotoAlbum(new File(app.getCacheDir(), "gone.mp4"));
        assertEquals(2, resolver.getInsertStatements().size());
    }

    @Test
    public void belowApi29ThePictureIsAFileUnderTheRoot() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 28);
        // the media store before API 29 takes a _data path, which Robolectric's (API 29+) fake refuses
        ShadowContentResolver.registerProviderInternal("media", null);
        StorageFileManager manager = initAsTheAppDoes();
        // Below API 29 the root sits under the shared external storage directory, not the app's
        // own directory.
        File root = new File(Environment.getExternalStorageDirectory(), "jbh_wisdom_stores");
        assertEquals(root.getAbsolutePath(), manager.rootPath());

        saveBitmap(manager);
        File picture = new File(saved.FilePath);
        // The picture is written to the image folder under the root.
        assertEquals(new File(root, "image"), picture.getParentFile());
        assertTrue(picture.length() > 0);
        // None of the process's open descriptors points at the picture, which shows that its file
        // stream was closed.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(picture.getCanonicalFile(), fd.getCanonicalFile());
        }
        // The insert carries the file's absolute path in the DATA column.
        assertEquals(picture.getAbsolutePath(), inserted(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/png", inserted(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The first broadcast carries the saved URI as its data.
        assertEquals(saved.uri, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getData());
    }

    private StorageFileManager initAsTheAppDoes() {
        // The same initialisation the application runs, which sets up the storage root.
        MyApplication.initDownFileManager(app);
        return StorageFileManager.newInstance();
    }

    private void saveBitmap(StorageFileManager manager) throws Exception {
        manager.saveBitmapToPhotoAlbum(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), new CallBack<SaveImageBean>() {
            public void success(SaveImageBean data) {
                saved = data;
            }

            public void error(int code, String error) {
                fail(error);
            }
        });
        // The success callback may arrive through the main looper, so the looper is idled before
        // saved is read.
        AppRun.idle(100);
    }

    private ContentValues inserted(int i) {
        return resolver.getInsertStatements().get(i).getContentValues();
    }

    /**
     * A stream whose close records itself in closed, keeping its bytes readable afterwards.
     */
    private ByteArrayOutputStream stream(String uri) {
        ByteArrayOutputStream out = new ByteArrayOutputStream() {
            @Override
            public void close() {
                closed.add(this);
            }
        };
        resolver.registerOutputStream(Uri.parse(uri), out);
        return out;
    }
}
