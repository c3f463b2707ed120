package com.tencent.tmassistantsdk.notification.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A notification image: type (2 = an app's icon by package name, 7 = none) and its data (URL or package).
 */
public final class ImgInfo extends JceStruct {
    public int type = 0;
    public String data = "";

    public ImgInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(this.type, 0);
        if (this.data != null) {
            _os.write(this.data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        this.type = _is.read(this.type, 0, false);
        this.data = _is.readString(1, false);
    }
}
