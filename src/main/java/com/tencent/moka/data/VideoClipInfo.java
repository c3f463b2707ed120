/*
 * Base description of one clip. Subclasses build the raw preview, export and original clips, and
 * this class applies the shared command list on top: trim and scale for preview, trim and mute for
 * export. Media info is derived once from the original clip and then cached.
 */
package com.tencent.moka.data;

import android.graphics.Bitmap;

import com.tencent.moka.commands.Command;
import com.tencent.moka.commands.CommandUtils;
import com.tencent.moka.mediaplayer.composition.MediaCompositionHelper;
import com.tencent.moka.mediaplayer.composition.api.IMediaTrackClip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个独立的视频片源描述
 */
public abstract class VideoClipInfo implements Serializable {

  private List<Command> commands = new ArrayList<>();

  //捕获范围情况
  public BitmapInfo bitmapInfo;

  public static class MediaInfo implements Serializable {
    public float aspectRatio;  //宽高比
    public long duration;

    public MediaInfo() {
      aspectRatio = 16.0f / 9;
    }

    public MediaInfo(float aspectRatio, long duration) {
      this.aspectRatio = aspectRatio;
      this.duration = duration;
    }
  }

  private static final MediaInfo defaultMediaInfo = new MediaInfo();

  private MediaInfo mediaInfo;

  //视频文件长宽比、时长
  public MediaInfo getMediaInfo() {
    if (mediaInfo != null) return mediaInfo;
    if (getSourceClip() != null) {
      MediaCompositionHelper.MediaInfo trackMediaInfo = getSourceClip().getMediaInfo();
      if (trackMediaInfo != null) {
        float aspectRatio;
        // A rotation other than 0 or 180 swaps width and height, so 1920x1080 with rotation 90
        // gives 1080/1920 = 0.5625. A zero dimension gives an infinite or NaN ratio, since this is
        // float division.
        if (trackMediaInfo.rotation == 0 || trackMediaInfo.rotation == 180) {
          aspectRatio = ((float)trackMediaInfo.width) / trackMediaInfo.height;
        }
        else {
          aspectRatio = ((float) trackMediaInfo.height) / trackMediaInfo.width ;
        }
        this.mediaInfo = new MediaInfo(aspectRatio, trackMediaInfo.duration);
      }
    }
    // Nothing is cached while the original clip or its info is missing, so later calls try again.
    // Until then the shared default (16/9, duration 0) is returned, and changing its public fields
    // would affect every such caller.
    return mediaInfo != null ? mediaInfo : defaultMediaInfo;
  }

  /**
   * 获取预览片源
   */
  public IMediaTrackClip getPreviewClip() {
    IMediaTrackClip clip = createPreviewClip();
    if (clip == null) return null;
    return CommandUtils.applyTrimAndScale(clip, commands);
  }

  /**
   * 获取导出片源
   */
  public IMediaTrackClip getExportClip() {
    IMediaTrackClip clip = createExportClip();
    if (clip == null) return null;
    return CommandUtils.applyTrimAndMute(clip, commands);
  }

  /**
   * 创建预览片源（时间轴轨道）
   */
  protected abstract IMediaTrackClip createPreviewClip();

  /**
   * 创建导出片源
   */
  protected abstract IMediaTrackClip createExportClip();

  /**
   * 获取原始片源
   */
  public abstract IMediaTrackClip getSourceClip();

  /**
   * Returns the live list, so commands that callers add apply to every later preview or export
   * clip.
   */
  public List<Command> getCommands() {
    return commands;
  }

  //获取视频缩略图
  public Bitmap getThumbnail() {
    return null;
  }

}
