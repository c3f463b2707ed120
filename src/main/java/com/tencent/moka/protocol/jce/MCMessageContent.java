/*
 * Holds one message body and converts it to and from the JCE tagged binary format. The body has an
 * author, text, images, an optional parent author, two flags, a feed id and a voice clip. writeTo
 * emits fields under tags 0 through 7 in ascending order, and readFrom reads the same tags back in
 * the same order, so the tag numbers in the two methods must stay paired. Every tag is optional on
 * read, and writeTo skips null object fields but always writes the two booleans.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class MCMessageContent extends JceStruct {
    // Prototype instances that tell the decoder the types of nested fields
    static ActorInfo cache_userInfo = new ActorInfo();
    static ArrayList<CircleMsgImageUrl> cache_imageList = new ArrayList<>();
    static ActorInfo cache_parentUserInfo;
    static ApolloVoiceData cache_voiceData;
    public String feedId = "";
    public boolean isDeleted = false;
    public boolean isLike = false;
    public String msgContent = "";
    public ActorInfo parentUserInfo = null;
    public ApolloVoiceData voiceData = null;
    public ArrayList<CircleMsgImageUrl> imageList = null;
    public ActorInfo userInfo = null;

    static {
        cache_imageList.add(new CircleMsgImageUrl());
        cache_parentUserInfo = new ActorInfo();
        cache_voiceData = new ApolloVoiceData();
    }

    public MCMessageContent() {
    }

    public MCMessageContent(ActorInfo userInfo, String msgContent, ArrayList<CircleMsgImageUrl> imageList, ActorInfo parentUserInfo, boolean isDeleted, boolean isLike, String feedId, ApolloVoiceData voiceData) {
        this.userInfo = userInfo;
        this.msgContent = msgContent;
        this.imageList = imageList;
        this.parentUserInfo = parentUserInfo;
        this.isDeleted = isDeleted;
        this.isLike = isLike;
        this.feedId = feedId;
        this.voiceData = voiceData;
    }

    @Override
    public void writeTo(JceOutputStream out) {
        // Null object fields are left out of the stream instead of being written. readFrom accepts
        // this because it reads every tag with the required flag set to false.
        if (this.userInfo != null) {
            out.write(this.userInfo, 0);
        }
        if (this.msgContent != null) {
            out.write(this.msgContent, 1);
        }
        if (this.imageList != null) {
            out.write(this.imageList, 2);
        }
        if (this.parentUserInfo != null) {
            out.write(this.parentUserInfo, 3);
        }
        // The booleans have no null state, so tags 4 and 5 appear in every encoding.
        out.write(this.isDeleted, 4);
        out.write(this.isLike, 5);
        if (this.feedId != null) {
            out.write(this.feedId, 6);
        }
        if (this.voiceData != null) {
            out.write(this.voiceData, 7);
        }
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.userInfo = (ActorInfo) in.read(cache_userInfo, 0, false);
        this.msgContent = in.readString(1, false);
        // The raw ArrayList cast is unchecked. The element type comes from the single
        // CircleMsgImageUrl placed in cache_imageList.
        this.imageList = (ArrayList) in.read((Object) cache_imageList, 2, false);
        this.parentUserInfo = (ActorInfo) in.read(cache_parentUserInfo, 3, false);
        // The current field value is passed as the fallback for a missing tag 4, so isDeleted
        // keeps its prior value, which is false on a fresh instance.
        this.isDeleted = in.read(this.isDeleted, 4, false);
        this.isLike = in.read(this.isLike, 5, false);
        this.feedId = in.readString(6, false);
        this.voiceData = (ApolloVoiceData) in.read(cache_voiceData, 7, false);
    }
}
