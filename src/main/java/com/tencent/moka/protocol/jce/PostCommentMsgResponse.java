/*
 * Pairs an int errCode at key 0, which is read with the flag true and always written, with an
 * optional CircleCommentFeed at key 1 that writeTo skips when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class PostCommentMsgResponse extends JceStruct
{
    static CircleCommentFeed cache_comment;
    public CircleCommentFeed comment;
    public int errCode;

    public PostCommentMsgResponse()
    {
        errCode = 0;
        comment = null;
    }

    public PostCommentMsgResponse(int errCode, CircleCommentFeed comment)
    {
        this.errCode = 0;
        this.comment = null;
        this.errCode = errCode;
        this.comment = comment;
    }

    @Override
    public void readFrom(c in)
    {
        errCode = in.a(errCode, 0, true);
        // cache_comment is built in the static block, shared by all instances, and handed to the
        // reader in place of the field, which starts null.
        comment = ((CircleCommentFeed)in.a(cache_comment, 1, false));
    }

    @Override
    public void writeTo(d out)
    {
        out.a(errCode, 0);
        if (comment != null) {
            out.a(comment, 1);
        }
    }

    static
    {
        cache_comment = new CircleCommentFeed();
    }
}
