// Stand-in for ExoPlayer v1 (com.google.android.exoplayer): a renderer that plays nothing; see StandInExoPlayer.
package com.google.android.exoplayer.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;
import java.util.List;

/** Draws the current cues' text at the bottom of the view, in the set style and size. */
public final class SubtitleLayout extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<Cue> cues = Collections.emptyList();
    private float fractionalTextSize = 0.0533f;
    private CaptionStyleCompat style = CaptionStyleCompat.DEFAULT;

    public SubtitleLayout(Context context) {
        this(context, null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCues(List<Cue> cues) {
        this.cues = cues;
        invalidate();
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        invalidate();
    }

    public void setStyle(CaptionStyleCompat style) {
        this.style = style;
        invalidate();
    }

    /**
     * This stub uses only the foreground color and typeface; the library also paints background,
     * window and edge styles.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(style.foregroundColor);
        paint.setTypeface(style.typeface);
        paint.setTextSize(fractionalTextSize * getHeight());
        paint.setTextAlign(Paint.Align.CENTER);
        float y = getHeight() - paint.getTextSize();
        for (int i = cues.size() - 1; i >= 0; i--) {
            canvas.drawText(String.valueOf(cues.get(i).text), getWidth() / 2f, y, paint);
            y -= paint.getTextSize() * 1.2f;
        }
    }
}
