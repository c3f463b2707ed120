// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): media object holding the app's own data (a link back into the app).
package com.tencent.mm.opensdk.modelmsg;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
