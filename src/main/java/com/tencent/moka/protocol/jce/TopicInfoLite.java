/*
 * Pairs an id and a text with an optional Action and moves them through JCE streams. writeTo and
 * readFrom use the same tag for each field: 0 for id, 1 for text and 2 for action.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TopicInfoLite extends JceStruct {
    static Action cache_action = new Action();
    public Action action = null;
    public String id = "";
    public String text = "";

    public TopicInfoLite() {
    }

    public TopicInfoLite(String id, String text, Action action) {
        this.id = id;
        this.text = text;
        this.action = action;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.id, 0);
        playerFactory.a(this.text, 1);
        // action is the only field writeTo may leave out, and readFrom matches this by reading tag
        // 2 with the flag false.
        Action action = this.action;
        if (action != null) {
            playerFactory.a(action, 2);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.id = inputStream.a(0, true);
        this.text = inputStream.a(1, true);
        this.action = (Action) inputStream.a(cache_action, 2, false);
    }
}
