// Stand-in for ExoPlayer v1's player (com.google.android.exoplayer): plays nothing, but keeps the
// player's clock and walks its states IDLE -> PREPARING -> BUFFERING -> READY -> ENDED, reporting
// each change to the listeners on the main looper.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

final class StandInExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    private final int[] selectedTracks;

    private TrackRenderer[] renderers;
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = -1;
    /** Position at the last clock anchor, and the uptime of that anchor while playing. */
    private long positionMs;
    private long playingSinceMs = -1;
    /** Counts prepares, seeks and stops, so that a late step of an older one is dropped. */
    private int generation;
    /** Counts clock anchors, so that a scheduled end of an older run of the clock is dropped. */
    private int clockGeneration;
    private boolean released;

    StandInExoPlayer(int rendererCount) {
        selectedTracks = new int[rendererCount];
    }

    @Override
    public Looper getPlaybackLooper() {
        // The main looper is returned here, unlike ExoPlayer, whose playback looper belongs to its
        // own internal thread.
        return Looper.getMainLooper();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void prepare(TrackRenderer... renderers) {
        this.renderers = renderers;
        final TrackRenderer[] prepared = renderers;
        final int gen = ++generation;
        setState(STATE_PREPARING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception error = null;
                long duration = -1;
                // Renderers may share a source (video and audio of one stream): each is read once.
                Set<SampleSource> sources = Collections.newSetFromMap(new IdentityHashMap<SampleSource, Boolean>());
                try {
                    for (TrackRenderer renderer : prepared) {
                        SampleSource source = renderer.getSource();
                        if (source != null && sources.add(source)) {
                            source.prepare();
                            duration = Math.max(duration, source.getDurationMs());
                        }
                    }
                } catch (Exception e) {
                    // A load error, or a source that cannot play what it loaded.
                    error = e;
                }
                final Exception failure = error;
                final long knownDuration = duration;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(gen, knownDuration, failure);
                    }
                });
            }
        }, "StandInExoPlayer:prepare").start();
    }

    private void onPrepared(int gen, long duration, Exception failure) {
        synchronized (this) {
            if (released || gen != generation) {
                return;
            }
            if (failure != null) {
                setState(STATE_IDLE);
            } else {
                durationMs = duration;
            }
        }
        if (failure != null) {
            ExoPlaybackException error = new ExoPlaybackException(failure);
            for (Listener listener : listeners) {
                listener.onPlayerError(error);
            }
            return;
        }
        // The video renderer reports its format and size before the first frame would show.
        SampleSource videoSource = renderers[0].getSource();
        if (videoSource != null) {
            videoSource.reportFormat();
        }
        if (renderers[0] instanceof MediaCodecVideoTrackRenderer) {
            ((MediaCodecVideoTrackRenderer) renderers[0]).reportVideoSize();
        }
        synchronized (this) {
            buffer();
        }
    }

    /** Buffers at the current position, then becomes READY on the next turn of the looper. */
    private void buffer() {
        final int gen = ++generation;
        anchorClock();
        setState(STATE_BUFFERING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInExoPlayer.this) {
                    if (!released && gen == generation) {
                        setState(STATE_READY);
                        startClock();
                    }
                }
            }
        });
    }

    private void anchorClock() {
        positionMs = currentPosition();
        playingSinceMs = -1;
        ++clockGeneration;
    }

    /** While READY and playing, the clock runs and the end of the media is scheduled. */
    private void startClock() {
        if (state != STATE_READY || !playWhenReady) {
            return;
        }
        playingSinceMs = SystemClock.uptimeMillis();
        if (durationMs < 0) {
            // A live or unparsed stream has no end.
            return;
        }
        final int gen = clockGeneration;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (StandInExoPlayer.this) {
                    if (!released && gen == clockGeneration) {
                        positionMs = durationMs;
                        playingSinceMs = -1;
                        setState(STATE_ENDED);
                    }
                }
            }
        }, Math.max(0, durationMs - positionMs));
    }

    private long currentPosition() {
        long position = positionMs;
        if (playingSinceMs >= 0) {
            position += SystemClock.uptimeMillis() - playingSinceMs;
        }
        return durationMs >= 0 ? Math.min(position, durationMs) : position;
    }

    private void setState(int newState) {
        state = newState;
        final boolean pwr = playWhenReady;
        final int reported = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Listener listener : listeners) {
                        listener.onPlayerStateChanged(pwr, reported);
                    }
                }
            }
        });
    }

    @Override
    public int getTrackCount(int rendererIndex) {
        // No tracks are listed here, so none can be chosen by format, unlike ExoPlayer, which
        // counts the tracks its renderers expose.
        return 0;
    }

    @Override
    public MediaFormat getTrackFormat(int rendererIndex, int trackIndex) {
        return null;
    }

    @Override
    public synchronized void setSelectedTrack(int rendererIndex, int trackIndex) {
        selectedTracks[rendererIndex] = trackIndex;
    }

    @Override
    public synchronized int getSelectedTrack(int rendererIndex) {
        return selectedTracks[rendererIndex];
    }

    @Override
    public synchronized void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        anchorClock();
        this.playWhenReady = playWhenReady;
        startClock();
        setState(state);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released) {
                    for (Listener listener : listeners) {
                        listener.onPlayWhenReadyCommitted();
                    }
                }
            }
        });
    }

    @Override
    public synchronized boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isPlayWhenReadyCommitted() {
        // Always true here, since no playback thread has to catch up, unlike ExoPlayer, which
        // reports false until its playback thread applies the change.
        return true;
    }

    @Override
    public synchronized int getPlaybackState() {
        return state;
    }

    @Override
    public synchronized void seekTo(long position) {
        anchorClock();
        positionMs = durationMs >= 0 ? Math.min(position, durationMs) : position;
        if (state == STATE_BUFFERING || state == STATE_READY || state == STATE_ENDED) {
            buffer();
        }
    }

    @Override
    public synchronized void stop() {
        anchorClock();
        ++generation;
        if (state != STATE_IDLE) {
            setState(STATE_IDLE);
        }
    }

    @Override
    public synchronized void release() {
        stop();
        released = true;
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendMessage(TrackRenderer target, int messageType, Object message) {
        synchronized (this) {
            // The message is handled on the caller's thread under the player's lock, unlike
            // ExoPlayer, which delivers it on its playback thread.
            target.handleMessage(messageType, message);
        }
    }

    @Override
    public void blockingSendMessage(TrackRenderer target, int messageType, Object message) {
        // Nothing is waited for here, since sendMessage has already run the handler, unlike
        // ExoPlayer, which blocks until its playback thread handles the message.
        sendMessage(target, messageType, message);
    }

    @Override
    public synchronized long getDuration() {
        return durationMs;
    }

    @Override
    public synchronized long getCurrentPosition() {
        return currentPosition();
    }

    @Override
    public synchronized long getBufferedPosition() {
        // Nothing is downloaded: all that is known counts as buffered once ready.
        if (state == STATE_READY || state == STATE_ENDED) {
            return durationMs >= 0 ? durationMs : currentPosition();
        }
        return currentPosition();
    }

    @Override
    public synchronized int getBufferedPercentage() {
        if (durationMs <= 0) {
            return durationMs == 0 ? 100 : 0;
        }
        return (int) (getBufferedPosition() * 100 / durationMs);
    }
}
