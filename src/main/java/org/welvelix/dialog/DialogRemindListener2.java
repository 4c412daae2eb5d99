/*
 * Confirm and cancel callbacks, plus a third onInstall callback.
 */
package org.welvelix.dialog;

public interface DialogRemindListener2 {
    void onConfirm();
    void onCancel();
    void onInstall();

}
