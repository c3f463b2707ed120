// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): media object holding a web page link.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
