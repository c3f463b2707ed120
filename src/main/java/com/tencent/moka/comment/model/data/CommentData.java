/*
 * Plain mutable holder for one comment: its actor, text, time string, deletion flag, reply name,
 * feed id and comment id.
 */
package com.tencent.moka.comment.model.data;

import com.tencent.moka.protocol.jce.ActorInfo;

public class CommentData {
    public ActorInfo actor;
    public String content;
    public String time;
    public boolean deleted;

    public String replyName;

    public String feedId;
    public String commentId;

}
