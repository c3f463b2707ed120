/*
 * Carries a comment post: a parent id and content text, then an optional seq, dataKey, an int
 * cfrom, a list of CircleUploadImageUrl and an STStarInfo, under keys 0 to 6. parentId and content
 * are read with the flag true and written without a null check, so both must be non-null before
 * writeTo. cfrom is always written; the rest are written only when non-null. The static block
 * builds the shared list and star-info instances that are handed to the reader for keys 5 and 6.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class PostCommentMsgRequest extends JceStruct
{
    static ArrayList<CircleUploadImageUrl> cache_imageList;
    static STStarInfo cache_userStarInfo;
    public int cfrom;
    public String content;
    public String dataKey;
    public ArrayList<CircleUploadImageUrl> imageList;
    public String parentId;
    public String seq;
    public STStarInfo userStarInfo;

    public PostCommentMsgRequest()
    {
        parentId = "";
        content = "";
        seq = "";
        dataKey = "";
        cfrom = 0;
        imageList = null;
        userStarInfo = null;
    }

    public PostCommentMsgRequest(String parentId, String content, String seq, String dataKey, int cfrom, ArrayList<CircleUploadImageUrl> imageList, STStarInfo userStarInfo)
    {
        this.parentId = "";
        this.content = "";
        this.seq = "";
        this.dataKey = "";
        this.cfrom = 0;
        this.imageList = null;
        this.userStarInfo = null;
        this.parentId = parentId;
        this.content = content;
        this.seq = seq;
        this.dataKey = dataKey;
        this.cfrom = cfrom;
        this.imageList = imageList;
        this.userStarInfo = userStarInfo;
    }

    @Override
    public void readFrom(c in)
    {
        parentId = in.a(0, true);
        content = in.a(1, true);
        seq = in.a(2, false);
        dataKey = in.a(3, false);
        // The current cfrom, which is 0 after the no-argument constructor, is passed in with key
        // 4.
        cfrom = in.a(cfrom, 4, false);
        imageList = ((ArrayList)in.a((Object)cache_imageList, 5, false));
        userStarInfo = ((STStarInfo)in.a(cache_userStarInfo, 6, false));
    }

    @Override
    public void writeTo(d out)
    {
        out.a(parentId, 0);
        out.a(content, 1);
        if (seq != null) {
            out.a(seq, 2);
        }
        if (dataKey != null) {
            out.a(dataKey, 3);
        }
        // Written even when it is 0, so output from this method always contains key 4.
        out.a(cfrom, 4);
        if (imageList != null) {
            out.a(imageList, 5);
        }
        if (userStarInfo != null) {
            out.a(userStarInfo, 6);
        }
    }

    static
    {
        cache_imageList = new ArrayList();
        // The shared list holds a single default CircleUploadImageUrl and is used for key 5.
        cache_imageList.add(new CircleUploadImageUrl());
        cache_userStarInfo = new STStarInfo();
    }
}
