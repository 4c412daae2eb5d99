// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: the handle of an opened mini-program.
package io.dcloud.feature.sdk.Interface;

public interface IUniMP {
    String getAppid();

    /** The page the mini-program was opened on (UniMPOpenConfiguration.redirectPath). */
    String getCurrentPageUrl();

    /**
     * Sends an event from the host to the mini-program; false once it is closed.
     */
    boolean sendUniMPEvent(String event, Object data);

    /**
     * Closes the mini-program and tells the registered IUniMPOnCloseCallBack; false if already closed.
     */
    boolean closeUniMP();
}
