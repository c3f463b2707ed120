/*
 * One feedback reason, serialized as a JceStruct under the numbers 0 to 4: its data key and text,
 * plus an optional report key, report parameter and type string. reasonDataKey and reason are read
 * with true and written unconditionally. The other three are read with false and skipped on write
 * when null. All five fields are strings, and the default constructor sets each to empty.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class FeedbackReason extends JceStruct
{
    public String feedbackType;
    public String reason;
    public String reasonDataKey;
    public String reportKey;
    public String reportParam;

    public FeedbackReason()
    {
        this.reasonDataKey = "";
        this.reason = "";
        this.reportKey = "";
        this.reportParam = "";
        this.feedbackType = "";
    }

    public FeedbackReason(String reasonDataKey, String reason, String reportKey, String reportParam, String feedbackType)
    {
        this.reasonDataKey = reasonDataKey;
        this.reason = reason;
        this.reportKey = reportKey;
        this.reportParam = reportParam;
        this.feedbackType = feedbackType;
    }

    @Override
    public void readFrom(JceInputStream inputStream)
    {
        this.reasonDataKey = inputStream.a(0, true);
        this.reason = inputStream.a(1, true);
        this.reportKey = inputStream.a(2, false);
        this.reportParam = inputStream.a(3, false);
        this.feedbackType = inputStream.a(4, false);
    }

    @Override
    public void writeTo(JceOutputStream outputStream)
    {
        // The first two strings are written even if null, matching the true passed for them in
        // readFrom.
        outputStream.a(this.reasonDataKey, 0);
        outputStream.a(this.reason, 1);
        if (this.reportKey != null)
            outputStream.a(this.reportKey, 2);
        if (this.reportParam != null)
            outputStream.a(this.reportParam, 3);
        if (this.feedbackType != null)
            outputStream.a(this.feedbackType, 4);
    }
}
