// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: the splash view the engine shows while a mini-program opens.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid, String versionName, String preVersionName);

    void onCloseSplash(ViewGroup parent);
}
