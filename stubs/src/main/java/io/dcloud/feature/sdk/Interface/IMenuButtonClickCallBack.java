// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: called when an item of the capsule menu is clicked.
package io.dcloud.feature.sdk.Interface;

public interface IMenuButtonClickCallBack {
    void onClick(String appid, String id);
}
