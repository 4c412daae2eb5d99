/*
 * Shows an explanation dialog at the top of the screen and asks for write-external-storage
 * permission through a permission library. Instances come from the lazily created singleton in
 * newInstance. Dialogs that are still showing are tracked in a static list, and each one removes
 * itself when dismissed. The caller's callback runs when the permission is already granted, or
 * when the library's onNoNeedCheckPermission fires, which is the only listener method overridden
 * here.
 */
package org.welvelix.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;

import com.galravo.permissionlibrary.PermissionManager;
import com.galravo.permissionlibrary.i.CheckPermissionListener;
import com.galravo.permissionlibrary.i.PermissionRequestCode;

import java.util.LinkedList;

import org.welvelix.R;
import org.welvelix.dialog.TextPromptDialog;

/**
 * Description : 权限申请
 */

public class RequestPermissionExplainUtil {

    /**
     * Created on first call to newInstance and reused after that, so messageTextSize is shared by
     * every caller.
     */
    static RequestPermissionExplainUtil requestPermissionExplainUtil;
    /**
     * Static, so it spans all uses; it holds only dialogs that have not yet been dismissed.
     */
    private static LinkedList<TextPromptDialog> dialogs = new LinkedList<>();
    private int messageTextSize = 14;
    private RequestPermissionExplainUtil() {
    }

    public static RequestPermissionExplainUtil newInstance() {
        if (requestPermissionExplainUtil == null) {
            synchronized (ObservableManager.class) {
                if (requestPermissionExplainUtil == null) {
                    requestPermissionExplainUtil = new RequestPermissionExplainUtil();
                }
            }
        }
        return requestPermissionExplainUtil;
    }

    /**
     * If the permission is already held, the callback runs at once on the calling thread and
     * neither the dialog nor the request happens.
     */
    public void cunPermission(final Activity activity, String title, String msg, final ExplainCallback callback) {
        if (isHavePermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (null != callback)
                callback.onResult();
            return;
        }
        // The dialog is shown first, then the request is made, so the explanation is on screen
        // while the permission is being asked for.
        TextPromptDialog dialog = new TextPromptDialog(activity);
        dialogs.add(dialog);
        // Removing on dismiss keeps the static list from holding dialogs, and their activity,
        // after they close.
        dialog.setOnDismissListener(d -> dialogs.remove(dialog));
        dialog.windowGravity(Gravity.TOP, ScreenUtil.getScreenWidth(activity))
                .setMessageTextSize(messageTextSize)
                .setMessage(msg)
                .setButtonOkBg(R.drawable.gray_kuang_radiu_25)
                .setButtonCancelBg(R.drawable.red_radius_25)
                .setCancelBtnColor(Color.WHITE)
                .setOkWeight(1.0F)
                .setCancelWeight(1.0F)
                .setSize(ScreenUtil.dp2Px(60), ScreenUtil.dp2Px(30), ScreenUtil.dp2Px(10))
                .show();
        PermissionManager
                .newInstance()
                .checkPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new CheckPermissionListener() {
                    @Override
                    public void onNoNeedCheckPermission() {
                        if (null != callback)
                            callback.onResult();
                    }
                });
    }

    /**
     * Below API 23 (M) there are no runtime permissions, so it returns true without checking.
     */
    public static boolean isHavePermission(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public interface ExplainCallback {
        void onResult();
    }
}
