/*
 * Root directory for offline web packages, under FileUtil's storage path.
 */
package com.tencent.moka.jsapi.web;

import com.tencent.qqlive.imagelib.util.FileUtil;

public class WebAppPaths {

    /** 离线包根目录 */
    public static final String WEBAPP_DIR_PATH = FileUtil.getStoragePath() + ".webapp/dirs/";

}
