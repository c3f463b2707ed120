/*
 * Reply with an error code and a list of LiveTabModuleInfo, exchanged under numbers 0 and 1.
 * readFrom passes the shared static cache_tabLiast, seeded with one default LiveTabModuleInfo, to
 * the read call for the list. writeTo leaves the list out when it is null, as it is by default.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TabModuleInfoListResponse extends JceStruct {
    static ArrayList<LiveTabModuleInfo> cache_tabLiast;
    public int errCode;
    public ArrayList<LiveTabModuleInfo> tabLiast;

    static {
        cache_tabLiast = new ArrayList();
        cache_tabLiast.add(new LiveTabModuleInfo());
    }

    public TabModuleInfoListResponse() {
        this.errCode = 0;
        this.tabLiast = null;
    }

    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.tabLiast = (ArrayList) inputStream.a((Object) cache_tabLiast, 1, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        if (this.tabLiast != null) {
            outputStream.a(this.tabLiast, 1);
        }
    }

    public TabModuleInfoListResponse(int errCode, ArrayList<LiveTabModuleInfo> tabLiast) {
        this.errCode = 0;
        this.tabLiast = null;
        this.errCode = errCode;
        this.tabLiast = tabLiast;
    }
}
