/*
 * Shows a full-screen coach mark: a tinted overlay with a transparent circle cut at a point passed
 * in the intent extras, plus a call-out placed above and to the left of that point. onCreate reads
 * the point and radius, then adds a Shade view. Shade's constructor sets up its paints, starts the
 * call-out bounce when SDK_BUILD is above 19, and stores false under the preference key from
 * tooltip_target. On each draw Shade positions the call-out and paints the overlay. A touch-down
 * near the circle opens BrowseStreamsActivity; any other touch-down closes the overlay.
 */
package com.cynovan.cnnmoney.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.cynovan.cnnmoney.CNNMoneyStreamApplication;
import com.cynovan.cnnmoney.R;
import com.cynovan.cnnmoney.base.activities.BaseActivity;
import com.cynovan.cnnmoney.ui.custom.CondensedRegularTextView;

public class CoachMarkFeatureActivity extends BaseActivity {

    private static final String gotIt = "Got it! \uD83D\uDC4D ";
    private static final String TAG = CoachMarkFeatureActivity.class
            .getSimpleName();
    // Hole properties to highlight circle
    private float xPos;
    private float yPos;
    private float holeRadius;
    private float holeMargin;
    private float callOutMarginX;
    private float callOutMarginY;
    private CondensedRegularTextView gotItTxt;
    private LinearLayout shadeContainer;
    private LinearLayout callOut;
    private String toolTipFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView below, because the framework rejects window feature
        // requests once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.fabtooltip);

        // A missing float extra reads as 0, which would put the hole at the top-left corner with
        // no size.
        xPos = this.getIntent().getExtras()
                .getFloat("FAB_Xpos");
        yPos = this.getIntent().getExtras()
                .getFloat("FAB_Ypos");
        holeRadius = this.getIntent().getExtras()
                .getFloat("FAB_Radius");
        toolTipFlag = this.getIntent().getExtras().getString("tooltip_target");
        holeMargin = 0;
        callOutMarginX = 0f;
        // onDraw lifts the call-out 200 px above the hole centre, and the X margin of 0 puts its
        // right edge on the centre.
        callOutMarginY = 200f;

        shadeContainer = (LinearLayout) findViewById(R.id.shade_container);
        callOut = (LinearLayout) findViewById(R.id.fab_tooltip_call_out);
        gotItTxt = (CondensedRegularTextView) findViewById(R.id.tooltip_got_it);

        if (gotItTxt != null) {
            gotItTxt.setText(gotIt);
        }

