/*
 * Pairs a dataKey string with a list of OptionItem under keys 0 and 1. Both are read with the flag
 * true and written without null checks.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class OptionGroup extends JceStruct
{
    static ArrayList<OptionItem> cache_optionList;
    public String dataKey;
    public ArrayList<OptionItem> optionList;

    public OptionGroup()
    {
        dataKey = "";
        // optionList starts null, so after the no-argument constructor it must be set before
        // writeTo. dataKey, by contrast, already holds the empty string.
        optionList = null;
    }

    public OptionGroup(String dataKey, ArrayList<OptionItem> optionList)
    {
        this.dataKey = "";
        this.optionList = null;
        this.dataKey = dataKey;
        this.optionList = optionList;
    }

    @Override
    public void readFrom(c in)
    {
        dataKey = in.a(0, true);
        optionList = ((ArrayList)in.a((Object)cache_optionList, 1, true));
    }

    @Override
    public void writeTo(d out)
    {
        out.a(dataKey, 0);
        out.a(optionList, 1);
    }

    static
    {
        cache_optionList = new ArrayList();
        // The shared list holds one empty OptionItem and is passed to the reader for key 1.
        cache_optionList.add(new OptionItem());
    }
}
