// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: called when the capsule's close button is clicked.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPOnCapsuleCloseButtontCallBack {
    void closeButtonClicked(String appid);
}
