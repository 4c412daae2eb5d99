// Stand-in for the uni-app mini-program engine SDK (DCloud uniMPSDK), which no registry serves: how openUniMP opens a mini-program.
package io.dcloud.feature.unimp.config;

import org.json.JSONObject;

public class UniMPOpenConfiguration {
    public String redirectPath;
    public JSONObject extraData = new JSONObject();
    /** An IDCUniMPAppSplashView class with a no-argument constructor, shown while opening. */
    public Class splashClass;
}
