package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * The experiment bucket of this client; it holds no field the app reads or sets.
 */
public final class BucketConfig extends JceStruct {
    public BucketConfig() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }
}
