// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: the reply channel of one mini-program event; the engine hands one to
// IOnUniMPEventCallBack.onUniMPEventReceive, and whoever delivers the event (see DCUniMPSDK.sendEventToHost) supplies it.
package io.dcloud.feature.unimp;

public abstract class DCUniMPJSCallback {
    /**
     * Hands the host's reply back to the mini-program.
     */
    public abstract void invoke(Object data);
}
