package com.tencent.moka.mediaplayer.util;

import com.tencent.moka.mediaplayer.api.TVK_NetVideoInfo;

import java.util.Comparator;

/** Orders definitions from the smallest file to the largest. */
public class DefinitionComparator implements Comparator<TVK_NetVideoInfo.DefnInfo> {

    @Override
    public int compare(TVK_NetVideoInfo.DefnInfo a, TVK_NetVideoInfo.DefnInfo b) {
        return Long.compare(a.getFileSize(), b.getFileSize());
    }
}
