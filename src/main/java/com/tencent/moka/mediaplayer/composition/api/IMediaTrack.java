/*
 * A typed track holding an ordered list of clips, with its own duration; clips are appended and
 * located by index.
 */
package com.tencent.moka.mediaplayer.composition.api;

import java.util.List;

public interface IMediaTrack extends IMediaAssert {

    int getTrackType();

    long getTrackDuration();

    int indexOfClip(IMediaTrackClip clip);

    void addClip(IMediaTrackClip clip);

    List<IMediaTrackClip> getClips();
}