        if (shadeContainer != null)
            shadeContainer.addView(new Shade(getBaseContext(), xPos, yPos,
                    holeRadius + holeMargin));

    }

    private class CallOutDecayAnimation extends TranslateAnimation {

        public CallOutDecayAnimation(float fromXDelta, float toXDelta,
                                     float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);

            // The animation waits 2000 ms, then runs for 7000 ms. TranslateAnimation scales the
            // from-to delta by the interpolator output, so a DecayInterpolator peak of about 26.5
            // overshoots that distance many times before it settles.
            setStartOffset(2000);
            setDuration(7000);
            setInterpolator(new DecayInterpolator());
        }

    }

    private class ShadeAnimation extends Animation {
        Shade shade;
        float r;

        public ShadeAnimation(Shade shade, float radius) {
            this.shade = shade;
            this.r = radius;

            setInterpolator(new ShadeJiggleInterpolator());
            setDuration(1100);
            setRepeatCount(Animation.INFINITE);
            setRepeatMode(Animation.REVERSE);
            startNow();
        }

        @Override
        protected void applyTransformation(float interpolatedTime,
                                           Transformation t) {
            super.applyTransformation(interpolatedTime, t);

            // The radius grows by up to a tenth: with r at 50, the drawn radius moves between 50
            // and 55, then back again because of REVERSE.
            shade.setRadius(r + r / 10f * interpolatedTime);
            shade.invalidate();
        }

    }

    private class ShadeJiggleInterpolator implements Interpolator {
        private float prev = 0f;
        private float maxDelta = .2f;

        public ShadeJiggleInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // If the input jumps more than 0.2 from the last accepted input, this returns 0 and
            // leaves prev unchanged. Otherwise the cosine eases the output from 0 at input 0,
            // through 0.5 at input 0.5, to 1 at input 1.
            if (Math.abs(input - prev) > maxDelta) {
                return 0;
            } else {
                prev = input;
                return (float) (Math.cos((1 + input) * Math.PI) / 2.0f) + .5f;
            }
        }
    }

    private class DecayInterpolator implements Interpolator {
        private float amp = 30f;
        private float freq = 4f;
        private float decay = 2.0f;
        private float prev = 0f;
        private float maxDelta = .14f;

        public DecayInterpolator() {
        }

        @Override
        public float getInterpolation(float input) {
            // This uses the same jump guard, with a limit of 0.14. The output is four sine cycles
            // over the run, damped by e^(-2·input): input 0.0625 gives 30/e^0.125, about 26.5, and
            // input 1 gives 0.
            if (Math.abs(input - prev) > maxDelta) {
                return 0;
            } else {
                prev = input;
                return (float) (amp * Math.sin(freq * input * Math.PI * 2.0) / Math
                        .exp(decay * input));
            }
        }
    }

    private class Shade extends View {

        private final Xfermode cut = new PorterDuffXfermode(
                PorterDuff.Mode.CLEAR);
        public float xPos;
        public float yPos;
        public float radius;
        private Paint shade;
        private Paint hole;

        public Shade(Context context) {
            super(context);
        }

        public Shade(Context context, float x, float y, float r) {

            super(context);
            xPos = x;
            yPos = y - 3.2f;

            radius = r;
            shade = new Paint();
            shade.setColor(this.getResources()
                    .getColor(R.color.shadecolor));
            shade.setStyle(Paint.Style.FILL);

            hole = new Paint();
            hole.setColor(Color.TRANSPARENT);
            hole.setAntiAlias(true);
            hole.setStyle(Paint.Style.FILL);
            hole.setXfermode(cut);

            // Both the call-out animation and the cleared hole are limited to SDK_BUILD above 19.
            // Below that, the overlay is a plain tint and the call-out does not move.
            if (CNNMoneyStreamApplication.SDK_BUILD > 19) {
                startCallOutAnimation();
            }

            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this.getContext());
            // The flag is written as false as soon as the overlay is built, whether or not the
            // user touches it.
            sp.edit().putBoolean(toolTipFlag,false).apply();

        }

        public Shade(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        private void startCallOutAnimation() {
            callOut.setAnimation(new CallOutDecayAnimation(0f, 0f, callOut
                    .getY(), callOut.getPivotY() - 1f));
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    handleOnTouch(event);
                    break;
            }
            // Returning false gives up the rest of the gesture, so only ACTION_DOWN ever reaches
            // handleOnTouch.
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            if (callOut != null) {
                // The call-out is placed on every draw so its bottom-right corner sits up and to
                // the left of the hole. For example, with xPos 900, width 400, yPos 1500 and
                // height 300, it lands at x 500, y 1000.
                callOut.setX(xPos - callOut.getWidth() - callOutMarginX);
                callOut.setY(yPos - callOut.getHeight() - callOutMarginY);
            }

            // The tint fills the whole canvas first, then the CLEAR paint erases the circle.
            // Drawing in the other order would cover the hole.
            canvas.drawPaint(shade);
            if (CNNMoneyStreamApplication.SDK_BUILD > 19) {
                canvas.drawCircle(xPos, yPos, radius, hole);
            }
        }

        private void handleOnTouch(MotionEvent event) {
            // The hit box is a square of side 2·holeRadius around the shifted centre, using the
            // activity's holeRadius rather than the animated radius. The touch is widened to a 20
            // px square, and any overlap counts as a hit.
            RectF button = new RectF(xPos - holeRadius, yPos
                    - holeRadius, xPos + holeRadius, yPos
                    + holeRadius);
            RectF touch = new RectF(event.getX() - 10, event.getY() - 10,
                    event.getX() + 10, event.getY() + 10);
            if (touch.intersect(button)) {
                // Touched a button
                handleAddStreams();
            } else {
                // outside of button, close the tooltip
                finish();
            }
        }

        private void handleAddStreams() {
            Bundle b = new Bundle();
            b.putInt("left", 0);
            b.putInt("right", 1000);
            b.putString("title_tag", getResources().getString(R.string.add_topics_activity_title));

            Intent intentAddStream = new Intent(CoachMarkFeatureActivity.this,
                    BrowseStreamsActivity.class);
            intentAddStream.putExtras(b);
            startActivity(intentAddStream);
            overridePendingTransition(R.anim.fadein, R.anim.fadeout);

            finish();
        }

        public float getRadius() {
            return radius;
        }

        public void setRadius(float radius) {
            this.radius = radius;
        }
    }

}
