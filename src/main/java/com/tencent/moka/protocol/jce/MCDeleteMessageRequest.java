/*
 * Asks for deletion of one message, sending the message id at tag 0 and its source at tag 1. Both
 * are always written and both are required on read, so encoder and decoder expect the same two
 * tags.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

public final  class MCDeleteMessageRequest extends JceStruct {

    // 删除的消息id
    public String msgId;
    // 消息源
    public int msgSource;

    public MCDeleteMessageRequest()
    {
    	this.msgId = "";
    	this.msgSource = 0;
    }

    public MCDeleteMessageRequest(String msgId, int msgSource)
    {
        this.msgId = msgId;
        this.msgSource = msgSource;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.msgId, 0);
        _os.write(this.msgSource, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.msgId = _is.readString(0, true);
        this.msgSource = _is.read(this.msgSource, 1, true);
    }
}
