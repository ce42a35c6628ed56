/*
 * A ViewGroup that shows a floating action menu: item rows built from a label string array and an
 * icon array, plus a toggle view added last. onAttachedToWindow builds the children; onLayout pins
 * the toggle to the bottom-right of the padded area and stacks the items above it. Tapping the
 * toggle's fab calls toggle(), which is debounced. expand grows this view to match its parent,
 * fades in a white backdrop, rotates the fab and staggers the items in. collapse reverses this
 * and, when the animation ends, shrinks the view back to the toggle's size. Label and icon
 * resource IDs must be set before attach, otherwise attaching throws.
 */
package com.cynovan.cnnmoney.ui.custom;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.appdynamics.eumagent.runtime.InstrumentationCallbacks;
import com.cynovan.cnnmoney.R;

/**
 * FLoating Action Button Menu,  this view will show up for default views.
 */
@RemoteViews.RemoteView
public class FloatingMenu extends ViewGroup {

    /**
     * Receives the item's position in the labels array, not its child index; these can differ when
     * icons are skipped.
     */
    public interface OnItemClickListener {

        void onClick(int position);
    }

    @LayoutRes
    private final int MENU_ITEM_LAYOUT_ID = R.layout.floating_action_menu_item;
    @LayoutRes
    private final int MENU_TOGGLE_LAYOUT_ID = R.layout.floating_action_menu_toggle;
    /**
     * Item layouts must tag their TextView and ImageView with these; without them newItemView
     * calls setText on null and throws NullPointerException.
     */
    private final String LABEL_TAG = "label";
    private final String ICON_TAG = "icon";
    /**
     * Static, so all menus share the same interpolator instances.
     */
    private static Interpolator expandInterpolator = new DecelerateInterpolator();
    private static Interpolator alphaExpandInterpolator = new DecelerateInterpolator();

    enum State {EXPANDED, COLLAPSED}

    /**
     * expand sets EXPANDED as soon as it starts, but collapse sets COLLAPSED only when its
     * animation ends, so isExpanded stays true while the menu is collapsing.
     */
    private State state = State.COLLAPSED;
    private
    @ArrayRes
    int labelResourceIds = -1, iconResourceIds = -1;
    /**
     * The time of the last accepted toggle; starting at 0 lets the first tap through.
     */
    private long mTimeStamp = 0;
    private final long DELAY = 500;
    
    /**
     * Always the last child; layout and animation loops treat index getChildCount() - 1 as the
     * toggle.
     */
    private View toggle;
    
    private OnItemClickListener itemClickListener;

    public FloatingMenu(Context context) {
        this(context, null);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the children here lets onAttachedToWindow rebuild items and toggle on re-attach
        // without duplicating them.
        removeAllViews();
    }

    public FloatingMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FloatingMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * this will expand or collapse the menu
     */
    public void toggle() {
        // Example: with an accepted toggle at 1000 ms, a tap at 1300 ms (difference 300) is
        // dropped and one at 1501 ms is accepted; only accepted taps update the timestamp.
        if(System.currentTimeMillis() - mTimeStamp > DELAY) {
            if (state == State.EXPANDED) {
                collapse();
            } else {
                expand();
            }
            mTimeStamp = System.currentTimeMillis();
        }
    }
    
    public boolean isExpanded() {
        return state == State.EXPANDED;
    }

