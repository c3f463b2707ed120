/*
 * One filter entry holds a key and a list of FilterOption values, both required, plus an optional
 * name, moved through JCE streams under tags 0, 1 and 2. readFrom reads the list by passing the
 * static cache_optionList, which the static block fills with one default FilterOption and which
 * every instance shares.
 */
package com.tencent.moka.protocol.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.ArrayList;

public final class VideoFilterItem extends JceStruct {
    static ArrayList<FilterOption> cache_optionList = new ArrayList<>();
    public ArrayList<FilterOption> optionList = null;
    public String fileterItemKey = "";
    public String fileterName = "";

    static {
        FilterOption filterOption = new FilterOption();
        cache_optionList.add(filterOption);
    }

    public VideoFilterItem() {
    }

    public VideoFilterItem(String fileterItemKey, ArrayList<FilterOption> optionList, String fileterName) {
        this.fileterItemKey = fileterItemKey;
        this.optionList = optionList;
        this.fileterName = fileterName;
    }

    @Override // com.qq.taf.jce.JceStruct
    public void writeTo(JceOutputStream playerFactory) {
        playerFactory.a(this.fileterItemKey, 0);
        playerFactory.a(this.optionList, 1);
        // fileterName is the only field writeTo may omit; it is skipped when null.
        String fileterName = this.fileterName;
        if (fileterName != null) {
            playerFactory.a(fileterName, 2);
        }
    }

    @Override // com.qq.taf.jce.JceStruct
    public void readFrom(JceInputStream inputStream) {
        this.fileterItemKey = inputStream.a(0, true);
        this.optionList = (ArrayList) inputStream.a((Object) cache_optionList, 1, true);
        this.fileterName = inputStream.a(2, false);
    }
}
