/*
 * Logs the URL of a clicked menu item, or the app id of a closed mini-program, through
 * UniManager.showLog. The context is only stored.
 */
package org.welvelix.uni;

import android.content.Context;

public class UniMenuButtonClick {

    private Context context;

    public UniMenuButtonClick(Context context) {
        this.context = context;
    }

    public void onClick(String name, String url) {
        UniManager.showLog(url);
    }

    public void onClose(String appId) {
        UniManager.showLog(appId);
    }
}
