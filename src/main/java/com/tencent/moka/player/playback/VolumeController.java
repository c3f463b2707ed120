/*
 * Single shared controller that keeps an in-app music-stream volume apart from the remembered
 * system volume and writes it through AppUtils. On its first call, syncVolume lowers the app level
 * to 40% of the maximum when no headset is plugged. It also adopts any system volume changed
 * outside this class. toggleMute and restoreVolume write to the device, while adjustVolume changes
 * only the two fields.
 */
package com.tencent.moka.player.playback;

import android.media.AudioManager;

import com.tencent.moka.utils.AppUtils;

public class VolumeController {

    private static final int maxVolume = AppUtils.getMaxVolume(AudioManager.STREAM_MUSIC);
    /**
     * For example, a maximum of 15 gives (int) 6.0 = 6.
     */
    private final int quietVolume = (int) (maxVolume * 0.4);
    private int systemVolume = AppUtils.getVolume(AudioManager.STREAM_MUSIC);
    private boolean firstRun = true;
    private int volume = systemVolume;

    private VolumeController() {
    }

    public static VolumeController getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        private static VolumeController instance = new VolumeController();
    }

    public void syncVolume() {
        // On the first call only, without a headset the level is lowered to quietVolume if it is
        // higher; with a maximum of 15, a level of 10 becomes 6.
        if (firstRun) {
            firstRun = false;

            if (!AppUtils.isHeadsetPlugged()) {    // 未插耳机
                volume = Math.min(volume, quietVolume);
            }
        }

        int nowVolume = AppUtils.getVolume(AudioManager.STREAM_MUSIC);
        // A system volume changed elsewhere since the last sync wins: both fields take it and it
        // is written back.
        if (nowVolume != systemVolume) {
            systemVolume = nowVolume;
            volume = systemVolume;
            AppUtils.setVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        }
        // Otherwise a differing app level, such as the first-run cap, is pushed to the device.
        if (volume != systemVolume) {
            AppUtils.setVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public void toggleMute() {
        // Mutes from any audible level. Unmuting restores systemVolume, or quietVolume when the
        // remembered system level is itself 0.
        if (volume > 0) {
            volume = 0;
        } else if (systemVolume == 0) {
            volume = quietVolume;
        } else {
            volume = systemVolume;
        }
        AppUtils.setVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * 恢复原来的系统音量
     */
    public void restoreVolume() {
        // A remembered system volume of 0 is not restored, so the app level stays on the device in
        // that case.
        if (volume != systemVolume && systemVolume > 0) {
            AppUtils.setVolume(AudioManager.STREAM_MUSIC, systemVolume, AudioManager.FLAG_PLAY_SOUND);
        }
    }

    public boolean isMuted() {
        return volume == 0;
    }

    public boolean matchesMode(boolean defaultMuted) {
        // True when muted and muted mode is expected, or when the level is exactly 1 and unmuted
        // mode is expected; any other audible level gives false.
        return (volume == 0) && defaultMuted || ((volume == 1) && !defaultMuted);
    }

    public void adjustVolume(boolean increase) {
        // Clamped to the range 0 to maxVolume, one step per call.
        if (increase && volume < maxVolume) {
            volume++;
        }
        if (!increase && volume > 0) {
            volume--;
        }
        // The adjusted level also becomes the remembered system volume, so a later restoreVolume
        // finds no difference.
        systemVolume = volume;
    }
}
