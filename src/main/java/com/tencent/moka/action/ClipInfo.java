/*
 * Holds one selectable clip: its time range, display flags, cover and thumbnail, and the player
 * and preview sprite data used to draw a frame for it. clampTimes keeps the range inside the
 * player duration, and createPreviewBitmap cuts the cell for startTime out of previewFullBitmap.
 * playerInfo, previewManager and previewFullBitmap must be set before either method is called.
 */
package com.tencent.moka.action;

import android.graphics.Bitmap;

import com.tencent.moka.config.Timeouts;
import com.tencent.moka.player.PlaybackState;
import com.tencent.moka.protocol.jce.Poster;
import com.tencent.moka.utils.MokaLog;

public class ClipInfo {
    public long startTime;
    public long endTime;
    public String title;
    public int index;
    public boolean enabled;
    public boolean selected;
    public boolean visible;
    public String tag = "MaterialInfoManager";
    public String url;
    public String cover;
    public Bitmap thumbnail;
    public Poster poster;
    public PlaybackState playerInfo;
    public PreviewManager.PreviewData previewData;
    public PreviewManager previewManager;
    public Bitmap previewFullBitmap;

    /**
     * Keeps the clip at least Timeouts.getMinCutDuration() long and inside the player duration, using
     * the same units as getDuration(). Example: duration 10000, minimum 1000, start 9500 gives
     * start 9000 and end 10000. Otherwise, if start is not before end, end moves to start plus the
     * minimum.
     */
    public void clampTimes() {
        if ((startTime + Timeouts.getMinCutDuration()) > playerInfo.getDuration()) {
            startTime = playerInfo.getDuration() - Timeouts.getMinCutDuration();
            endTime = playerInfo.getDuration();
            MokaLog.warning(tag, "mStartTime + MIN_CUT_LENGTH > mPlayerInfo.getTotalTime()");
        } else if (startTime >= endTime) {
            endTime = startTime + Timeouts.getMinCutDuration();
            MokaLog.warning(tag, "mStartTime >= mEndTime");
        }
    }

    /**
     * Divides startTime and the duration by 1000 and lets PreviewManager.selectPreviewData choose
     * the sheet, so all cell arithmetic below uses those reduced units; returns null when the cell
     * does not fit the bitmap.
     */
    public Bitmap createPreviewBitmap() {
        int startTime2 = (int) (startTime / 1000);
        int totalTime = (int) (playerInfo.getDuration() / 1000);
        previewData = previewManager.selectPreviewData(startTime2, totalTime);

        // One sprite row spans column * period. Example: column 5, period 2, start 23 gives r0 =
        // (23 / 10) % 5 = 2 and c0 = (23 % 10) / 2 = 1.
        int r0 = ((startTime2 / (previewData.column * previewData.period)) % previewData.column);
        int c0 = ((startTime2 % (previewData.column * previewData.period)) / previewData.period);

        // When the next period would reach the end, the cell steps back one: column 5, r0 2, c0 0
        // becomes r0 1, c0 4. If both are already 0 nothing changes.
        if (startTime2 + previewData.period < totalTime) {
        } else if (c0 > 0) {
            c0--;
        } else if (r0 > 0) {
            r0 = r0 - 1;
            c0 = previewData.column - 1;
        }

        // Java's remainder keeps the dividend's sign, so a negative start would give negative
        // indexes; they are clamped to 0.
        if (c0 < 0) {
            MokaLog.warning(tag, "negative c=" + c0);
            c0 = 0;
        }

        if (r0 < 0) {
            MokaLog.warning(tag, "negative r=" + r0);
            r0 = 0;
        }

        MokaLog.info(tag, "r=" + r0 + " c=" + c0
                + " mPreviewFullBitmap.getWidth()=" + previewFullBitmap.getWidth()
                + " mPreviewFullBitmap.getHeight()=" + previewFullBitmap.getHeight()
                + " c * mPreviewData.width=" + (c0 * previewData.width)
                + " r * mPreviewData.height=" + (r0 * previewData.height)
                + " mPreviewData.width=" + previewData.width
                + " mPreviewData.height=" + previewData.height);

        Bitmap bitmap = null;
        // Crops only when the whole cell lies inside the full bitmap; for example width 160 and c0
        // 4 need a bitmap at least 800 wide.
        if (((c0 * previewData.width) + previewData.width) <= previewFullBitmap.getWidth()
                && ((r0 * previewData.height) + previewData.height) <= previewFullBitmap.getHeight()) {
            bitmap = Bitmap.createBitmap(previewFullBitmap,
                    c0 * previewData.width,
                    r0 * previewData.height,
                    previewData.width,
                    previewData.height);
        } else {
            MokaLog.warning(tag, "PreviewData changed!");
        }
        return bitmap;
    }

}
