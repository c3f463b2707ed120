/*
 * Wraps a single list of OperatorInfo at key 0, which is read with the flag true and written
 * without a null check.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.c;
import com.qq.taf.jce.d;

import java.util.ArrayList;

public final class OperatorsConfigInfo extends JceStruct
{
    static ArrayList<OperatorInfo> cache_operatorInfos;
    public ArrayList<OperatorInfo> operatorInfos;

    public OperatorsConfigInfo()
    {
        operatorInfos = null;
    }

    public OperatorsConfigInfo(ArrayList<OperatorInfo> operatorInfos)
    {
        this.operatorInfos = null;
        this.operatorInfos = operatorInfos;
    }

    @Override
    public void readFrom(c in)
    {
        operatorInfos = ((ArrayList)in.a((Object)cache_operatorInfos, 0, true));
    }

    @Override
    public void writeTo(d out)
    {
        // operatorInfos starts null after the no-argument constructor, so it must be assigned
        // before writeTo, which passes it through with no null check.
        out.a(operatorInfos, 0);
    }

    static
    {
        // The shared list holds one default OperatorInfo and is handed to the reader for key 0.
        cache_operatorInfos = new ArrayList();
        cache_operatorInfos.add(new OperatorInfo());
    }
}
