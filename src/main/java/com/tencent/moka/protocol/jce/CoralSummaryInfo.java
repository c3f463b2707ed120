/*
 * Holds a comment summary as a JceStruct: a count, an actor list, a title, a type byte and an
 * Action. Every field is read with a false last argument, and readFrom and writeTo pair the fields
 * with the numbers 0 to 4 in matching order. The two static caches stand in for actorList and
 * action during reading, so readFrom never consults the instance's current list or Action.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class CoralSummaryInfo extends JceStruct
{
    /**
     * Contains one default ActorInfo and is shared by all instances; it is built once in the
     * static block.
     */
    static ArrayList<ActorInfo> cache_actorList;
    static Action cache_action;
    public Action action;
    public ArrayList<ActorInfo> actorList;
    public byte commentType;
    public int commentCount;
    public String summaryTitle;

    /**
     * actorList and action start null, so a fresh instance writes only fields 0, 2 and 3.
     */
    public CoralSummaryInfo()
    {
        this.commentCount = 0;
        this.actorList = null;
        this.summaryTitle = "";
        this.commentType = 0;
        this.action = null;
    }

    public CoralSummaryInfo(int commentCount, ArrayList<ActorInfo> actorList, String summaryTitle, byte commentType, Action action)
    {
        this.commentCount = commentCount;
        this.actorList = actorList;
        this.summaryTitle = summaryTitle;
        this.commentType = commentType;
        this.action = action;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.commentCount = inputStream.a(this.commentCount, 0, false);
        this.actorList = (ArrayList)inputStream.a((Object)cache_actorList, 1, false);
        this.summaryTitle = inputStream.a(2, false);
        this.commentType = inputStream.a(this.commentType, 3, false);
        this.action = ((Action)inputStream.a(cache_action, 4, false));
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.commentCount, 0);
        if (this.actorList != null)
            outputStream.a(this.actorList, 1);
        if (this.summaryTitle != null)
            outputStream.a(this.summaryTitle, 2);
        // commentType is the one field written through b rather than a.
        outputStream.b(this.commentType, 3);
        if (this.action != null)
            outputStream.a(this.action, 4);
    }

    static
    {
        cache_actorList = new ArrayList<>();
        ActorInfo localActorInfo = new ActorInfo();
        cache_actorList.add(localActorInfo);
        cache_action = new Action();
    }
}
