/*
 * Encodes a request for extra info about one user: the user id under tag 0 and a list of key
 * strings under tag 1. Both tags are required when read, and both are written without null checks.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MKGetUserExtraInfoRequest extends JceStruct {
    // Prototype list that tells the decoder the element type
    static ArrayList<String> cache_keys = new ArrayList();
    public ArrayList<String> keys = null;
    public String userId = "";

    static {
        // The empty string serves only as a String element sample, so the decoder can type the
        // elements of tag 1.
        cache_keys.add("");
    }

    public MKGetUserExtraInfoRequest() {
    }

    public MKGetUserExtraInfoRequest(String userId, ArrayList<String> keys) {
        this.userId = userId;
        this.keys = keys;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.userId, 0);
        // keys is written with no null check even though it starts as null, and readFrom treats
        // tag 1 as required.
        out.write(this.keys, 1);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userId = in.readString(0, true);
        this.keys = (ArrayList) in.read((Object) cache_keys, 1, true);
    }
}
