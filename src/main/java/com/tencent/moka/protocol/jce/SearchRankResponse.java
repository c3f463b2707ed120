/*
 * Holds the reply to a search-rank call: an error code, a list of RankItem entries and a group
 * title, exchanged with a JCE stream through readFrom and writeTo. The numbers 0, 1 and 2 tie each
 * field to the same slot on read and on write, so changing one side alone breaks the pairing.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchRankResponse extends JceStruct {
    /**
     * Shared by every instance and handed to the stream on each read of itemList; the static block
     * seeds it with one default RankItem, so a change to it reaches every later read.
     */
    static ArrayList<RankItem> cache_itemList;
    public int errCode;
    public String groupTitle;
    public ArrayList<RankItem> itemList;

    static {
        cache_itemList = new ArrayList();
        cache_itemList.add(new RankItem());
    }

    public SearchRankResponse() {
        this.errCode = 0;
        this.itemList = null;
        this.groupTitle = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.itemList = (ArrayList) inputStream.a((Object) cache_itemList, 1, false);
        this.groupTitle = inputStream.a(2, false);
    }

    public final void writeTo(JceOutputStream outputStream) {
        // errCode is a primitive and is written every time, while the list and title are skipped
        // when null; a default-constructed response writes errCode 0 and an empty groupTitle but
        // no list.
        outputStream.a(this.errCode, 0);
        if (this.itemList != null) {
            outputStream.a(this.itemList, 1);
        }
        if (this.groupTitle != null) {
            outputStream.a(this.groupTitle, 2);
        }
    }

    public SearchRankResponse(int errCode, ArrayList<RankItem> itemList, String groupTitle) {
        this.errCode = 0;
        this.itemList = null;
        this.groupTitle = "";
        this.errCode = errCode;
        this.itemList = itemList;
        this.groupTitle = groupTitle;
    }
}
