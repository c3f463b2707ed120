package com.tencent.moka.utils.timing;

public class DurationUtils {
    private static final long TWENTY_SECONDS = 20 * 1000;

    /**
     * Get scale factor for duration.
     * Only duration that large than 20s will be scaled.
     */
    public static float getScaleFactor(long duration) {
        float factor = 1.0f;
        if (duration > TWENTY_SECONDS) {
            factor = TWENTY_SECONDS / (float) duration;
        }

        return factor;
    }

    /**
     * Size below 1500 gives 200, below 5000 gives 500, anything larger 1000.
     */
    public static int getDurationForSize(long size) {
        int duration = 1000;
        if (size < 1500) {
            duration = 200;
        } else if (size < 5000) {
            duration = 500;
        }
        return duration;
    }
}
