/*
 * Records one relation entry under JCE tags 0 to 2: a long user id and two int values, fromMe and
 * toMe. The user id and fromMe are required on read, and toMe is optional. All three are
 * primitives, so every encoding contains them.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKRelationItem extends JceStruct {
    public int fromMe = 0;
    public int toMe = 0;
    public long userId = 0;

    public MKRelationItem() {
    }

    public MKRelationItem(long userId, int fromMe, int toMe) {
        this.userId = userId;
        this.fromMe = fromMe;
        this.toMe = toMe;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.userId, 0);
        out.write(this.fromMe, 1);
        out.write(this.toMe, 2);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userId = in.read(this.userId, 0, true);
        this.fromMe = in.read(this.fromMe, 1, true);
        // An absent tag 2 leaves toMe at its current value, which is 0 on a new instance.
        this.toMe = in.read(this.toMe, 2, false);
    }
}
