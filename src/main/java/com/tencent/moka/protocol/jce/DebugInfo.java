package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * Debug details a feed view may be given (setDebugInfo); it carries no field that the app reads.
 */
public final class DebugInfo extends JceStruct {
    public DebugInfo() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
    }
}
