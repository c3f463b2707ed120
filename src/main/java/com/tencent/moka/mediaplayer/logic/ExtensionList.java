package com.tencent.moka.mediaplayer.logic;

import java.util.Arrays;
import java.util.List;

/** The file extensions a cached video may have, tried in this order. */
public class ExtensionList {

    private static final List<String> EXTENSIONS = Arrays.asList("mp4", "msd", "ts", "m3u8");

    public static List<String> getExtensions() {
        return EXTENSIONS;
    }
}
