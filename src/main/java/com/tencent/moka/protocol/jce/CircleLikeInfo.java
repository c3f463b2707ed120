/*
 * Records one like: its likeId, the user's ActorInfo, a time value and a dataKey. These travel
 * through JceStruct's writeTo and readFrom with numbers 0 to 3 in the same order.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class CircleLikeInfo extends JceStruct {
    /**
     * Passed to the reader for userinfo; one instance is shared by all CircleLikeInfo objects.
     */
    static ActorInfo cache_userinfo = new ActorInfo();
    public String likeId;// 点赞id
    public ActorInfo userinfo;// 用户信息
    public long time;// 用户点赞时间戳
    public String dataKey;

    public CircleLikeInfo() {
        likeId = "";
        userinfo = null;
        time = 0L;
        dataKey = "";
    }

    public CircleLikeInfo(String likeId, ActorInfo userinfo, long time, String dataKey) {
        this.likeId = "";
        this.userinfo = null;
        this.time = 0L;
        this.dataKey = "";
        this.likeId = likeId;
        this.userinfo = userinfo;
        this.time = time;
        this.dataKey = dataKey;
    }

    @Override
    public void writeTo(d out) {
        // likeId, userinfo and time are passed even if null; only dataKey is skipped when null.
        out.a(this.likeId, 0);
        out.a(this.userinfo, 1);
        out.a(this.time, 2);
        if (null != this.dataKey) {
            out.a(this.dataKey, 3);
        }

    }

    @Override
    public void readFrom(c in) {
        // likeId and userinfo are read with true, time and dataKey with false, though writeTo
        // passes time unconditionally.
        this.likeId = in.a(0, true);
        this.userinfo = (ActorInfo) in.a(cache_userinfo, 1, true);
        this.time = in.a(this.time, 2, false);
        this.dataKey = in.a(3, false);
    }
}
