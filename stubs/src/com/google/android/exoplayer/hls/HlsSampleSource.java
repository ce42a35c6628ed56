// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.hls;

import android.os.Handler;

import com.google.android.exoplayer.LoadControl;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.chunk.Format;

import java.io.IOException;

public final class HlsSampleSource implements SampleSource {

    public interface EventListener {
        void onLoadStarted(int sourceId, long length, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs);

        void onLoadCompleted(int sourceId, long bytesLoaded, int type, int trigger, Format format,
                long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(int sourceId, long bytesLoaded);

        void onLoadError(int sourceId, IOException e);

        void onUpstreamDiscarded(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);

        void onDownstreamFormatChanged(int sourceId, Format format, int trigger, long mediaTimeMs);
    }

    /** Trigger of the first format of a stream. */
    private static final int TRIGGER_INITIAL = 1;

    private final HlsChunkSource chunkSource;
    private final EventListener eventListener;
    private final int eventSourceId;

    /**
     * This stub drops loadControl, bufferSizeContribution and eventHandler, and calls the listener
     * directly; the library buffers through the load control and posts listener events on
     * eventHandler.
     */
    public HlsSampleSource(HlsChunkSource chunkSource, LoadControl loadControl, int bufferSizeContribution,
            Handler eventHandler, EventListener eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
        this.eventListener = eventListener;
        this.eventSourceId = eventSourceId;
    }

    @Override
    public void prepare() throws IOException {
        chunkSource.prepare();
    }

    @Override
    public long getDurationMs() {
        return chunkSource.getDurationMs();
    }

    @Override
    public void reportFormat() {
        if (eventListener != null && chunkSource.getSelectedFormat() != null) {
            eventListener.onDownstreamFormatChanged(eventSourceId, chunkSource.getSelectedFormat(), TRIGGER_INITIAL, 0);
        }
    }

    @Override
    public int[] getVideoSize() {
        Format format = chunkSource.getSelectedFormat();
        return format != null && format.width > 0 && format.height > 0
                ? new int[] {format.width, format.height} : null;
    }
}
