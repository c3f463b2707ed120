/*
 * Describes one gift task entry under JCE tags 0 to 6: title, subtitle, image URL, status and type
 * bytes, a data key and an Action. MKGiftTaskListResponse decodes a list of these for its tag 5.
 * Title and subtitle are required on read and written without null guards; every other field is
 * optional.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class MKGiftTaskItem extends JceStruct {
    /**
     * This is a type sample that lets readFrom decode tag 6 into an Action.
     */
    static Action cache_action = new Action();
    public Action action = null;
    public String dataKey = "";
    public String imageUrl = "";
    public byte status = (byte) 0;
    public String subTitle = "";
    public String title = "";
    public byte type = (byte) 0;

    public MKGiftTaskItem() {
    }

    public MKGiftTaskItem(String title, String subTitle, String imageUrl, byte status, byte type, String dataKey, Action action) {
        this.title = title;
        this.subTitle = subTitle;
        this.imageUrl = imageUrl;
        this.status = status;
        this.type = type;
        this.dataKey = dataKey;
        this.action = action;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.title, 0);
        out.write(this.subTitle, 1);
        if (this.imageUrl != null) {
            out.write(this.imageUrl, 2);
        }
        // status and type are bytes with no null state, so they are written every time, even when
        // they are 0.
        out.write(this.status, 3);
        out.write(this.type, 4);
        if (this.dataKey != null) {
            out.write(this.dataKey, 5);
        }
        if (this.action != null) {
            out.write(this.action, 6);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.title = in.readString(0, true);
        this.subTitle = in.readString(1, true);
        this.imageUrl = in.readString(2, false);
        // The current byte is the fallback for a missing tag 3, and the same holds for tag 4 on
        // the next line. Both are therefore 0 on a new instance.
        this.status = in.read(this.status, 3, false);
        this.type = in.read(this.type, 4, false);
        this.dataKey = in.readString(5, false);
        this.action = (Action) in.read(cache_action, 6, false);
    }
}
