// Stand-in for the WeChat open SDK (com.tencent.mm.opensdk): a message with a title, a thumb and one media object.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMediaMessage {
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * Unlike the real SDK, which serializes any media object, only an app-extend object's extInfo
     * is written; other media objects are lost across a Bundle.
     */
    void toBundle(Bundle bundle) {
        bundle.putString("wx_msg_title", title);
        bundle.putString("wx_msg_description", description);
        bundle.putByteArray("wx_msg_thumb", thumbData);
        if (mediaObject instanceof WXAppExtendObject) {
            bundle.putString("wx_msg_extinfo", ((WXAppExtendObject) mediaObject).extInfo);
        }
    }

    static WXMediaMessage fromBundle(Bundle bundle) {
        WXMediaMessage message = new WXMediaMessage();
        message.title = bundle.getString("wx_msg_title");
        message.description = bundle.getString("wx_msg_description");
        message.thumbData = bundle.getByteArray("wx_msg_thumb");
        if (bundle.containsKey("wx_msg_extinfo")) {
            WXAppExtendObject ext = new WXAppExtendObject();
            ext.extInfo = bundle.getString("wx_msg_extinfo");
            message.mediaObject = ext;
        }
        return message;
    }
}
