package org.welvelix.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import org.welvelix.api.ApiRequest;

public class BitmapUtil {

    /**
     * Downloads and decodes an image. The callback runs on the download thread; a failed download
     * or bytes that are not an image go to error.
     */
    public static void downImg(String url, final CallBack<Bitmap> callBack) {
        ApiRequest.GET_RequestToByte(url, new CallBack<byte[]>() {
            @Override
            public void success(byte[] bytes) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    callBack.error(-1, "图片解析失败");
                } else {
                    callBack.success(bitmap);
                }
            }

            @Override
            public void error(int code, String msg) {
                callBack.error(code, msg);
            }
        });
    }

    /**
     * Scales the bitmap down until its JPEG (quality 100) is at most maxSize KB, e.g. for a share
     * thumbnail. A bitmap already small enough is returned as it is.
     */
    public static Bitmap imageZoom0(Bitmap bitmap, double maxSize) {
        double size = jpegSize(bitmap) / 1024.0;
        while (size > maxSize && bitmap.getWidth() > 1 && bitmap.getHeight() > 1) {
            // The byte count follows the pixel count, so each side shrinks by the square root of
            // the ratio, with a margin.
            double scale = Math.sqrt(maxSize / size) * 0.9;
            int width = Math.max(1, (int) (bitmap.getWidth() * scale));
            int height = Math.max(1, (int) (bitmap.getHeight() * scale));
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            size = jpegSize(bitmap) / 1024.0;
        }
        return bitmap;
    }

    private static int jpegSize(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.size();
    }
}
