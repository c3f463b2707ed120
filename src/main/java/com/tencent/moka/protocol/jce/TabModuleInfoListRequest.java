/*
 * Two strings, dateKey under number 0 and type under number 1, both defaulting to empty. dateKey
 * is read with true and written without a null check, while type is read with false and written
 * only when non-null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

public final class TabModuleInfoListRequest extends JceStruct {
    public String dateKey;
    public String type;

    public TabModuleInfoListRequest() {
        this.dateKey = "";
        this.type = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.dateKey = inputStream.a(0, true);
        this.type = inputStream.a(1, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.dateKey, 0);
        if (this.type != null) {
            outputStream.a(this.type, 1);
        }
    }

    public TabModuleInfoListRequest(String dateKey, String type) {
        this.dateKey = "";
        this.type = "";
        this.dateKey = dateKey;
        this.type = type;
    }
}
