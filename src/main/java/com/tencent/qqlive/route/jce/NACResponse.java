package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class NACResponse extends JceStruct {
    static ArrayList<ServerInfo> cache_serverList = new ArrayList<ServerInfo>();

    static {
        cache_serverList.add(new ServerInfo());
    }

    public ArrayList<ServerInfo> serverList = null;

    public NACResponse() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.serverList = (ArrayList<ServerInfo>) _is.read((Object) cache_serverList, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (this.serverList != null) {
            _os.write(this.serverList, 0);
        }
    }
}
