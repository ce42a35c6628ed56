// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.upstream;

import java.io.IOException;
import java.io.InputStream;

/** A source of bytes. The stand-in's form: open a stream on a uri. */
public interface DataSource {
    InputStream open(String uri) throws IOException;
}
