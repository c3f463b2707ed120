/*
 * Reply to a suggestion request carrying an error code, a list of plain strings, a list of
 * SearchSmartItem entries and a report key. readFrom fills them from numbers 0 to 3, handing a
 * static list instance to each list read, and writeTo emits the same numbers, dropping whichever
 * references are null.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class SearchSmartResponse extends JceStruct {
    /**
     * cache_itemList holds one empty string and cache_smartItemList one default SearchSmartItem;
     * both are shared by every instance and passed to each read of the matching list, so a change
     * to either reaches every later read.
     */
    static ArrayList<String> cache_itemList;
    static ArrayList<SearchSmartItem> cache_smartItemList;
    public int errCode;
    public ArrayList<String> itemList;
    public String reportKey;
    public ArrayList<SearchSmartItem> smartItemList;

    static {
        cache_itemList = new ArrayList();
        cache_itemList.add("");
        cache_smartItemList = new ArrayList();
        cache_smartItemList.add(new SearchSmartItem());
    }

    public SearchSmartResponse() {
        this.errCode = 0;
        this.itemList = null;
        this.smartItemList = null;
        this.reportKey = "";
    }

    public final void readFrom(JceInputStream inputStream) {
        this.errCode = inputStream.a(this.errCode, 0, true);
        this.itemList = (ArrayList) inputStream.a((Object) cache_itemList, 1, false);
        this.smartItemList = (ArrayList) inputStream.a((Object) cache_smartItemList, 2, false);
        this.reportKey = inputStream.a(3, false);
    }

    /**
     * A default instance writes errCode 0 and an empty reportKey under numbers 0 and 3 and leaves
     * out both lists, which start null.
     */
    public final void writeTo(JceOutputStream outputStream) {
        outputStream.a(this.errCode, 0);
        if (this.itemList != null) {
            outputStream.a(this.itemList, 1);
        }
        if (this.smartItemList != null) {
            outputStream.a(this.smartItemList, 2);
        }
        if (this.reportKey != null) {
            outputStream.a(this.reportKey, 3);
        }
    }

    /**
     * Resets to the defaults and then assigns the arguments, so null lists passed here are kept
     * and later skipped by writeTo.
     */
    public SearchSmartResponse(int errCode, ArrayList<String> itemList, ArrayList<SearchSmartItem> smartItemList, String reportKey) {
        this.errCode = 0;
        this.itemList = null;
        this.smartItemList = null;
        this.reportKey = "";
        this.errCode = errCode;
        this.itemList = itemList;
        this.smartItemList = smartItemList;
        this.reportKey = reportKey;
    }
}
