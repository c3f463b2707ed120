/*
 * Encodes the stored manager pushes as one optional list of PushMsgItem under tag 0; a null list
 * writes nothing.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * The manager pushes kept in push_manager.txt.
 */
public final class PushMsgCfg extends JceStruct {
    /**
     * The single blank item is a template so tag 0 decodes into PushMsgItem elements.
     */
    static ArrayList<PushMsgItem> cache_pushMsgList = new ArrayList<>();

    static {
        cache_pushMsgList.add(new PushMsgItem());
    }

    public ArrayList<PushMsgItem> pushMsgList = null;

    public PushMsgCfg() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.pushMsgList != null) {
            _os.write(this.pushMsgList, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.pushMsgList = (ArrayList<PushMsgItem>) _is.read(cache_pushMsgList, 0, false);
    }
}
