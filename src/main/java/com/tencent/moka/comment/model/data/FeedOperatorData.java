/*
 * Holder pairing an operator id with a circle comment feed and a checked flag, declared
 * Serializable.
 */
package com.tencent.moka.comment.model.data;

import com.tencent.moka.protocol.jce.CircleCommentFeed;

import java.io.Serializable;

public class FeedOperatorData implements Serializable {
    public String operatorId;
    public CircleCommentFeed commentFeed;
    public boolean checked;
}
