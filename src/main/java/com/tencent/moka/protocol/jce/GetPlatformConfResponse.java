/*
 * Returns the result of a platform configuration lookup at JCE tags 0 to 5: an error code and
 * message, a guid, a configuration id, the configuration contents and an extend string. readFrom
 * requires only the error code and message; the rest may be missing. writeTo always emits tags 0,
 * 1 and 3, and skips the strings at tags 2, 4 and 5 when they are null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class GetPlatformConfResponse extends JceStruct {
    public int conf_id = 0;
    public String contents = "";
    public int err_code = 0;
    public String err_msg = "";
    public String extend = "";
    public String guid = "";

    public GetPlatformConfResponse() {
    }

    public GetPlatformConfResponse(int err_code, String err_msg, String guid, int conf_id, String contents, String extend) {
        this.err_code = err_code;
        this.err_msg = err_msg;
        this.guid = guid;
        this.conf_id = conf_id;
        this.contents = contents;
        this.extend = extend;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.err_code, 0);
        out.write(this.err_msg, 1);
        if (this.guid != null) {
            out.write(this.guid, 2);
        }
        out.write(this.conf_id, 3);
        if (this.contents != null) {
            out.write(this.contents, 4);
        }
        if (this.extend != null) {
            out.write(this.extend, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.err_code = in.read(this.err_code, 0, true);
        this.err_msg = in.readString(1, true);
        this.guid = in.readString(2, false);
        // An absent tag 3 keeps conf_id at its current value, 0 on a fresh instance.
        this.conf_id = in.read(this.conf_id, 3, false);
        this.contents = in.readString(4, false);
        this.extend = in.readString(5, false);
    }
}
