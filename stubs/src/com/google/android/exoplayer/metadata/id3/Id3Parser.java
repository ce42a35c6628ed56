// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.metadata.id3;

import com.google.android.exoplayer.metadata.MetadataParser;

import java.util.ArrayList;
import java.util.List;

/** The stand-in reads no ID3 data: every sample parses to no frames. */
public final class Id3Parser implements MetadataParser<List<Id3Frame>> {

    @Override
    public List<Id3Frame> parse(byte[] data, int size) {
        return new ArrayList<Id3Frame>();
    }
}
