// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: one item of the capsule menu's action sheet.
package io.dcloud.feature.sdk;

public class MenuActionSheetItem {
    public String title;
    public String id;

    public MenuActionSheetItem(String title, String id) {
        this.title = title;
        this.id = id;
    }
}
