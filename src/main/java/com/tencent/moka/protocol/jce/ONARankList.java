/*
 * Holds a list of MKRankInfo entries and two report strings, and moves them through the JceStruct
 * readFrom/writeTo pair. Each field is tied to one number (0, 1 or 2), and both methods use that
 * same number. readFrom passes the flag false for all three fields, and writeTo skips any field
 * that is null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class ONARankList extends JceStruct
{
    /**
     * One shared list holding a single default MKRankInfo. It is built in the static block and
     * passed to the reader for key 0 in place of the field.
     */
    static ArrayList<MKRankInfo> cache_rankList;
    public ArrayList<MKRankInfo> rankList;
    public String reportKey;
    public String reportParams;

    public ONARankList()
    {
        rankList = null;
        reportKey = "";
        reportParams = "";
    }

    public ONARankList(ArrayList<MKRankInfo> rankList, String reportKey, String reportParams)
    {
        this.rankList = null;
        this.reportKey = "";
        this.reportParams = "";
        // Arguments are stored as given, so a null argument replaces the "" or null default and
        // makes writeTo leave that key out.
        this.rankList = rankList;
        this.reportKey = reportKey;
        this.reportParams = reportParams;
    }

    @Override
    public void readFrom(c in)
    {
        rankList = (ArrayList)in.a((Object)cache_rankList, 0, false);
        reportKey = in.a(1, false);
        reportParams = in.a(2, false);
    }

    @Override
    public void writeTo(d out)
    {
        if (rankList != null)
        {
            out.a(rankList, 0);
        }
        if (reportKey != null)
        {
            out.a(reportKey, 1);
        }
        if (reportParams != null)
        {
            out.a(reportParams, 2);
        }
    }

    static 
    {
        cache_rankList = new ArrayList();
        cache_rankList.add(new MKRankInfo());
    }
}
