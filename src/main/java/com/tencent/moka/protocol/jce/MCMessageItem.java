/*
 * Wraps one message entry and serializes it under JCE tags 0 through 8. The entry holds an id,
 * source and type codes, a timestamp, the message body, a list of parent contents, a feed content,
 * reply parameters and an Action. MCMessageContent is nested in three places, so decoding one item
 * also runs MCMessageContent.readFrom for each of those contents. Tags 0 to 2 are required on read
 * and are written with no null check; the rest are optional and skipped when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MCMessageItem extends JceStruct {
    // Prototype instances that tell the decoder the types of nested fields
    static MCMessageContent cache_content = new MCMessageContent();
    static ArrayList<MCMessageContent> cache_parentList = new ArrayList<>();
    static MCMessageContent cache_feed;
    static MCReplyParamInfo cache_replyParamInfo;
    static Action cache_action;
    public Action action = null;
    public MCMessageContent content = null;
    public MCMessageContent feed = null;
    public String msgId = "";
    public int msgSource = 0;
    public int msgType = 0;
    public ArrayList<MCMessageContent> parentList = null;
    public MCReplyParamInfo replyParamInfo = null;
    public long time = 0;

    static {
        cache_parentList.add(new MCMessageContent());
        cache_feed = new MCMessageContent();
        cache_replyParamInfo = new MCReplyParamInfo();
        cache_action = new Action();
    }

    public MCMessageItem() {
    }

    /**
     * Parameters follow tag order 0 to 8, not the alphabetical order in which the fields are
     * declared above.
     */
    public MCMessageItem(String msgId, int msgSource, int msgType, long time, MCMessageContent content, ArrayList<MCMessageContent> parentList, MCMessageContent feed, MCReplyParamInfo replyParamInfo, Action action) {
        this.msgId = msgId;
        this.msgSource = msgSource;
        this.msgType = msgType;
        this.time = time;
        this.content = content;
        this.parentList = parentList;
        this.feed = feed;
        this.replyParamInfo = replyParamInfo;
        this.action = action;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // msgId has no null guard, which matches readFrom treating tag 0 as required.
        out.write(this.msgId, 0);
        out.write(this.msgSource, 1);
        out.write(this.msgType, 2);
        out.write(this.time, 3);
        if (this.content != null) {
            out.write(this.content, 4);
        }
        if (this.parentList != null) {
            out.write(this.parentList, 5);
        }
        if (this.feed != null) {
            out.write(this.feed, 6);
        }
        if (this.replyParamInfo != null) {
            out.write(this.replyParamInfo, 7);
        }
        if (this.action != null) {
            out.write(this.action, 8);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.msgId = in.readString(0, true);
        this.msgSource = in.read(this.msgSource, 1, true);
        this.msgType = in.read(this.msgType, 2, true);
        // time is written on every encode but read as optional. Data that omits tag 3 keeps the
        // existing value, which is 0 on a new instance.
        this.time = in.read(this.time, 3, false);
        this.content = (MCMessageContent) in.read(cache_content, 4, false);
        // cache_parentList holds one MCMessageContent so the decoder knows each element's type.
        // The raw ArrayList cast is unchecked.
        this.parentList = (ArrayList) in.read((Object) cache_parentList, 5, false);
        this.feed = (MCMessageContent) in.read(cache_feed, 6, false);
        this.replyParamInfo = (MCReplyParamInfo) in.read(cache_replyParamInfo, 7, false);
        this.action = (Action) in.read(cache_action, 8, false);
    }
}