    /**
     * hide the items in order
     * animate alpha, scale and translate Y axis
     */
    public void collapse() {
        AnimatorSet animator = new AnimatorSet();
        int count = getChildCount();
        // count - 1 leaves out the toggle. Delays grow with child index, so child 0, the topmost
        // row, hides first.
        for (int i = 0; i < count - 1; i++) {
            View item = getChildAt(i);
            collapseItem(item, i, animator);
        }
        ObjectAnimator toggleAnimator = new ObjectAnimator();
        toggleAnimator.setTarget(toggle.findViewById(R.id.fab));
        toggleAnimator.setProperty(ROTATION);
        toggleAnimator.setFloatValues(135, 0);

        animator.play(newHideBackgroundAnimator());
        animator.play(toggleAnimator);

        // Passes null in place of the backdrop collapse handler that expand installs.
        InstrumentationCallbacks.setOnClickListenerCalled(this, null);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The size is reset only after the animation, so items stay inside the full-size
                // bounds while they fade out.
                state = State.COLLAPSED;
                LayoutParams params = getLayoutParams();
                // Example: 16 px padding on every side and a 56x56 toggle give 88x88.
                params.width = getPaddingStart() + getPaddingEnd() + toggle.getMeasuredWidth();
                params.height = getPaddingTop() + getPaddingBottom() + toggle.getMeasuredHeight();
                setLayoutParams(params);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    /**
     * start animation to show menu items
     * animate alpha, scale and translate Y axis
     */
    public void expand() {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Filling the parent gives the backdrop the whole area and gives the items room to be laid
        // out above the toggle.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        setLayoutParams(params);

        AnimatorSet animator = new AnimatorSet();
        int count = getChildCount();
        for (int i = 0; i < count - 1; i++) {
            View item = getChildAt(i);
            // Reverse index: with three items plus the toggle (count 4), children 0, 1 and 2 get
            // 4, 3 and 2. That gives base delays of 200, 150 and 100 ms, so the row nearest the
            // toggle appears first.
            int index = count - i;
            expandItem(item, index, animator);
        }
        ObjectAnimator toggleAnimator = new ObjectAnimator();
        toggleAnimator.setTarget(toggle.findViewById(R.id.fab));
        toggleAnimator.setProperty(ROTATION);
        toggleAnimator.setFloatValues(0, 135);

        animator.play(newShowBackgroundAnimator());
        animator.play(toggleAnimator);
        animator.start();
        state = State.EXPANDED;

        // While expanded, a tap on the backdrop collapses the menu.
        InstrumentationCallbacks.setOnClickListenerCalled(this, new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapse();
            }
        });
    }

    

    /**
     * Set listener to be invoked when a menu item is clicked.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Resource ID of array to be used as icons for the items. Drawables will be retrieved
     * from an array of drawables with the resource ID specified by the {@code app:fam_icons} XML
     * attribute.
     *
     * @param resourceId Resource ID for the icons array whose object is type TypedArray.
     */
    public void setIconResourceIds(@ArrayRes int resourceId) {
        this.iconResourceIds = resourceId;
    }

    /**
     * Resource ID of string array to be used as text labels for the items  * specified by the
     * {@code app:fam_labels} XML attribute.
     *
     * @param resourceId Resource ID for the labels array
     */
    public void setLabelResourceIds(@ArrayRes int resourceId) {
        this.labelResourceIds = resourceId;
    }

    private void init(Context context, AttributeSet attrs) {
        // Reads app:fam_labels and app:fam_icons; either one missing stays -1 until the setters
        // are called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatingMenu);
        if (a != null) {
            labelResourceIds = a.getResourceId(R.styleable.FloatingMenu_fam_labels, -1);
            iconResourceIds = a.getResourceId(R.styleable.FloatingMenu_fam_icons, -1);
            a.recycle();
        }
    }
    
    private void validResourceIdsOrThrow() {
        if (labelResourceIds == -1) {
            throw new RuntimeException("Invalid or missing labels resource id. Please add "
                    + "app:fam_labels attribute or use setLabelResourceIds method");
        }
        if (iconResourceIds == -1) {
            throw new RuntimeException("Invalid or missing icons resource id. Please add "
                    + "app:fam_icons attribute or use setIconResourceIds method");
        }
    }
    
    private void populateItems() {
        validResourceIdsOrThrow();
        // Item count follows the labels array; icon i is paired with label i.
        String[] labels = getResources().getStringArray(labelResourceIds);
        TypedArray icons = getResources().obtainTypedArray(iconResourceIds);
        for (int i = 0; i < labels.length; i++) {
            int resId = icons.getResourceId(i, -1);
            // A label whose icon entry does not resolve gets no view, but later items keep their
            // array index.
            if (resId != -1) {
                Drawable icon = getResources().getDrawable(resId);
                View menutItem = newItemView(labels[i], icon);
                addView(menutItem);
                // Final copy so each listener reports its own array position.
                final int index  = i;
                View.OnClickListener listener = new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (itemClickListener != null) {
                            itemClickListener.onClick(index);
                        }
                        collapse();
                    }
                };
                InstrumentationCallbacks.setOnClickListenerCalled(menutItem,listener);
                // The same listener goes on the icon view, so tapping the icon reports the same
                // index and also collapses.
                InstrumentationCallbacks.setOnClickListenerCalled(menutItem.findViewWithTag(ICON_TAG), listener);
            }
        }
        // The TypedArray is recycled after the loop, since the icons were already read from it.
        icons.recycle();
    }

    
    private View newItemView(String label, Drawable icon) {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View item = layoutInflater.inflate(MENU_ITEM_LAYOUT_ID, null, false);
        TextView tv = (TextView) item.findViewWithTag(LABEL_TAG);
        tv.setText(label);
        ((ImageView) item.findViewWithTag(ICON_TAG)).setImageDrawable(icon);
        return item;
    }
    
    private ObjectAnimator newShowBackgroundAnimator() {
        // Drawable alpha runs from 0 to 255, so 200 leaves the white backdrop mostly opaque.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", 0, 200);
        // The target is the background drawable that onAttachedToWindow sets to white with alpha
        // 0.
        ObjectAnimator showBg = ObjectAnimator.ofPropertyValuesHolder(getBackground(), alpha);
        showBg.setTarget(getBackground());
        showBg.setInterpolator(expandInterpolator);
        showBg.setDuration(300);

        return showBg;
    }

    private ObjectAnimator newHideBackgroundAnimator() {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofInt("alpha", 200, 0);
        ObjectAnimator showBg = ObjectAnimator.ofPropertyValuesHolder(getBackground(), alpha);
        showBg.setTarget(getBackground());
        showBg.setInterpolator(expandInterpolator);
        showBg.setDuration(300);
        showBg.start();
        return showBg;
    }

    private void expandItem(final View item, final int i, AnimatorSet set) {
        int delay;
        // i is the reverse index from expand or the child index from collapse; each step adds 50
        // ms.
        delay = (i) * 50;
        final View icon = item.findViewWithTag(ICON_TAG);
        final View label = item.findViewWithTag(LABEL_TAG);
        //Reset child view alpha value to zero
        item.setAlpha(0);
        //item animator set for translation, alpha and scale animation on child menu
        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(item);
        animator.setInterpolator(expandInterpolator);
        animator.setProperty(TRANSLATION_Y);
        int h = item.getMeasuredHeight();
        // The row slides up from half its height below its place: h = 120 animates translationY
        // from 60 to 0.
        animator.setFloatValues(h / 2, 0f);
        animator.setRepeatCount(0);
        animator.setDuration(150);
        // Translation starts 20 ms after the alpha and scale animators, so the row begins fading
        // in before it moves.
        animator.setStartDelay(delay + 20);

        ObjectAnimator alphaAnimatorView = new ObjectAnimator();
        alphaAnimatorView.setTarget(item);
        alphaAnimatorView.setInterpolator(alphaExpandInterpolator);
        alphaAnimatorView.setProperty(ALPHA);
        alphaAnimatorView.setFloatValues(0f, 1f);
        alphaAnimatorView.setRepeatCount(0);
        alphaAnimatorView.setDuration(300);
        alphaAnimatorView.setStartDelay(delay);

        ObjectAnimator animatorScaleY = new ObjectAnimator();
        animatorScaleY.setTarget(icon);
        animatorScaleY.setInterpolator(alphaExpandInterpolator);
        animatorScaleY.setProperty(SCALE_Y);
        animatorScaleY.setFloatValues(0.5f, 1f);
        animatorScaleY.setRepeatCount(0);
        animatorScaleY.setDuration(150);
        animatorScaleY.setStartDelay(delay);

        ObjectAnimator animatorScaleX = new ObjectAnimator();
        animatorScaleX.setTarget(icon);
        animatorScaleX.setInterpolator(alphaExpandInterpolator);
        animatorScaleX.setProperty(SCALE_X);
        animatorScaleX.setFloatValues(0.5f, 1f);
        animatorScaleX.setRepeatCount(0);
        animatorScaleX.setDuration(150);
        animatorScaleX.setStartDelay(delay);


        // Labels lag further: for i = 2 the base 100 ms becomes 160 ms.
        delay += i * 30;
        label.setAlpha(0);
        ObjectAnimator animatorTextAlpha = new ObjectAnimator();
        animatorTextAlpha.setTarget(label);
        animatorTextAlpha.setInterpolator(alphaExpandInterpolator);
        animatorTextAlpha.setProperty(ALPHA);
        animatorTextAlpha.setFloatValues(0f, 1f);
        animatorTextAlpha.setRepeatCount(0);
        animatorTextAlpha.setDuration(350);
        animatorTextAlpha.setStartDelay(delay);

        // Scales only horizontally, pivoting on the right edge, so the label grows leftward from
        // the icon side.
        ScaleAnimation textAnimator = new ScaleAnimation(0.0f, 1.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        textAnimator.setDuration(150);
        textAnimator.setInterpolator(alphaExpandInterpolator);

        animatorTextAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // This view animation starts when the label's alpha animator starts, so it
                // inherits that animator's start delay.
                label.startAnimation(textAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Each animator is added with play() alone and no ordering, so all of them start together;
        // the stagger comes only from their start delays.
        set.play(animator);
        set.play(alphaAnimatorView);
        set.play(animatorScaleX);
        set.play(animatorScaleY);
        set.play(animatorTextAlpha);


    }

    private void collapseItem(final View item, final int i, AnimatorSet set) {
        int delay;
        delay = (i) * 50;
        final View icon = item.findViewWithTag(ICON_TAG);
        final View label = item.findViewWithTag(LABEL_TAG);

        ObjectAnimator animator = new ObjectAnimator();
        animator.setTarget(item);
        animator.setInterpolator(expandInterpolator);
        animator.setProperty(TRANSLATION_Y);
        int h = item.getMeasuredHeight();
        animator.setFloatValues(0f, h / 2);
        animator.setRepeatCount(0);
        animator.setDuration(150);
        animator.setStartDelay(delay + 20);

        ObjectAnimator alphaAnimatorView = new ObjectAnimator();
        alphaAnimatorView.setTarget(item);
        alphaAnimatorView.setInterpolator(alphaExpandInterpolator);
        alphaAnimatorView.setProperty(ALPHA);
        alphaAnimatorView.setFloatValues(1f, 0f);
        alphaAnimatorView.setRepeatCount(0);
        alphaAnimatorView.setDuration(300);
        alphaAnimatorView.setStartDelay(delay);

        ObjectAnimator animatorScaleY = new ObjectAnimator();
        animatorScaleY.setTarget(icon);
        animatorScaleY.setInterpolator(alphaExpandInterpolator);
        animatorScaleY.setProperty(SCALE_Y);
        animatorScaleY.setFloatValues(1f, 0.5f);
        animatorScaleY.setRepeatCount(0);
        animatorScaleY.setDuration(150);
        animatorScaleY.setStartDelay(delay);

        ObjectAnimator animatorScaleX = new ObjectAnimator();
        animatorScaleX.setTarget(icon);
        animatorScaleX.setInterpolator(alphaExpandInterpolator);
        animatorScaleX.setProperty(SCALE_X);
        animatorScaleX.setFloatValues(1f, 0.5f);
        animatorScaleX.setRepeatCount(0);
        animatorScaleX.setDuration(150);
        animatorScaleX.setStartDelay(delay);



        delay += i * 30;
        // The label is reset to fully visible so the fade starts from 1 even if an earlier
        // animation left it lower.
        label.setAlpha(1);
        ObjectAnimator animatorTextAlpha = new ObjectAnimator();
        animatorTextAlpha.setTarget(label);
        animatorTextAlpha.setInterpolator(alphaExpandInterpolator);
        animatorTextAlpha.setProperty(ALPHA);
        animatorTextAlpha.setFloatValues(1f, 0f);
        animatorTextAlpha.setRepeatCount(0);
        animatorTextAlpha.setDuration(350);
        animatorTextAlpha.setStartDelay(delay);

        ScaleAnimation textAnimator = new ScaleAnimation(1.0f, 0.0f, 1.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
        textAnimator.setDuration(150);
        textAnimator.setInterpolator(alphaExpandInterpolator);

        animatorTextAlpha.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                label.startAnimation(textAnimator);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        set.play(animator);
        set.play(alphaAnimatorView);
        set.play(animatorScaleX);
        set.play(animatorScaleY);
        set.play(animatorTextAlpha);

        // Adds one listener per item to the shared set; when the whole set ends, each restores its
        // icon scale so the icon is not left at half size.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                icon.setScaleX(1);
                icon.setScaleY(1);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }

    private void populateToggle() {
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent and added after the items, which keeps it as the last child.
        toggle = layoutInflater.inflate(MENU_TOGGLE_LAYOUT_ID, null);
        addView(toggle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Items must be added before the toggle so the toggle ends up last.
        populateItems();
        populateToggle();
        // White background at alpha 0 stays invisible until expand fades it in.
        setBackgroundColor(Color.WHITE);
        getBackground().setAlpha(0);
        // The toggle layout must contain a view with id fab; the animators rotate the same view.
        InstrumentationCallbacks.setOnClickListenerCalled(toggle.findViewById(R.id.fab), new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        int count = getChildCount();
        // With no children, nothing is laid out.
        if(count != 0) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            final int contentRight = getMeasuredWidth() - getPaddingRight();
            final int contentBottom = getMeasuredHeight() - getPaddingBottom();

            // The padded content size is the upper bound (AT_MOST) for measuring every child.
            int itemWidth = contentRight - paddingLeft;
            int itemHeight = contentBottom - paddingTop;

            int lastId = getChildCount() - 1;
            View item = getChildAt(lastId);
            item.measure(
                    MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST)
            );


            int w = item.getMeasuredWidth();
            int h = item.getMeasuredHeight();
            // Example: measured width 400 and right padding 16 give contentRight 384; a 56 px
            // toggle gets left 328.
            int l1 = contentRight - w;
            int t1 = contentBottom - h;
            int r1 = contentRight;
            int b1 = contentBottom;


            item.layout(l1, t1, r1, b1);
            // b is reused as the running bottom edge for the next row above.
            b = t1;

            // Walks from the child just above the toggle toward child 0, so child 0 ends up
            // topmost.
            for (int i = count - 2; i >= 0; i--) {
                item = getChildAt(i);
                item.measure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.AT_MOST)
                );
                // Leaves a 30 px gap above the previous row.
                b = b - 30;
                l1 = contentRight - item.getMeasuredWidth();
                t1 = b - item.getMeasuredHeight();
                r1 = contentRight;
                b1 = b;
                item.layout(l1, t1, r1, b1);
                // While collapsed, each row is pushed down by its own bottom coordinate, e.g. b =
                // 300 gives translationY 300, which moves it out of its slot.
                int of = state == State.EXPANDED ? 0 : b;
                item.setTranslationY(of);
                // Every layout pass hides the rows; they become visible only through expand's
                // alpha animators.
                item.setAlpha(0f);
                // The next row's bottom is this row's top, before the 30 px gap is taken off.
                b -= item.getMeasuredHeight();
            }
        }
    }
}
