package com.galravo.permissionlibrary;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.galravo.permissionlibrary.i.CheckPermissionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 权限检查与申请
 */
public class PermissionManager {

    private PermissionManager() {
    }

    public static PermissionManager newInstance() {
        return new PermissionManager();
    }

    public void checkPermission(Activity activity, String permission, int requestCode, CheckPermissionListener listener) {
        checkPermission(activity, Collections.singletonList(permission), requestCode, listener);
    }

    /**
     * 已全部授权（或 Android 6.0 以下）时回调 onNoNeedCheckPermission，
     * 否则向系统申请未授权的权限，结果在 Activity 的 onRequestPermissionsResult 中处理
     */
    public void checkPermission(Activity activity, List<String> permissions, int requestCode, CheckPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                listener.onNoNeedCheckPermission();
            }
        } else {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }
}
