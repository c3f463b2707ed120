/*
 * Turns a media playlist stream into an HlsPlaylist whose segments carry a running start time, a
 * duration and a sequence number. It reads line by line, holding the last #EXTINF duration until
 * the next non-tag line claims it, and it ignores all other tags. A bad header ends the parse with
 * an IOException, and a malformed number ends it with a NumberFormatException.
 */
package com.tencent.moka.mediaplayer.composition.download;

import android.net.Uri;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads an HLS media playlist (M3U8): each #EXTINF duration goes with the URI line after it;
 * #EXT-X-MEDIA-SEQUENCE numbers the first segment.
 */
class HlsParser {

    static HlsPlaylist parse(Uri uri, InputStream in) throws IOException {
        HlsPlaylist playlist = new HlsPlaylist();
        playlist.url = uri.toString();
        // Decodes as UTF-8, whatever the platform default is.
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist");
        }
        int sequence = 0;
        long start = 0;
        // -1 marks that no #EXTINF is waiting for its URI; a URI line seen in that state is
        // dropped.
        long pendingDuration = -1;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) {
                // Numbering continues from this value for the segments that follow.
                sequence = Integer.parseInt(line.substring("#EXT-X-MEDIA-SEQUENCE:".length()).trim());
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                // Converts seconds to rounded ms, so 9.9766 gives 9977. Any title after the comma
                // is ignored.
                pendingDuration = Math.round(Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value) * 1000);
            } else if (!line.startsWith("#") && pendingDuration >= 0) {
                HlsPlaylist.HlsSegment segment = new HlsPlaylist.HlsSegment();
                segment.uri = line;
                String name = Uri.parse(line).getLastPathSegment();
                segment.fileName = name == null ? "" : name;
                segment.sequence = sequence++;
                segment.startTime = start;
                segment.duration = pendingDuration;
                // Start times accumulate: durations of 4000 and 5000 give starts of 0 and 4000.
                start += pendingDuration;
                playlist.segments.add(segment);
                pendingDuration = -1;
            }
        }
        return playlist;
    }
}
