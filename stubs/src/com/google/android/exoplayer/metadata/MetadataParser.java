// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.metadata;

/**
 * This stub lacks the library's canParse(mimeType), and parse declares no ParserException here.
 */
public interface MetadataParser<T> {
    T parse(byte[] data, int size);
}
