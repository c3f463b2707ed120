package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * One access server. ip may carry the port as "ip:port"; host, when not empty, is sent as the
 * Host header.
 */
public final class ServerInfo extends JceStruct {
    public String ip = "";
    public int port = 0;
    public String host = "";

    public ServerInfo() {
    }

    public ServerInfo(String ip, int port, String host) {
        this.ip = ip;
        this.port = port;
        this.host = host;
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.ip = _is.readString(0, true);
        this.port = _is.read(this.port, 1, false);
        this.host = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.ip, 0);
        _os.write(this.port, 1);
        if (this.host != null) {
            _os.write(this.host, 2);
        }
    }

    @Override
    public String toString() {
        return "ServerInfo{" + ip + ", " + host + "}";
    }
}
