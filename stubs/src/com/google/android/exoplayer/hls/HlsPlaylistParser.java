// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.upstream.UriLoadable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses an M3U8 playlist: a master one into its variants and renditions, a media one into its length. */
public final class HlsPlaylistParser implements UriLoadable.Parser<HlsPlaylist> {

    private static final Pattern BANDWIDTH = Pattern.compile("[^-]BANDWIDTH=(\\d+)");
    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");
    private static final Pattern FRAME_RATE = Pattern.compile("FRAME-RATE=([\\d.]+)");
    private static final Pattern TYPE = Pattern.compile("TYPE=([A-Z-]+)");
    private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");
    private static final Pattern URI = Pattern.compile("URI=\"([^\"]*)\"");
    private static final Pattern EXTINF = Pattern.compile("#EXTINF:([\\d.]+)");

    @Override
    public HlsPlaylist parse(String connectionUrl, InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        String line = reader.readLine();
        if (line == null || !line.trim().startsWith("#EXTM3U")) {
            throw new IOException("Not an M3U8 playlist: " + connectionUrl);
        }
        List<Variant> variants = new ArrayList<Variant>();
        List<Variant> audios = new ArrayList<Variant>();
        List<Variant> subtitles = new ArrayList<Variant>();
        boolean master = false;
        boolean ended = false;
        double durationSec = 0;
        String streamInf = null;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
                streamInf = line;
            } else if (line.startsWith("#EXT-X-MEDIA")) {
                String type = find(TYPE, line, 1);
                Variant rendition = new Variant(find(URI, line, 1),
                        new Format(find(NAME, line, 1), null, -1, -1, -1, -1));
                if ("AUDIO".equals(type)) {
                    audios.add(rendition);
                } else if ("SUBTITLES".equals(type)) {
                    subtitles.add(rendition);
                }
            } else if (line.startsWith("#EXTINF")) {
                String seconds = find(EXTINF, line, 1);
                durationSec += seconds == null ? 0 : Double.parseDouble(seconds);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            } else if (!line.startsWith("#") && streamInf != null) {
                variants.add(new Variant(line, new Format(Integer.toString(variants.size()), "application/x-mpegURL",
                        toInt(find(RESOLUTION, streamInf, 1)), toInt(find(RESOLUTION, streamInf, 2)),
                        find(FRAME_RATE, streamInf, 1) == null ? -1 : Float.parseFloat(find(FRAME_RATE, streamInf, 1)),
                        toInt(find(BANDWIDTH, " " + streamInf, 1)))));
                streamInf = null;
            }
        }
        if (master) {
            return new HlsMasterPlaylist(connectionUrl, variants, audios, subtitles);
        }
        return new HlsMediaPlaylist(connectionUrl, (long) (durationSec * 1000000), !ended);
    }

    private static String find(Pattern pattern, String line, int group) {
        Matcher matcher = pattern.matcher(line);
        return matcher.find() ? matcher.group(group) : null;
    }

    private static int toInt(String value) {
        return value == null ? -1 : Integer.parseInt(value);
    }
}
