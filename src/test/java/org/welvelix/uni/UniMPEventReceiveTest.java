/*
 * Sends events to the host through DCUniMPSDK.sendEventToHost as mini program __UNI__D7824BE and
 * checks the app's replies and side effects. send collects each callback reply in a list; some
 * replies arrive later, so tests poll it with AppRun.waitFor. The events cover sign parameters,
 * opening a WeChat mini program, and sharing links and pictures to WeChat with a default image as
 * fallback. They also cover push account binding, permission states and the app version.
 * StubServers serves files and counts requests, and WeChat is installed on demand through the
 * package manager shadow.
 */
package org.welvelix.uni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.TextView;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.dalrifen.lib_api.base.BaseRequest;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowToast;
import org.welvelix.AppRun;
import org.welvelix.base.MyApplication;
import org.welvelix.util.DZTokenManager;
import org.welvelix.util.SharedPreferencesUtil;
import org.welvelix.util.WXShare;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.unimp.DCUniMPJSCallback;
import stubserver.StubServers;

/** Events a mini-program sends to the app through the engine. */
@RunWith(RobolectricTestRunner.class)
public class UniMPEventReceiveTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServers servers;

    @Before
    public void setUp() throws Exception {
        servers = StubServers.start();
        servers.pointAppHere();
        AppRun.host(true);
        MyApplication.init();
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        AppRun.forgetStatics();
    }

    /**
     * The list is returned at once and filled whenever the callback runs, which for some events is
     * after send returns.
     */
    private List<Object> send(String event, Object data) {
        List<Object> replies = new ArrayList<>();
        DCUniMPSDK.getInstance().sendEventToHost("__UNI__D7824BE", event, data, new DCUniMPJSCallback() {
            @Override
            public void invoke(Object reply) {
                replies.add(reply);
            }
        });
        return replies;
    }

    /**
     * A toast built with a custom view holds its text in that TextView, not in the shadow's text,
     * so both forms are read.
     */
    private static String toast() {
        if (ShadowToast.getLatestToast() == null) return null;
        return ShadowToast.getLatestToast().getView() instanceof TextView
                ? ((TextView) ShadowToast.getLatestToast().getView()).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    private void installWeChat() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
    }

    /** The share request the OpenSDK hands to WeChat's activity. */
    private SendMessageToWX.Req shared() throws InterruptedException {
        Intent[] started = new Intent[1];
        // The share starts after an image download, so the started activity is polled for; the
        // array carries the intent out of the lambda.
        AppRun.waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        assertEquals("com.tencent.mm", started[0].getComponent().getPackageName());
        // Rebuilds the request from the intent extras to check what WeChat would receive.
        return new SendMessageToWX.Req(started[0].getExtras());
    }

    @Test
    public void signParametersCarryTheNtpTimeAndTheSign() throws Exception {
        long before = System.currentTimeMillis();
        List<Object> replies = send("uniapp_getsigncommonparm", null);
        AppRun.waitFor(() -> !replies.isEmpty(), 10000);
        JSONObject reply = (JSONObject) replies.get(0);
        String token = reply.getString("Token");
        long time = reply.getLong("Time");
        assertEquals(BaseRequest.AppId, reply.getString("AppId"));
        // Time comes from the ntp request counted on the server and must be within a minute of the
        // local clock.
        assertTrue(Math.abs(time - before) < 60000);
        assertEquals(1, servers.requests("ntp"));
        // The sign is the MD5 of Token, AppId, Time and AppSecret joined as name=value with no
        // separators and uppercased; %032x writes 32 lowercase hex digits and keeps the leading
        // zeros BigInteger would drop.
        String plain = ("Token=" + token + "AppId=" + BaseRequest.AppId + "Time=" + time + "AppSecret=" + BaseRequest.AppSecret).toUpperCase();
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"))));
        assertEquals(md5, reply.getString("Sign"));
    }

    @Test
    public void signParametersCarryTheSavedToken() throws Exception {
        // A token saved under DZTokenManager.TOKEN is what the reply carries.
        SharedPreferencesUtil.saveString(DZTokenManager.TOKEN, "t-42");
        List<Object> replies = send("uniapp_getsigncommonparm", null);
        AppRun.waitFor(() -> !replies.isEmpty(), 10000);
        assertEquals("t-42", ((JSONObject) replies.get(0)).getString("Token"));
    }

    @Test
    public void openWeChatMiniProgram() throws Exception {
        // the OpenSDK hands the mini program to WeChat as the selection args of a query to WeChat's provider
        String[][] args = new String[1][];
        // The cursor registered for this uri records the query's selection args and returns no
        // rows.
        shadowOf(app.getContentResolver()).setCursor(Uri.parse("content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram"), new BaseCursor() {
            @Override
            public void setQuery(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                args[0] = selectionArgs;
            }

            @Override
            public void close() {
            }
        });
        String data = "{\"userName\":\"gh_123\",\"path\":\"pages/index?id=7\"}";
        send("uniapp_jsAppOpenXchx", data);
        AppRun.idle(100);
        // Without the WeChat package the app only toasts and never queries the provider.
        assertEquals("请安装微信app!!", toast());
        assertNull(args[0]);

        installWeChat();
        send("uniapp_jsAppOpenXchx", data);
        // The first four args are the app id, the user name, the path and the release type, in
        // that order.
        assertEquals(Arrays.asList(WXShare.APP_ID, "gh_123", "pages/index?id=7", "" + WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE),
                Arrays.asList(args[0]).subList(0, 4));
    }

    @Test
    public void shareWebLinkToChat() throws Exception {
        installWeChat();
        send("uniapp_shareWeChatAppMessage", "{\"title\":\"T\",\"link\":\"https://shop.example/p/1\",\"desc\":\"D1\",\"shareType\":1,\"imgUrl\":\""
                + servers.fileUrl("share.png") + "\"}");
        SendMessageToWX.Req req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("https://shop.example/p/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("T", req.message.title);
        assertEquals("D1", req.message.description);
        // The corner pixel is compared within 12 per channel because JPEG compression shifts
        // colours.
        assertNear(0xc8283c, corner(req.message.thumbData)); // share.png, JPEG-compressed
        // The share description is also copied to the clipboard.
        assertEquals("D1", clipboard());
    }

    @Test
    public void sharePictureToTimelineWithTheDefaultImageWhenTheDownloadFails() throws Exception {
        installWeChat();
        // the album's first row; its bytes are kept here (Robolectric's own streams for it fail to close)
        Uri saved = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        ByteArrayOutputStream album = new ByteArrayOutputStream();
        shadowOf(app.getContentResolver()).registerOutputStream(saved, album);
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(saved, () -> new ByteArrayInputStream(album.toByteArray()));

        // Binding port 0 and closing the socket leaves a port with nothing listening, so the image
        // download fails.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        send("uniapp_shareWeChatTimeline", "{\"title\":\"T\",\"desc\":\"D2\",\"shareType\":0,\"imgUrl\":\"http://127.0.0.1:" + closedPort + "/share.png\"}");
        SendMessageToWX.Req req = shared();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        byte[] picture = ((WXImageObject) req.message.mediaObject).imageData;
        // The shared image is exactly the bytes saved to the album, and its corner colour matches
        // the default image, so the default was saved and then shared.
        assertTrue(Arrays.equals(album.toByteArray(), picture));
        assertEquals(0xff9800, corner(picture));
        assertEquals("D2", clipboard());
    }

    @Test
    public void shareWithTheDefaultImageWhenTheImageBreaksOff() throws Exception {
        installWeChat();
        try (ServerSocket server = new ServerSocket(0)) {
            // The thread reads request headers up to the blank line, then claims 5000 bytes, sends
            // only 3 and closes, so the body breaks off.
            new Thread(() -> {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while (!in.readLine().isEmpty()) ;
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 5000\r\n\r\nPNG".getBytes());
                } catch (Exception ignored) {
                }
            }).start();
            send("uniapp_shareWeChatAppMessage", "{\"title\":\"T\",\"desc\":\"D\",\"link\":\"https://shop.example/p/1\",\"shareType\":1,\"imgUrl\":\"http://127.0.0.1:"
                    + server.getLocalPort() + "/share.png\"}");
            // A cut-off image falls back to the same default image as a failed connection.
            assertNear(0xff9800, corner(shared().message.thumbData));
        }
    }

    @Test
    public void emptyShareDataToasts() throws Exception {
        installWeChat();
        // An empty data string only toasts and starts no share.
        send("uniapp_shareWeChatAppMessage", "");
        AppRun.idle(100);
        assertEquals("暂无分享！", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void loginBindsThePushAccountAndLogoutUnbindsIt() throws Exception {
        // Login binds customerClerkId as the push account and logout unbinds it; a login without
        // that key binds nothing.
        send("uniapp_jsInformAppLogin", "{\"customerClerkId\":\"c-42\"}");
        assertEquals("c-42", PushServiceFactory.getCloudPushService().getBoundAccount());
        send("uniapp_jsInformAppLogout", null);
        assertNull(PushServiceFactory.getCloudPushService().getBoundAccount());
        send("uniapp_jsInformAppLogin", "{\"clerk\":\"c-43\"}");
        assertNull(PushServiceFactory.getCloudPushService().getBoundAccount());
    }

    @Test
    public void authorizeSettingRepliesPermissionStates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Only known keys get an entry: camera is granted, the album is not, and other is dropped,
        // leaving two fields; this reply is a JSON string, not a JSONObject.
        List<Object> replies = send("uniapp_getAppAuthorizeSetting", Arrays.asList("cameraAuthorized", "albumAuthorized", "other"));
        JSONObject reply = new JSONObject((String) replies.get(0));
        assertEquals("authorized", reply.getString("cameraAuthorized"));
        assertEquals("denied", reply.getString("albumAuthorized"));
        assertEquals(2, reply.length());
        // An empty key list gives an empty object.
        assertEquals("{}", send("uniapp_getAppAuthorizeSetting", Collections.emptyList()).get(0));
    }

    @Test
    public void appVersionsRepliesTheVersionName() throws Exception {
        // The version name comes wrapped with statusCode 200.
        JSONObject reply = (JSONObject) send("uniapp_getAppVersions", null).get(0);
        assertEquals(200, reply.getInt("statusCode"));
        assertEquals("1.1.7", reply.getString("data"));
    }

    private String clipboard() {
        return ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    /**
     * Compares the blue, green and red bytes in turn, each allowed to differ by less than 12; the
     * hex of actual is the failure message.
     */
    private static void assertNear(int rgb, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(actual), Math.abs((rgb >> shift & 255) - (actual >> shift & 255)) < 12);
        }
    }

    /**
     * Masks off alpha so only the RGB bytes are compared.
     */
    private static int corner(byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        return bitmap.getPixel(0, 0) & 0xffffff;
    }
}
