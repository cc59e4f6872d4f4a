/*
 * Draws an on/off switch and drives it from taps and calls. onSizeChanged fits a track inside the
 * padding and derives the button's two end positions, setState fills a ViewState for either side,
 * and onDraw paints whatever viewState holds. A tap reaches performClick and then toggle, which
 * either flips checked at once or starts a 300 ms animation from beforeState to afterState.
 * animateState is 0 while idle, and setChecked leaves viewState untouched while it is not 0.
 */
package com.lp.common.uimodule.switcher;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.ui.animation.AnimatorCallback;
import app.ui.animation.ValueAnimatorUpdater;

/**
 * A checkable switch: a rounded track and a round button that slides between the two ends.
 * The animation frames are computed by ValueAnimatorUpdater(2, this) and settled by
 * AnimatorCallback(1, this), which read the states and fields below.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /** Geometry and colours of one frame. */
    public static class ViewState {
        public float buttonX;
        public int backgroundColor;
        public int checkedLineColor;
        public float radius;

        void copy(ViewState source) {
            buttonX = source.buttonX;
            backgroundColor = source.backgroundColor;
            checkedLineColor = source.checkedLineColor;
            radius = source.radius;
        }
    }

    /**
     * animateState may hold one of these codes. In the methods here only toggle sets one
     * (stateSwitch); 0, the idle value, is not among them.
     */
    public final int statePendingDrag = 1;
    public final int stateDragging = 2;
    public final int statePendingReset = 3;
    public final int statePendingSettle = 4;
    public final int stateSwitch = 5;

    /**
     * onSizeChanged puts this back to 0, so a size change drops any frame the animation had in
     * progress.
     */
    public int animateState;
    public ViewState viewState = new ViewState();
    /**
     * Start and end frames of a switch animation: toggle copies the drawn frame into beforeState
     * and fills afterState for the opposite side.
     */
    public ViewState beforeState = new ViewState();
    public ViewState afterState = new ViewState();
    public final ArgbEvaluator argbEvaluator = new ArgbEvaluator();

    public int checkedColor = 0xFF51D367;
    public int uncheckColor = 0xFFDDDDDD;
    public int checkLineColor = Color.WHITE;
    /**
     * These are set only in onSizeChanged and stay 0 before the first layout, so a state computed
     * earlier puts the button at x 0.
     */
    public float buttonRadius;
    public float buttonMinX;
    public float buttonMaxX;

    private boolean checked;
    private boolean enableEffect = true;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private float downX;
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimatorUpdater(2, this));
        animator.addListener(new AnimatorCallback(1, this));
        setClickable(true);
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean getChecked() {
        return checked;
    }

    /** Moves the button without animation and without notifying the listener. */
    public void setChecked(boolean checked) {
        this.checked = checked;
        // While an animation runs, only the flag changes here and the drawn frame is left to the
        // animation.
        if (animateState == 0) {
            setState(viewState, checked);
            postInvalidate();
        }
    }

    public void setChecked(boolean checked, boolean animate) {
        // Asking for the current value only redraws. Nothing is toggled and the listener is not
        // called.
        if (checked == this.checked) {
            postInvalidate();
            return;
        }
        // A real change goes through toggle with notify true, so the listener hears of it.
        toggle(animate, true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setEnableEffect(boolean enable) {
        enableEffect = enable;
    }

    /** Sets the track colour when on, the track colour when off and the line drawn when on. */
    public void setColors(int checkedColor, int uncheckColor, int checkLineColor) {
        this.checkedColor = checkedColor;
        this.uncheckColor = uncheckColor;
        this.checkLineColor = checkLineColor;
        // The new colours reach viewState at once, even in the middle of an animation.
        setState(viewState, checked);
        invalidate();
    }

    public void toggle(boolean animate, boolean notify) {
        if (!isEnabled()) return;
        // Cancelling first keeps two animations from running on the same frames.
        if (animator.isRunning()) animator.cancel();
        // Before layout the end positions are still 0, so the state flips without animation. It
        // also does so when the effect is off or the caller asked for no animation.
        if (!animate || !enableEffect || !isLaidOut()) {
            setChecked(!checked);
            if (notify) dispatchStateChanged();
            return;
        }
        // The switch animation flips the state and dispatches when it ends.
        animateState = stateSwitch;
        // Starting from the drawn frame lets a cancelled animation continue from where the button
        // is, not from an end.
        beforeState.copy(viewState);
        setState(afterState, !checked);
        animator.start();
    }

    public void dispatchStateChanged() {
        if (listener != null) listener.onCheckedChanged(this, checked);
    }

    private void setState(ViewState state, boolean on) {
        state.buttonX = on ? buttonMaxX : buttonMinX;
        state.backgroundColor = on ? checkedColor : uncheckColor;
        state.checkedLineColor = on ? checkLineColor : 0;
        state.radius = on ? buttonRadius : 0f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // With a density of 2 the size asked for is 116 × 72 px. resolveSize still follows an
        // exact or at-most size from the parent.
        setMeasuredDimension(resolveSize((int) (58 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example, w 116, h 72, no padding: inset 7.2, track 7.2..108.8 by 7.2..64.8 (height
        // 57.6), buttonRadius 28.8 − 3.6 = 25.2, buttonMinX 36, buttonMaxX 80.
        float inset = h * 0.1f;
        track.set(getPaddingLeft() + inset, getPaddingTop() + inset, w - getPaddingRight() - inset, h - getPaddingBottom() - inset);
        buttonRadius = track.height() / 2f - inset / 2f;
        buttonMinX = track.left + track.height() / 2f;
        buttonMaxX = track.right - track.height() / 2f;
        animateState = 0;
        setState(viewState, checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ViewState state = viewState;
        if (state == null) return;
        float corner = track.height() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(state.backgroundColor);
        canvas.drawRoundRect(track, corner, corner, paint);
        // setState gives 0 here when off, so the line inside the track is drawn only for the on
        // side.
        if (state.checkedLineColor != 0) {
            paint.setColor(state.checkedLineColor);
            paint.setStrokeWidth(track.height() / 12f);
            // With a corner of 28.8 the line sits 23.04 px in from the track's left and spans 9.6
            // px above and below the centre.
            float x = track.left + corner * 0.8f;
            canvas.drawLine(x, track.centerY() - corner / 3f, x, track.centerY() + corner / 3f, paint);
        }
        paint.setColor(Color.WHITE);
        canvas.drawCircle(state.buttonX, track.centerY(), buttonRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // Without this a scrolling parent could take the gesture before ACTION_UP arrives.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                // Toggles on a tap, meaning movement shorter than the button's diameter, or on a
                // drag toward the other side. With a radius of 25.2, a 60 px drag right while
                // unchecked toggles; the same drag while checked does not.
                if (Math.abs(event.getX() - downX) < buttonRadius * 2 || (event.getX() > downX) != checked) {
                    performClick();
                }
                break;
            default:
                break;
        }
        // Every event is consumed while enabled, so ACTION_UP reaches this view after ACTION_DOWN.
        return true;
    }

    /**
     * A tap toggles the switch itself (performClick), so a click listener is not kept: one that
     * toggles it again (the laboratory screen's) would undo each tap.
     */
    @Override
    public final void setOnClickListener(OnClickListener listener) {
    }

    @Override
    public boolean performClick() {
        // super still plays the click sound and sends the accessibility click event; the state
        // change itself comes from toggle.
        super.performClick();
        toggle(true, true);
        return true;
    }
}
