/*
 * Sends a list of user id strings as optional JCE tag 0. writeTo omits the list when it is null,
 * and readFrom decodes it using the cache_userIds prototype.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class GetUserProfileBatchRequest extends JceStruct {
    /**
     * Prototype whose single empty-string element tells the reader the list's element type. It is
     * shared by every instance.
     */
    static ArrayList<String> cache_userIds = new ArrayList();
    public ArrayList<String> userIds = null;

    static {
        cache_userIds.add("");
    }

    public GetUserProfileBatchRequest() {
    }

    public GetUserProfileBatchRequest(ArrayList<String> userIds) {
        this.userIds = userIds;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        if (this.userIds != null) {
            out.write(this.userIds, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userIds = (ArrayList) in.read((Object) cache_userIds, 0, false);
    }
}
