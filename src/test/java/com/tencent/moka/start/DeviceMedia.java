/*
 * Stands in for the device's video store. addVideo writes a placeholder file in the camera folder,
 * gives Robolectric's metadata retriever and media player shadows its duration, size and tracks,
 * and records it in a static list. The same class is registered as the MediaStore provider on the
 * first addVideo and answers queries from that list. Both sides lock DeviceMedia.class, since
 * addVideo is static synchronized, so a query sees a video either fully added or not at all.
 */
package com.tencent.moka.start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The videos on the device: files in the camera folder, what the media framework reads from
 * them, and the MediaStore (authority "media") that lists them newest first.
 */
public class DeviceMedia extends ContentProvider {

    private static final List<Object[]> videos = new ArrayList<Object[]>();
    private static boolean registered;

    /** Puts a 1280x720 video of durationMs on the device and returns its path. */
    public static synchronized String addVideo(String name, long durationMs) {
        // The provider is set up only on the first call; the static flag keeps later calls from
        // registering it again.
        if (!registered) {
            Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);
            registered = true;
        }
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The file only has to exist. What the media classes report about it comes from the
            // facts registered below under its path.
            out.write(new byte[4096]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String path = file.getAbsolutePath();
        // Each pair is a metadata key, written as text, and its value; the loop parses the key
        // back to an int.
        String[][] facts = {
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_DURATION), String.valueOf(durationMs)},
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), "1280"},
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), "720"},
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), "0"},
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO), "yes"},
                {String.valueOf(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO), "yes"}};
        for (String[] fact : facts) {
            ShadowMediaMetadataRetriever.addMetadata(path, Integer.parseInt(fact[0]), fact[1]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationMs, 0));
        // A row is {_id, path, duration}, prepended with id size+1, so ids rise and index 0 is the
        // newest: after adding a then b the list is [2 b, 1 a].
        videos.add(0, new Object[]{(long) videos.size() + 1, path, durationMs});
        return path;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Answers the video table: every video newest first, or the one whose _data is the selection argument. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection the cursor has _id, _data and duration; any other requested column
        // stays null in every row.
        String[] columns = projection != null ? projection
                : new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        MatrixCursor cursor = new MatrixCursor(columns);
        synchronized (DeviceMedia.class) {
            for (Object[] video : videos) {
                // Only the first selection argument filters, by exact path. The selection text,
                // URI and sort order are ignored, so rows always come in list order, newest first.
                if (selectionArgs != null && selectionArgs.length > 0 && !selectionArgs[0].equals(video[1])) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int i = 0; i < columns.length; i++) {
                    if (MediaStore.Video.Media._ID.equals(columns[i])) {
                        row[i] = video[0];
                    } else if (MediaStore.Video.Media.DATA.equals(columns[i])) {
                        row[i] = video[1];
                    } else if (MediaStore.Video.Media.DURATION.equals(columns[i])) {
                        row[i] = video[2];
                    }
                }
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "video/mp4";
    }

    /**
     * The table can't be changed through the provider: insert returns no URI, and delete and
     * update change no rows.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
