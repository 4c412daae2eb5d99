// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: answers initialize.
package io.dcloud.feature.sdk.Interface;

public interface IDCUniMPPreInitCallback {
    void onInitFinished(boolean isSuccess);
}
