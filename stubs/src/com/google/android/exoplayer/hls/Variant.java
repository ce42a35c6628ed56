// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

import com.google.android.exoplayer.chunk.Format;

public final class Variant {
    public final String url;
    public final Format format;

    public Variant(String url, Format format) {
        this.url = url;
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }
}
