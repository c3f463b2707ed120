/*
 * Encodes one manager push kind: type and hour gap always under tags 0 and 1, and its optional
 * list of title and text pairs under tag 2.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * A manager push kind (type), the hours between two of them and its texts.
 */
public final class PushMsgItem extends JceStruct {
    /**
     * The blank ContextItem is a template telling the decoder what tag 2's elements are.
     */
    static ArrayList<ContextItem> cache_contextList = new ArrayList<>();

    static {
        cache_contextList.add(new ContextItem());
    }

    public int type = 0;
    public int timeGap = 0;
    public ArrayList<ContextItem> contextList = null;

    public PushMsgItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        _os.write(this.timeGap, 1);
        if (this.contextList != null) {
            _os.write(this.contextList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // Absent int tags keep the current values, so a missing gap stays 0 on a fresh item.
        this.type = _is.read(this.type, 0, false);
        this.timeGap = _is.read(this.timeGap, 1, false);
        this.contextList = (ArrayList<ContextItem>) _is.read(cache_contextList, 2, false);
    }
}
