// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: receives the events a mini-program sends to its host.
package io.dcloud.feature.sdk.Interface;

import io.dcloud.feature.unimp.DCUniMPJSCallback;

public interface IOnUniMPEventCallBack {
    void onUniMPEventReceive(String appid, String event, Object data, DCUniMPJSCallback callback);
}
