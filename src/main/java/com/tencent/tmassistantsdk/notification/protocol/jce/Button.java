/*
 * Encodes a button as two optional strings, text under tag 0 and URL under tag 1.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A notification button: its text and the URL it opens.
 */
public final class Button extends JceStruct {
    public String content = "";
    public String actionUrl = "";

    public Button() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        // A null string is left out of the stream rather than written, so readers see that tag as
        // absent.
        if (this.content != null) {
            _os.write(this.content, 0);
        }
        if (this.actionUrl != null) {
            _os.write(this.actionUrl, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.content = _is.readString(0, false);
        this.actionUrl = _is.readString(1, false);
    }
}
