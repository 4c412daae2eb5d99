/*
 * Turns the outcome of a runtime permission request into on-screen prompts. The constructor takes
 * the request code, the permission names and the grant results, and handles them at once. Each
 * granted entry calls the onAgreePermission hook. The first denied entry opens one dialog built on
 * the shared builder. If the system will no longer show a rationale, that dialog offers to open
 * the app's settings page; otherwise it offers to request the same permissions again through
 * PermissionManager. Message text and the permissions asked for again depend only on the request
 * code.
 */
package com.galravo.permissionlibrary.base;

import android.Manifest;
import android.Manifest.permission;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.galravo.permissionlibrary.PermissionManager;
import com.galravo.permissionlibrary.i.PermissionRequestCode;

import java.util.ArrayList;
import java.util.List;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.galravo.permissionlibrary.i.PermissionRequestCode.ACCESS_COARSE_LOCATION;

/**
 * 对权限请求结果的判定
 */
public class PermissionsResult {

    /**
     * Activity used to build the dialog, check rationale state, read the package name and start
     * the settings screen.
     */
    private Activity context;

    /**
     * One builder is shared by both dialog paths, and each path sets the message and buttons
     * before show, so later setters replace earlier ones.
     */
    private AlertDialog.Builder alertDialog;

    /**
     * The work runs inside the constructor, so creating an instance may show a dialog and calls
     * onAgreePermission before any subclass constructor body has run.
     */
    public PermissionsResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        this.context = context;
        alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("提示");
        requestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * @param grantResults 权限请求结果
     *                     PackageManager.PERMISSION_GRANTED：同意
     *                     PackageManager.PERMISSION_DENIED：不同意
     */
    private void requestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                          @NonNull int[] grantResults) {
        // Each permission is judged on its own, but the dialog's text depends only on requestCode,
        // so only the first denied entry shows one.
        boolean shown = false;
        // Each index of permissions is read from grantResults too, so grantResults must be at
        // least as long; with empty arrays nothing is called and no dialog shows.
        for (int i = 0; i < permissions.length; i++) {
            // For example, a combined camera-and-storage request that grants storage but denies
            // camera calls onAgreePermission once, then shows one dialog for the camera entry.
            if (grantResults[i] == PERMISSION_GRANTED) {//同意
                onAgreePermission(requestCode);
            } else if (!shown) {//不同意
                shown = true;
                // A false result here is treated as the user having chosen not to be asked again,
                // so only the settings page can bring the permission back.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i])) {
//                  不再询问
                    initNoAskedPermission(requestCode);
                } else {
//                  被拒绝(需给用户进行说明,必须需要某些功能,不可随意退出应用程序)
                    initBanPermission(requestCode);
                }
            }
        }
    }

    /**
     * 已选择不再询问，引导用户去设置中开启权限
     *
     * @param requestCode 需要的情况
     */
    private void initNoAskedPermission(int requestCode) {
        String message;
       // Codes with no case of their own fall to the default message; its place in the middle of
       // the switch does not matter, since it applies only when no case label matches.
       switch (requestCode) {
            case PermissionRequestCode.REQUEST_CODE:
                message = "您已经禁止此功能需要的权限，需要开启权限才能使用此功能！！！";
                break;
            default:
                message = "此功能所需权限已经被您禁止，请开启才能使用此功能！";
                break;
            case PermissionRequestCode.CAMERA_REQUEST_CODE:
                message = "无权访问相机，请点击【去开启】设置->选择权限->相机->勾选允许！";
                break;
            case PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                message = "无权访问存储，请点击【去开启】设置->选择权限->存储->勾选允许！";
                break;
            case PermissionRequestCode.CALL_PHONE_REQUEST_CODE:
                message = "无权访问拨打电话，请点击【去开启】设置->选择权限->电话->勾选允许！";
                break;
            case PermissionRequestCode.RECORD_AUDIO_REQUEST_CODE:
                message = "无权访问麦克风，请点击【去开启】设置->选择权限->麦克风->勾选允许！";
                break;
            case PermissionRequestCode.WRITE_EXTERNAL_STORAGE_AND_CAMERA_REQUEST_CODE:
                message = "无权访问存储和相机，请点击【去开启】->设置->选择权限->存储或相机->勾选允许！";
                break;
            case PermissionRequestCode.ACCESS_COARSE_LOCATION:
                message = "无权访问位置信息，请点击【去开启】->设置->选择权限->位置信息或定位->勾选允许！";
                break;
        }
        alertDialog.setMessage(message);
        // The positive button is labelled cancel and only dismisses the dialog; the negative
        // button carries the settings action.
        alertDialog.setPositiveButton("取消", null);
        alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                // The new-task flag lets the settings activity start as its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // From API 9 on, the standard application-details action opens this app's page,
                // using a package URI built from the package name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
                }
                context.startActivity(intent);
            }
        });
        alertDialog.show();
    }

    /**
     * 被拒绝权限，再次跳转权限申请
     */
    private void initBanPermission(int requestCode) {
        // Fallback text for codes without a case below; those codes get no negative button,
        // leaving only cancel.
        alertDialog.setMessage("此功能所需权限已经被您禁止，请重试，选择允许才能使用此功能！");
        switch (requestCode) {
            // The generic code has no fixed permission to ask for again, so its button only
            // dismisses the dialog.
            case PermissionRequestCode.REQUEST_CODE:
                alertDialog.setMessage("您已经禁止此功能需要的权限，需要开启权限才能使用此功能！！！");
                alertDialog.setNegativeButton("确定", null);
                break;
            case PermissionRequestCode.CAMERA_REQUEST_CODE:
                alertDialog.setMessage("无权访问相机，请点击【去开启】选择“允许”才可使用此功能！！！");
                // Each retry button calls PermissionManager with the single permission that
                // matches the code, reusing the same request code and passing null as the last
                // argument.
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
//                      权限申请
                        PermissionManager.newInstance().checkPermission(context,
                                Manifest.permission.CAMERA, PermissionRequestCode.CAMERA_REQUEST_CODE, null);
                    }
                });
                break;
            case PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                alertDialog.setMessage("无权访问存储，请点击【去开启】选择“允许”才可使用此功能！！！");
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.newInstance().checkPermission(context,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_REQUEST_CODE, null);
                    }
                });
                break;
            case PermissionRequestCode.CALL_PHONE_REQUEST_CODE:
                alertDialog.setMessage("无权访问拨打电话，请点击【去开启】选择“允许”才可使用此功能！！！");
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.newInstance().checkPermission(context,
                                Manifest.permission.CALL_PHONE, PermissionRequestCode.CALL_PHONE_REQUEST_CODE, null);
                    }
                });
                break;
            case PermissionRequestCode.RECORD_AUDIO_REQUEST_CODE:
                alertDialog.setMessage("无权访问录音，请点击【去开启】选择“允许”才可使用此功能！！！");
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionManager.newInstance().checkPermission(context,
                                Manifest.permission.RECORD_AUDIO, PermissionRequestCode.RECORD_AUDIO_REQUEST_CODE, null);
                    }
                });
                break;
            case PermissionRequestCode.WRITE_EXTERNAL_STORAGE_AND_CAMERA_REQUEST_CODE:
                alertDialog.setMessage("无权访问存储和相机，请点击【去开启】选择“允许”才可使用此功能！");
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
//                      权限申请
                        List<String> permissionList = new ArrayList<>();
                        // Storage is listed before camera, and both are asked for again under one
                        // combined code.
                        permissionList.add(permission.WRITE_EXTERNAL_STORAGE);
                        permissionList.add(permission.CAMERA);
                        PermissionManager.newInstance().checkPermission(context, permissionList, PermissionRequestCode.WRITE_EXTERNAL_STORAGE_AND_CAMERA_REQUEST_CODE, null);
                    }
                });
                break;
            case ACCESS_COARSE_LOCATION:
                alertDialog.setMessage("无权访问位置信息，请点击【去开启】选择“允许”才可使用此功能！");
                alertDialog.setNegativeButton("去开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
//                      权限申请
                        List<String> permissionList = new ArrayList<>();
                        // The location retry asks for both fine and coarse location under the
                        // ACCESS_COARSE_LOCATION code.
                        permissionList.add(permission.ACCESS_FINE_LOCATION);
                        permissionList.add(permission.ACCESS_COARSE_LOCATION);
                        PermissionManager.newInstance().checkPermission(context, permissionList, ACCESS_COARSE_LOCATION, null);
                    }
                });
                break;
        }
        // Cancel is added on every branch here, the default included.
        alertDialog.setPositiveButton("取消", null);
        alertDialog.show();
    }

    /**
     * Empty hook for subclasses, called once per granted entry with the request code of the whole
     * request; overriding it is how a subclass reacts to a grant.
     */
    protected void onAgreePermission(int requestCode) {
    }
}
