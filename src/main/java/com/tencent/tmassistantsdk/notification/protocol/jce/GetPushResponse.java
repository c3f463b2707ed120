/*
 * Encodes the push answer: ret always under tag 0, and the pushes under tag 1 when the list is not
 * null.
 */
package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import java.util.ArrayList;

/**
 * The pushes to show; ret 0 is success.
 */
public final class GetPushResponse extends JceStruct {
    static ArrayList<PushItem> cache_pushItemList = new ArrayList<>();

    static {
        cache_pushItemList.add(new PushItem());
    }

    public int ret = 0;
    public ArrayList<PushItem> pushItemList = null;

    public GetPushResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ret, 0);
        if (this.pushItemList != null) {
            _os.write(this.pushItemList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        // With tag 0 absent, ret keeps its prior value, 0 on a fresh instance, which the class
        // comment counts as success.
        this.ret = _is.read(this.ret, 0, false);
        this.pushItemList = (ArrayList<PushItem>) _is.read(cache_pushItemList, 1, false);
    }
}
