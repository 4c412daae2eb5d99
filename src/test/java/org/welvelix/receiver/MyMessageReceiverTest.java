/*
 * Delivers push notifications through PushDelivery to the app's receiver and checks what follows.
 * Ring pushes carry a RingType in ActJson; ShadowMediaPlayer records each player as it is created,
 * so played lists the raw sound ids in order. The ring tests pin which types map to which sound
 * and that the order sound is limited by wall-clock time. Opened pushes with CategoryType 3 either
 * reopen the message page through MyUniActivity or send an event to the running mini program,
 * depending on Build.MANUFACTURER. Each of those tests sets that value and tearDown restores it.
 */
package org.welvelix.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.alibaba.sdk.android.push.PushDelivery;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.welvelix.AppRun;
import org.welvelix.R;
import org.welvelix.activity.MyUniActivity;
import org.welvelix.base.MyApplication;
import org.welvelix.uni.UniFileInfoBean;
import org.welvelix.uni.UniManager;
import org.welvelix.uni.UniVersionTableManager;
import org.welvelix.util.Util;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;

/** Pushes reaching the manifest's MyMessageReceiver. */
@RunWith(RobolectricTestRunner.class)
public class MyMessageReceiverTest {

    /**
     * ActJson holds a JSON string inside JSON, hence the double escaping; the receiver has to
     * parse twice to reach CategoryType.
     */
    private static final String OPENED = "{\"ActJson\":\"{\\\"CategoryType\\\":3}\"}";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is created, before any test overrides it, so tearDown can put the
     * real value back.
     */
    private final String manufacturer = Build.MANUFACTURER;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        AppRun.host(true);
        MyApplication.init();
        // every sound lasts 500 ms of app time
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Each created player's shadow is kept, so creation order is the order played reports.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
        AppRun.forgetStatics();
    }

    private void ring(int type) {
        // Idling the main looper runs the receiver's posted work before the caller looks at the
        // players.
        PushDelivery.deliverNotification(app, "新订单", "您有新的订单", Collections.singletonMap("ActJson", "{\"RingType\":" + type + "}"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Integer> played() {
        List<Integer> ids = new ArrayList<>();
        for (ShadowMediaPlayer p : players) ids.add(p.getSourceResId());
        return ids;
    }

    private IUniMP openMessages() {
        // Opens the message mini program from the asset wgt so opened pushes have a running
        // instance to act on.
        UniManager.getInstance().openWgt2(Util.getAssetsCacheFile(app, "__UNI__D7824BE.wgt"), "__UNI__D7824BE", "pages/index/index");
        return DCUniMPSDK.getInstance().getRunningUniMP();
    }

    @Test
    public void ringTypesPlayTheirSounds() throws Exception {
        ring(6);
        // 600 ms of app time outlasts the 500 ms sound before the next ring.
        AppRun.idle(600);
        ring(7);
        AppRun.idle(600);
        ring(8);
        AppRun.idle(600);
        // Types 6, 7 and 8 each create one player; type 5 and a push with no extras create none.
        ring(5);
        PushDelivery.deliverNotification(app, "通知", "", Collections.emptyMap());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(R.raw.order, R.raw.order_jscl, R.raw.order_jsfk), played());
    }

    @Test
    public void orderSoundPlaysAtMostOnceInThreeSeconds() throws Exception {
        // the throttle reads the wall clock
        long before = System.currentTimeMillis();
        ring(6);
        AppRun.idle(600);
        // A second type 6 within 3 s plays nothing, yet type 7 right after still plays, so the
        // limit covers the order sound alone.
        ring(6);
        ring(7);
        assertEquals(List.of(R.raw.order, R.raw.order_jscl), played());
        AppRun.idle(600);
        // Keeps ringing type 6 until a third player appears; that needs more than 3 s of
        // wall-clock time, as the next check confirms.
        AppRun.waitFor(() -> {
            ring(6);
            return players.size() == 3;
        }, 10000);
        assertTrue(System.currentTimeMillis() - before > 3000);
        assertEquals(R.raw.order, (int) played().get(2));
    }

    @Test
    public void openedOnHuaweiReopensTheMessagePageThroughMyUniActivity() throws Exception {
        // Build.MANUFACTURER is a final static, so it is set through reflection.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
        UniFileInfoBean row = new UniFileInfoBean();
        row.AppVersionCode = "StoreClerk";
        row.UniWgtFilePath = Util.getAssetsCacheFile(app, "__UNI__D7824BE.wgt").getPath();
        // The version table gets a row whose wgt path is the same asset copy openMessages uses.
        UniVersionTableManager.newInstance().insertOrUpdate(row);
        openMessages();

        PushDelivery.deliverNotificationOpened(app, "新消息", "", OPENED);
        shadowOf(Looper.getMainLooper()).idle();
        // On this path the running mini program is closed, and the page is reopened by starting
        // MyUniActivity.
        assertNull(DCUniMPSDK.getInstance().getRunningUniMP());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MyUniActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<MyUniActivity> activity = Robolectric.buildActivity(MyUniActivity.class, started).setup();
        IUniMP running = DCUniMPSDK.getInstance().getRunningUniMP();
        assertEquals("__UNI__D7824BE", running.getAppid());
        // CategoryType 3 from the push becomes the category query parameter of the message page
        // url.
        assertEquals("pages/mine/message/index?category=3", running.getCurrentPageUrl());
        // Within 2.1 s of app time MyUniActivity finishes itself.
        AppRun.idle(2100);
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void openedElsewhereSendsTheMessagePageToTheOpenMiniProgram() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        IUniMP open = openMessages();
        PushDelivery.deliverNotificationOpened(app, "新消息", "", OPENED);
        shadowOf(Looper.getMainLooper()).idle();
        // Here the same instance keeps running and gets a uniapp_toPages event whose data carries
        // the path and the category separately; no activity is started.
        assertEquals(open, DCUniMPSDK.getInstance().getRunningUniMP());
        assertEquals("uniapp_toPages", DCUniMPSDK.getInstance().getLastEventToUniMP());
        JSONObject data = (JSONObject) DCUniMPSDK.getInstance().getLastEventToUniMPData();
        assertEquals("pages/mine/message/index", data.getString("path"));
        assertEquals(3, data.getJSONObject("data").getInt("category"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
