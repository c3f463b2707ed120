/*
 * Source for a local file clip that is ready from construction, with no loading step.
 */
package com.tencent.moka.data;

import android.content.Context;

/**
 * 加载一个本地文件片源
 */
public class FileVideoClipSource extends VideoClipSource {

    private FileVideoClipInfo clipInfo;

    public FileVideoClipSource(Context context, FileVideoClipInfo clipInfo) {
        super(context);
        this.clipInfo = clipInfo;
        // No listener can be registered yet, so this change notifies nobody.
        setState(3); //本地文件能立刻就绪
    }

    @Override
    public VideoClipInfo getClipInfo() {
        return clipInfo;
    }
}
