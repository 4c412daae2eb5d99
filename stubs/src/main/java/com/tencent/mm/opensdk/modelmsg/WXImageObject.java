// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk), which no registry here serves: a picture to share.
package com.tencent.mm.opensdk.modelmsg;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(byte[] imageData) {
        this.imageData = imageData;
    }
}
