/*
 * Builds playback controls from a subclass's layout and drives a MediaPlayerControl through them.
 * The constructor inflates the layout, looks up each control by the id the subclass gives, and
 * wires play/pause, skip and seek-bar input to the player. Two runnables posted on the view's own
 * queue keep it current. progressUpdater refreshes the bar, the labels and the icon every second
 * while the view is visible. hider hides the view three seconds after the last interaction if the
 * player is playing. show() starts both, and hide() cancels both and notifies the listener. Until
 * setMediaPlayer is called, taps and refreshes do nothing.
 */
package com.valdano.android.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Playback controls drawn from a subclass's layout: a play/pause button, a seek bar and time
 * labels that drive a MediaPlayerControl. The subclass names its layout and the ids of the
 * controls in it; -1 means the layout has no such control.
 */
public abstract class AbsMediaController extends FrameLayout {

    /**
     * Called from each hide() call, whether by timeout or directly; not called when the owner
     * changes the visibility itself.
     */
    public interface OnHideListener {
        void onHide();
    }

    /** Shown controls hide after this long while playing, as the platform's controller does. */
    private static final int DEFAULT_TIMEOUT_MS = 3000;
    /** The bar, the time labels and the play/pause icon refresh about once a second while shown. */
    private static final int PROGRESS_INTERVAL_MS = 1000;
    private static final int FAST_FORWARD_MS = 15000;
    private static final int REWIND_MS = 5000;
    /**
     * The bar runs 0..1000, so one step is a thousandth of the duration, e.g. 60 ms for a 60 s
     * video.
     */
    private static final int SEEK_BAR_MAX = 1000;

