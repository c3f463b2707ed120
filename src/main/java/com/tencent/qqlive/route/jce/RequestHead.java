package com.tencent.qqlive.route.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

/**
 * Filled by RouteConfigurator.buildRequestHead for each request.
 */
public final class RequestHead extends JceStruct {
    static QUA cache_qua = new QUA();
    static ArrayList<LoginToken> cache_token = new ArrayList<LoginToken>();
    static LogReport cache_logReport = new LogReport();

    static {
        cache_token.add(new LoginToken());
    }

    public int requestId = 0;
    public int cmdId = 0;
    public String appId = "";
    public String guid = "";
    public QUA qua = null;
    public ArrayList<LoginToken> token = null;
    public LogReport logReport = null;
    public int oemPlatform = 0;

    public RequestHead() {
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.requestId = _is.read(this.requestId, 0, true);
        this.cmdId = _is.read(this.cmdId, 1, true);
        this.appId = _is.readString(2, false);
        this.guid = _is.readString(3, false);
        this.qua = (QUA) _is.read(cache_qua, 4, false);
        this.token = (ArrayList<LoginToken>) _is.read((Object) cache_token, 5, false);
        this.logReport = (LogReport) _is.read(cache_logReport, 6, false);
        this.oemPlatform = _is.read(this.oemPlatform, 7, false);
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.requestId, 0);
        _os.write(this.cmdId, 1);
        if (this.appId != null) {
            _os.write(this.appId, 2);
        }
        if (this.guid != null) {
            _os.write(this.guid, 3);
        }
        if (this.qua != null) {
            _os.write(this.qua, 4);
        }
        if (this.token != null) {
            _os.write(this.token, 5);
        }
        if (this.logReport != null) {
            _os.write(this.logReport, 6);
        }
        _os.write(this.oemPlatform, 7);
    }
}
