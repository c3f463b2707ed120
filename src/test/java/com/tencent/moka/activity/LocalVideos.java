/*
 * Writes a 4096-byte file of zeros into the app's files folder and registers metadata for its path
 * on ShadowMediaMetadataRetriever. Code that reads the path through MediaMetadataRetriever then
 * sees a 1280 × 720, unrotated video with sound and the given duration, and the bytes themselves
 * play no part.
 */
package com.tencent.moka.activity;

import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Video files on the test device, with the facts its media framework would report about them. */
final class LocalVideos {

    private LocalVideos() {
    }

    static String create(String name, long durationMs) {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[4096]);
        } catch (IOException e) {
            // The checked IOException is wrapped, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        String path = file.getAbsolutePath();
        // The duration is stored as a decimal string of milliseconds, so 5000 becomes "5000".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        return path;
    }
}
