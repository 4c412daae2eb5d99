// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: called when a mini-program is closed.
package io.dcloud.feature.sdk.Interface;

public interface IUniMPOnCloseCallBack {
    void onClose(String appid);
}
