// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.extractor;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.upstream.Allocator;
import com.google.android.exoplayer.upstream.DataSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * A progressive file. The stand-in reads only its length: for an MP4 file, from the movie header
 * (moov/mvhd); for other files it stays unknown, and no format is reported.
 */
public final class ExtractorSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadError(int sourceId, IOException e);
    }

    private final Uri uri;
    private final DataSource dataSource;
    private long durationMs = -1;

    public ExtractorSampleSource(Uri uri, DataSource dataSource, Allocator allocator, int requestedBufferSize,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public void prepare() throws IOException {
        InputStream in = dataSource.open(uri.toString());
        try {
            durationMs = readMp4DurationMs(new DataInputStream(in), Long.MAX_VALUE);
        } finally {
            in.close();
        }
    }

    /** Walks the boxes of an MP4 file to the movie header; -1 if there is none. */
    private static long readMp4DurationMs(DataInputStream in, long length) throws IOException {
        long read = 0;
        while (read + 8 <= length) {
            long size;
            int type;
            try {
                size = in.readInt() & 0xffffffffL;
                type = in.readInt();
            } catch (EOFException e) {
                return -1;
            }
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (type == 0x6d6f6f76 /* moov */) {
                return readMp4DurationMs(in, size == 0 ? Long.MAX_VALUE : size - header);
            }
            if (type == 0x6d766864 /* mvhd */) {
                int version = in.readInt() >>> 24;
                in.skipBytes(version == 1 ? 16 : 8);
                long timescale = in.readInt() & 0xffffffffL;
                long duration = version == 1 ? in.readLong() : in.readInt() & 0xffffffffL;
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            if (size == 0 || size < header) {
                // The box runs to the end of the file, or the file is not MP4.
                return -1;
            }
            long toSkip = size - header;
            while (toSkip > 0) {
                long skipped = in.skip(toSkip);
                if (skipped <= 0) {
                    if (in.read() < 0) {
                        return -1;
                    }
                    skipped = 1;
                }
                toSkip -= skipped;
            }
            read += size;
        }
        return -1;
    }

    @Override
    public long getDurationMs() {
        return durationMs;
    }

    @Override
    public void reportFormat() {
    }

    @Override
    public int[] getVideoSize() {
        return null;
    }
}
