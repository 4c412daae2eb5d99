// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
