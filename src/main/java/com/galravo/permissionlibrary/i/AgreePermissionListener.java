/*
 * Callback that receives the request code of a granted permission request.
 */
package com.galravo.permissionlibrary.i;

public interface AgreePermissionListener {

    void onAgreePermission(int requestCode);
}
