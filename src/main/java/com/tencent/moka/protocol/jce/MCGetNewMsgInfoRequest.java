/*
 * Sends the client's current local version string under tag 0 to ask for new-message info; it is
 * always written and required on read.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final  class MCGetNewMsgInfoRequest extends JceStruct {

    // 当前本地version
    public String version;

    public MCGetNewMsgInfoRequest()
    {
    	this.version = "";
    }

    public MCGetNewMsgInfoRequest(String version)
    {
        this.version = version;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.version, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.version = _is.readString(0, true);
    }
}
