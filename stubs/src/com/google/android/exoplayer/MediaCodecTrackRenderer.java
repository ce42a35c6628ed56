// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer;

import android.media.MediaCodec;
import android.os.Handler;

/** A renderer that would decode its source with a MediaCodec; the stand-in decodes nothing. */
public abstract class MediaCodecTrackRenderer extends TrackRenderer {

    public interface EventListener {
        void onDecoderInitializationError(DecoderInitializationException e);

        void onCryptoError(MediaCodec.CryptoException e);

        void onDecoderInitialized(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }

    public final CodecCounters codecCounters = new CodecCounters();

    protected final SampleSource source;
    protected final Handler eventHandler;

    MediaCodecTrackRenderer(SampleSource source, Handler eventHandler) {
        this.source = source;
        this.eventHandler = eventHandler;
    }

    @Override
    SampleSource getSource() {
        return source;
    }
}
