/*
 * Sends a profile change: an int type at JCE tag 0, which is required on decode, and head, nick
 * and signature strings at tags 1 to 3, all of them optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class ModifyUserProfileRequest extends JceStruct {
    public int type = 0;
    public String head = "";
    public String nick = "";
    public String signature = "";

    public ModifyUserProfileRequest() {
    }

    public ModifyUserProfileRequest(int type, String head, String nick, String signature) {
        this.type = type;
        this.head = head;
        this.nick = nick;
        this.signature = signature;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.type, 0);
        // Each string is written only when non-null, so fields set to null are absent from the
        // stream.
        if (this.head != null) {
            out.write(this.head, 1);
        }
        if (this.nick != null) {
            out.write(this.nick, 2);
        }
        if (this.signature != null) {
            out.write(this.signature, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.type = in.read(this.type, 0, true);
        // The optional reads let a request carry any subset of the three strings.
        this.head = in.readString(1, false);
        this.nick = in.readString(2, false);
        this.signature = in.readString(3, false);
    }
}
