/*
 * Callbacks the remind dialogs fire from confirm or cancel, before dismissing.
 */
package org.welvelix.dialog;

public interface DialogRemindListener {
    void onConfirm();
    void onCancel();

}
