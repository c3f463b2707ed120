/*
 * Pairs an image URL with an optional preview URL, an int flag and an optional Action, and moves
 * them through JCE streams under tags 0 to 3 in that order.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class VideoImage extends JceStruct {
    static Action cache_action = new Action();
    public Action action = null;
    public String imagePreUrl = "";
    public String imageUrl = "";
    public int videoFlag = 0;

    public VideoImage() {
    }

    public VideoImage(String imageUrl, String imagePreUrl, int videoFlag, Action action) {
        this.imageUrl = imageUrl;
        this.imagePreUrl = imagePreUrl;
        this.videoFlag = videoFlag;
        this.action = action;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.imageUrl, 0);
        String imagePreUrl = this.imagePreUrl;
        if (imagePreUrl != null) {
            playerFactory.a(imagePreUrl, 1);
        }
        // videoFlag is always written yet read with the flag false, unlike imageUrl, which is
        // always written and read with the flag true.
        playerFactory.a(this.videoFlag, 2);
        Action action = this.action;
        if (action != null) {
            playerFactory.a(action, 3);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.imageUrl = inputStream.a(0, true);
        this.imagePreUrl = inputStream.a(1, false);
        this.videoFlag = inputStream.a(this.videoFlag, 2, false);
        // The shared cache_action instance is passed for tag 3, and the result replaces action.
        this.action = (Action) inputStream.a(cache_action, 3, false);
    }
}
