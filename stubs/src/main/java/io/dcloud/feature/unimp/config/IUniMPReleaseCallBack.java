// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: answers releaseWgtToRunPath; code 1 means released.
package io.dcloud.feature.unimp.config;

public interface IUniMPReleaseCallBack {
    void onCallBack(int code, Object pArgs);
}