    private MediaPlayerControl player;
    private OnHideListener onHideListener;
    private final ImageView pauseButton;
    private final ProgressBar progressBar;
    private final TextView timeText;
    private final TextView currentTimeText;
    private final TextView remainingTimeText;
    /**
     * True while the user holds the seek thumb; it keeps updateProgress from moving the thumb and
     * hider from hiding mid-drag.
     */
    private boolean dragging;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // The loop ends itself once the view is no longer visible, since it reposts only while
            // showing.
            if (isShowing()) {
                updateProgress();
                updatePausePlay();
                postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    private final Runnable hider = new Runnable() {
        @Override
        public void run() {
            // While paused or dragging nothing hides; the next scheduleHide arms the timer again.
            if (player != null && player.isPlaying() && !dragging) {
                hide();
            }
        }
    };

    public AbsMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The id getters run inside this constructor, before a subclass's own fields are set, so
        // they must return constants.
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        // The casts require the pause control to be an ImageView, the bar a ProgressBar and the
        // labels TextViews; an id of -1 gives null, and every later use checks for it.
        pauseButton = (ImageView) findControl(getPauseButtonResId());
        progressBar = (ProgressBar) findControl(getProgressBarResId());
        timeText = (TextView) findControl(getTimeTextViewResId());
        currentTimeText = (TextView) findControl(getCurrentTimeTextViewResId());
        remainingTimeText = (TextView) findControl(getRemainingTimeTextViewResId());

        if (pauseButton != null) {
            pauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePausePlay();
                }
            });
        }
        View fastForward = findControl(getFastForwardButtonResId());
        if (fastForward != null) {
            fastForward.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(FAST_FORWARD_MS);
                }
            });
        }
        View rewind = findControl(getRewindButtonResId());
        if (rewind != null) {
            rewind.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekBy(-REWIND_MS);
                }
            });
        }
        // Nothing here moves between items, so next and previous stay out of sight.
        hideControl(getNextButtonResId());
        hideControl(getPreviousButtonResId());

        if (progressBar != null) {
            progressBar.setMax(SEEK_BAR_MAX);
            // A plain ProgressBar only shows progress; only a SeekBar takes the user's seeks.
            if (progressBar instanceof SeekBar) {
                ((SeekBar) progressBar).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // fromUser skips the changes made by updateProgress, which would otherwise
                        // seek the player to where it already is.
                        if (fromUser && player != null) {
                            // Long math avoids int overflow on long media, e.g. 10,800,000 ms ×
                            // 1000; progress 250 of a 200,000 ms video seeks to 50,000 ms.
                            long position = (long) player.getDuration() * progress / SEEK_BAR_MAX;
                            player.seekTo((int) position);
                            // Labels are set here because updateProgress returns early while
                            // dragging.
                            setTimeLabels((int) position, player.getDuration());
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        dragging = true;
                        removeCallbacks(hider);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        dragging = false;
                        // Progress ticks were skipped during the drag, so the bar and icon are
                        // refreshed before the hide timer restarts.
                        updateProgress();
                        updatePausePlay();
                        scheduleHide();
                    }
                });
            }
        }
    }

    public abstract int getLayoutId();

    public abstract int getPauseButtonResId();

    public abstract int getFastForwardButtonResId();

    public abstract int getRewindButtonResId();

    public abstract int getNextButtonResId();

    public abstract int getPreviousButtonResId();

    public abstract int getProgressBarResId();

    public abstract int getTimeTextViewResId();

    public abstract int getCurrentTimeTextViewResId();

    public abstract int getRemainingTimeTextViewResId();

    public abstract int getPlayIconResId();

    public abstract int getPauseIconResId();

    public void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePausePlay();
    }

    public void setOnHideListener(OnHideListener listener) {
        onHideListener = listener;
    }

    /** A layout that offers saving shows its save control; the base has none. */
    public void setSaveButtonVisible(boolean isVisible) {
    }

    /**
     * Visibility is set first because progressUpdater stops when not showing. Removing before
     * posting keeps repeated show() calls from running two loops.
     */
    public void show() {
        setVisibility(VISIBLE);
        updateProgress();
        updatePausePlay();
        removeCallbacks(progressUpdater);
        post(progressUpdater);
        scheduleHide();
    }

    /**
     * Both runnables are removed so neither fires after the controls are gone.
     */
    public void hide() {
        removeCallbacks(progressUpdater);
        removeCallbacks(hider);
        setVisibility(GONE);
        if (onHideListener != null) {
            onHideListener.onHide();
        }
    }

    /** Read from the visibility, since the owner may hide the view itself. */
    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    private void scheduleHide() {
        // Removing first restarts the three-second count, so each interaction gets the full
        // timeout.
        removeCallbacks(hider);
        postDelayed(hider, DEFAULT_TIMEOUT_MS);
    }

    private View findControl(int id) {
        return id == -1 ? null : findViewById(id);
    }

    private void hideControl(int id) {
        View control = findControl(id);
        if (control != null) {
            control.setVisibility(GONE);
        }
    }

    private void togglePausePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay();
        scheduleHide();
    }

    private void seekBy(int deltaMs) {
        if (player != null) {
            // Rewind stops at 0, e.g. from 3,000 ms it seeks to 0 rather than -2,000.
            player.seekTo(Math.max(0, player.getCurrentPosition() + deltaMs));
            updateProgress();
            scheduleHide();
        }
    }

    private void updatePausePlay() {
        if (pauseButton == null || player == null) {
            return;
        }
        // The button shows what a tap will do: pause while playing, play while paused.
        boolean playing = player.isPlaying();
        pauseButton.setImageResource(playing ? getPauseIconResId() : getPlayIconResId());
        pauseButton.setContentDescription(getResources().getString(
                playing ? R.string.pause_description : R.string.play_description));
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        int position = player.getCurrentPosition();
        int duration = player.getDuration();
        if (progressBar != null) {
            // An unknown or zero duration would divide by zero, so the bar keeps its last value;
            // e.g. 30,000 of 120,000 ms gives 250.
            if (duration > 0) {
                progressBar.setProgress((int) ((long) SEEK_BAR_MAX * position / duration));
            }
            // The buffer percentage 0..100 is scaled to the bar's range, e.g. 40% gives 400.
            progressBar.setSecondaryProgress(player.getBufferPercentage() * SEEK_BAR_MAX / 100);
        }
        setTimeLabels(position, duration);
    }

    private void setTimeLabels(int position, int duration) {
        if (timeText != null) {
            timeText.setText(formatTime(duration));
        }
        if (currentTimeText != null) {
            currentTimeText.setText(formatTime(position));
        }
        if (remainingTimeText != null) {
            // Never goes below zero, e.g. 120,000 ms with the playhead at 30,000 ms shows
            // "-01:30".
            remainingTimeText.setText("-" + formatTime(Math.max(0, duration - position)));
        }
    }

    private static String formatTime(int timeMs) {
        // Negative times show as "00:00"; 65,000 ms gives "01:05", and 3,725,000 ms gives
        // "1:02:05" once hours appear.
        int totalSeconds = Math.max(0, timeMs) / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
