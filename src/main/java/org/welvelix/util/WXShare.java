package org.welvelix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 微信分享. Shares through WeChat's OpenSDK; when WeChat is absent the request is refused and only logged.
 */
public class WXShare {

    // 微信开放平台 AppID
    public static String APP_ID = "WX_APP_ID_PLACEHOLDER";

    static IWXAPI getApi(Context context) {
        // checkSignature false: the installed WeChat is not checked against its signing certificate
        IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID, false);
        api.registerApp(APP_ID);
        return api;
    }

    /**
     * 分享网页
     *
     * @param bitmap    缩略图
     * @param shareType 1 会话，其他 朋友圈
     */
    public static void shareWebUrl(Context context, String title, String desc, String url, Bitmap bitmap, int shareType) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;
        if (bitmap != null) {
            msg.thumbData = bitmapToBytes(bitmap);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = shareType == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean sent = getApi(context).sendReq(req);
        LogUtils.LOG_V("[WXShare]-> shareWebUrl sent=" + sent + ", url=" + url);
    }

    /**
     * 分享图片
     *
     * @param isSession true 会话，false 朋友圈
     * @param uri       图片
     */
    public static void sharePictureToWX(Context context, String desc, boolean isSession, Uri uri) {
        byte[] imageData;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            imageData = out.toByteArray();
        } catch (Exception e) {
            LogUtils.LOG_V("[WXShare]-> sharePictureToWX read failed: " + e);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(imageData));
        msg.description = desc;
        // 缩略图
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        if (bitmap != null) {
            int height = Math.max(1, 150 * bitmap.getHeight() / bitmap.getWidth());
            msg.thumbData = bitmapToBytes(Bitmap.createScaledBitmap(bitmap, 150, height, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isSession ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        boolean sent = getApi(context).sendReq(req);
        LogUtils.LOG_V("[WXShare]-> sharePictureToWX sent=" + sent + ", uri=" + uri);
    }

    private static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }
}
