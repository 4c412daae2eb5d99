/*
 * Request body for logging in; DZTokenManager fills the name, password and MachineCode but never
 * MachineId.
 */
package org.welvelix.util;

public class LoginBean {

    // Account.svc/CustomerLogin
    public String LoginName;
    public String LoginPassword;
    public ReqDeviceBean ReqDevice;

    public static class  ReqDeviceBean{
        public String MachineId;
        public String MachineCode;

    }
}
