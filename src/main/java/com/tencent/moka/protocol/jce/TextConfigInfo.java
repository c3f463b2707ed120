/*
 * Carries a list of strings through JCE encoding: writeTo passes textList under tag 0 with no null
 * check, and readFrom rebuilds it from tag 0 with the flag set to true, passing the shared
 * cache_textList, whose one entry is an empty string.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class TextConfigInfo extends JceStruct {
    static ArrayList<String> cache_textList = new ArrayList<>();
    public ArrayList<String> textList = null;

    static {
        cache_textList.add("");
    }

    public TextConfigInfo() {
    }

    public TextConfigInfo(ArrayList<String> textList) {
        this.textList = textList;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.textList, 0);
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.textList = (ArrayList) inputStream.a((Object) cache_textList, 0, true);
    }
}
