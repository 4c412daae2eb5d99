/*
 * Integer request codes, one for each supported permission group, that choose the dialog text and
 * the permissions asked for again.
 */
package com.galravo.permissionlibrary.i;

/**
 * 权限请求码(也可以由开发者自己设定)
 */
public interface PermissionRequestCode {

    /**
     * Generic code with no single permission tied to it.
     */
    int REQUEST_CODE = 10000;//自定义多个权限或不规则权限请求码（固定）

    int CAMERA_REQUEST_CODE = 10001;
    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 10002;
    int CALL_PHONE_REQUEST_CODE = 10003;
    int RECORD_AUDIO_REQUEST_CODE = 10004;
    int WRITE_EXTERNAL_STORAGE_AND_CAMERA_REQUEST_CODE = 10005;
    int ACCESS_COARSE_LOCATION = 10006;
}
