// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: which wgt file releaseWgtToRunPath unpacks.
package io.dcloud.feature.unimp.config;

public class UniMPReleaseConfiguration {
    public String wgtPath;
}
