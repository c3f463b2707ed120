/*
 * Groups a list of FeedbackReason entries under a main title and a subtitle, serialized as a
 * JceStruct. The reason list is field 0; it is read with true and written without a null check.
 * Both titles are optional and are skipped on write when null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class FeedbackBoard extends JceStruct
{
    /**
     * Holds one default FeedbackReason and is passed to the stream in readFrom in place of the
     * current reasons list.
     */
    static ArrayList<FeedbackReason> cache_reasons;
    public String mainTitle;
    public ArrayList<FeedbackReason> reasons;
    public String subTitle;

    public FeedbackBoard()
    {
        this.reasons = null;
        this.mainTitle = "";
        this.subTitle = "";
    }

    public FeedbackBoard(ArrayList<FeedbackReason> reasons, String mainTitle, String subTitle)
    {
        this.reasons = reasons;
        this.mainTitle = mainTitle;
        this.subTitle = subTitle;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.reasons = ((ArrayList)inputStream.a((Object)cache_reasons, 0, true));
        this.mainTitle = inputStream.a(1, false);
        this.subTitle = inputStream.a(2, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        outputStream.a(this.reasons, 0);
        if (this.mainTitle != null)
            outputStream.a(this.mainTitle, 1);
        if (this.subTitle != null)
            outputStream.a(this.subTitle, 2);
    }

    static
    {
        cache_reasons = new ArrayList<>();
        FeedbackReason localFeedbackReason = new FeedbackReason();
        cache_reasons.add(localFeedbackReason);
    }
}
