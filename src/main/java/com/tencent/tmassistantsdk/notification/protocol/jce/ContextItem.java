/*
 * Encodes one manager push text pair as optional strings, title under tag 0 and text under tag 1.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One title and text of a manager push.
 */
public final class ContextItem extends JceStruct {
    public String title = "";
    public String context = "";

    public ContextItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.title != null) {
            _os.write(this.title, 0);
        }
        if (this.context != null) {
            _os.write(this.context, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // readString gets no default, so the "" initializers don't survive a read of an absent
        // tag; writeTo's null checks cover what comes back.
        this.title = _is.readString(0, false);
        this.context = _is.readString(1, false);
    }
}
