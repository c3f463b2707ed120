/*
 * Holds a tip string plus an optional highlight message, a highlight Action, a tip id and two
 * report strings, under keys 0 to 5. strTips is the only field read with the flag true and the
 * only reference written without a null check. The other five are written only when non-null. The
 * highlight Action is read through the static cache_highlightAction, which is built once when the
 * class loads.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

public final class PlayerTipsInfo extends JceStruct
{
    static Action cache_highlightAction;
    public Action highlightAction;
    public String highlightMsg;
    public String reportKey;
    public String reportParams;
    public String strTips;
    public String tipsId;

    public PlayerTipsInfo()
    {
        strTips = "";
        highlightMsg = "";
        highlightAction = null;
        tipsId = "";
        reportKey = "";
        reportParams = "";
    }

    public PlayerTipsInfo(String strTips, String highlightMsg, Action highlightAction, String tipsId, String reportKey, String reportParams)
    {
        this.strTips = "";
        this.highlightMsg = "";
        this.highlightAction = null;
        this.tipsId = "";
        this.reportKey = "";
        this.reportParams = "";
        // The arguments replace the "" and null defaults as given. A null strTips passed here
        // would reach the write at key 0, which has no null check.
        this.strTips = strTips;
        this.highlightMsg = highlightMsg;
        this.highlightAction = highlightAction;
        this.tipsId = tipsId;
        this.reportKey = reportKey;
        this.reportParams = reportParams;
    }

    @Override
    public void readFrom(c in)
    {
        strTips = in.a(0, true);
        highlightMsg = in.a(1, false);
        // cache_highlightAction is shared by all instances and is passed in place of the field,
        // which starts null.
        highlightAction = ((Action)in.a(cache_highlightAction, 2, false));
        tipsId = in.a(3, false);
        reportKey = in.a(4, false);
        reportParams = in.a(5, false);
    }

    @Override
    public void writeTo(d out)
    {
        out.a(strTips, 0);
        if (highlightMsg != null) {
            out.a(highlightMsg, 1);
        }
        if (highlightAction != null) {
            out.a(highlightAction, 2);
        }
        if (tipsId != null) {
            out.a(tipsId, 3);
        }
        if (reportKey != null) {
            out.a(reportKey, 4);
        }
        if (reportParams != null) {
            out.a(reportParams, 5);
        }
    }

    static
    {
        cache_highlightAction = new Action();
    }
}
