/*
 * Holds one asset's settings for the audio mix: the asset, its volume level, an enabled flag, a
 * track index and an ordered list of volume ramps. CompositionAudioMix matches entries by the
 * object returned from getAsset. Each ramp describes a change from startVolume to endVolume over
 * its own time range.
 */
package com.tencent.moka.mediaplayer.composition.compositor;

import com.tencent.moka.mediaplayer.composition.api.IAudioMixInputParams;
import com.tencent.moka.mediaplayer.composition.api.IMediaAssert;
import com.tencent.moka.mediaplayer.composition.api.TimeRange;

import java.io.Serializable;
import java.util.List;

public class CompositionAudioMixInputParams implements IAudioMixInputParams{
    /**
     * asset实例对象
     */
    private IMediaAssert asset;

    /**
     * 音量级
     */
    private float volume;
    private boolean enabled;
    private int trackIndex;

    /**
     * 音量渐变队列
     */
    private List<VolumeRamp> volumeRamps;
    @Override
    public IMediaAssert getAsset() {
        return asset;
    }

    public float getVolume() {
        return volume;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public List<VolumeRamp> getVolumeRamps() {
        return volumeRamps;
    }


    /**
     * This is an inner, non-static class, so each ramp instance is tied to the enclosing params
     * object that created it.
     */
    public class VolumeRamp implements Serializable {
        public float startVolume;
        public float endVolume;
        public TimeRange timeRange;
    }
}
