/*
 * Holds the basic record of a feed item at JCE tags 0 to 10: feedId, type, category, creation and
 * modification times, status, from, creator id, thirdId, level and seq. Tags 0 to 7 are written
 * unconditionally and are required on read. Tags 8 to 10 are optional, and null strings among them
 * are skipped on write.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class LHFeedBasic extends JceStruct {
    public int category = 0;
    public long createTime = 0;
    public long creatorId = 0;
    public String feedId = "";
    public int from = 0;
    public long modifiedTime = 0;
    public int status = 0;
    public int type = 0;
    public String thirdId = "";
    public int level = 0;
    public String seq = "";

    public LHFeedBasic() {
    }

    /**
     * The aid parameter is stored in thirdId (tag 8); the other arguments follow tag order.
     */
    public LHFeedBasic(String feedId, int type, int category, long createTime, long modifiedTime, int status, int from, long creatorId, String aid, int level, String seq) {
        this.feedId = feedId;
        this.type = type;
        this.category = category;
        this.createTime = createTime;
        this.modifiedTime = modifiedTime;
        this.status = status;
        this.from = from;
        this.creatorId = creatorId;
        this.thirdId = aid;
        this.level = level;
        this.seq = seq;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.feedId, 0);
        out.write(this.type, 1);
        out.write(this.category, 2);
        // The times and creator id are longs. readFrom passes long fallbacks, so the matching long
        // read overload is used for tags 3, 4 and 7.
        out.write(this.createTime, 3);
        out.write(this.modifiedTime, 4);
        out.write(this.status, 5);
        out.write(this.from, 6);
        out.write(this.creatorId, 7);
        if(this.thirdId != null) {
            out.write(this.thirdId, 8);
        }
        out.write(this.level, 9);
        if (this.seq != null) {
            out.write(this.seq, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.feedId = in.readString(0, true);
        this.type = in.read(this.type, 1, true);
        this.category = in.read(this.category, 2, true);
        this.createTime = in.read(this.createTime, 3, true);
        this.modifiedTime = in.read(this.modifiedTime, 4, true);
        this.status = in.read(this.status, 5, true);
        this.from = in.read(this.from, 6, true);
        this.creatorId = in.read(this.creatorId, 7, true);
        // For absent optional tags, level keeps its current value, while thirdId and seq take
        // readString's result rather than the "" default.
        this.thirdId = in.readString(8, false);
        this.level = in.read(this.level, 9, false);
        this.seq = in.readString(10, false);
    }
}
