/*
 * Callback for the case where no permission check is needed.
 */
package com.galravo.permissionlibrary.i;

public interface CheckPermissionListener {

    void onNoNeedCheckPermission();
}
