// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: a web link to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
