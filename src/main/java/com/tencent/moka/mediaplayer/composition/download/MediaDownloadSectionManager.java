/*
 * A process-wide pool hands out shared MediaDownloadSection objects. obtainSection returns an
 * existing section with the same file name, folder, duration and size, after retagging it and
 * adding the caller's listener; otherwise it builds a new section, records it and returns it.
 * Nothing here removes a section from the pool.
 */
package com.tencent.moka.mediaplayer.composition.download;

import android.text.TextUtils;

import com.tencent.moka.mediaplayer.util.Logger;

import java.util.ArrayList;
import java.util.List;

class MediaDownloadSectionManager {

    private List<MediaDownloadSection> sections = new ArrayList<MediaDownloadSection>(10);

    private static class InstanceHolder {
        private static MediaDownloadSectionManager instance = new MediaDownloadSectionManager();
    }

    protected static MediaDownloadSectionManager getInstance() {
        return InstanceHolder.instance;
    }

    private MediaDownloadSectionManager() {}

    protected synchronized MediaDownloadSection obtainSection(
        String tag,
        String url ,
        String sectionName,
        String savePath,
        long duration,
        long size,
        MediaDownloadSection.SectionListener listener
    ) {

        for(MediaDownloadSection s : sections) {
            if(matchesSection(s , sectionName , savePath , duration , size)) {
                Logger.log("MediaDownloadSectionManager.java" , 0 , 40 , "TVK_MediaDownloadManager" , "build download section,got one section :" + s);
                // The log tag is overwritten by the latest caller, so log lines of a shared
                // section carry that caller's tag.
                s.setLogTag(tag);
                s.addListener(listener);
                return s;
            }
        }

        MediaDownloadSection.SectionBuilder builder = new MediaDownloadSection.SectionBuilder();
        builder.setUrl(url)
                .setName(sectionName)
                .setSavePath(savePath)
                .setDuration(duration)
                .setSize(size)
                .setTag(tag)
                .setListener(listener);

        MediaDownloadSection ms = new MediaDownloadSection(builder);
        Logger.log("MediaDownloadSectionManager.java" , 0 , 40 , "TVK_MediaDownloadManager" , "build download section,build a new section :" + ms);
        sections.add(ms);
        return ms;
    }

    /**
     * The URL is only required to be non-empty, not compared, so two requests for the same file
     * under different URLs share one section and keep the first URL.
     */
    private boolean matchesSection(
        MediaDownloadSection section ,
        String sectionName ,
        String savePath ,
        long duration ,
        long size
    ){
        return null != section &&
               !TextUtils.isEmpty(section.getUrl()) &&
               section.getFileName().equals(sectionName) &&
               section.getSavedFolder().equals(savePath) &&
               section.getDuration() == duration &&
               section.getFileSize() == size ;
    }
}
