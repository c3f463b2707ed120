/*
 * Pairs an error code with a list of TempletLine entries at JCE tags 0 and 1. writeTo always
 * writes both, and readFrom reads both as required.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetNewLineResponse extends JceStruct {
    /**
     * Prototype list for decoding. Its single sample TempletLine, added in the static block, tells
     * the reader what type each list element is. It is static and shared by all instances.
     */
    static ArrayList<TempletLine> cache_data = new ArrayList();
    public ArrayList<TempletLine> data = null;
    public int errCode = 0;

    static {
        cache_data.add(new TempletLine());
    }

    public GetNewLineResponse() {
    }

    public GetNewLineResponse(int errCode, ArrayList<TempletLine> data) {
        this.errCode = errCode;
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.errCode, 0);
        out.write(this.data, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.errCode = in.read(this.errCode, 0, true);
        this.data = (ArrayList) in.read((Object) cache_data, 1, true);
    }
}
