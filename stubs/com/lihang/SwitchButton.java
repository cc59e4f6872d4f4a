/*
 * Stands in for the SwitchButton view of the ShadowLayout library (com.lihang, not served by any
 * registry), with the fields that the app's shared animator listeners read: ValueAnimatorUpdater(1)
 * computes each frame and AnimatorCallback(0) settles the state when the animation ends.
 * A tap toggles the switch with that animation.
 */
package com.lihang;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ui.animation.AnimatorCallback;
import app.ui.animation.ValueAnimatorUpdater;

public class SwitchButton extends View {

    /** Geometry and colour of one frame. */
    public static class ViewState {
        public float buttonX;
        public int backgroundColor;
        public float radius;

        void set(ViewState other) {
            buttonX = other.buttonX;
            backgroundColor = other.backgroundColor;
            radius = other.radius;
        }
    }

    /** Animation state: 0 idle, 5 switching. */
    public int s;
    /** Checked. */
    public boolean x;
    /** Button colour when checked; -101 keeps the current one. */
    public int E = Color.WHITE;
    /** Button colour when unchecked. */
    public int D = Color.WHITE;
    public final Paint n = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Current frame, frame the animation starts from, frame it ends at. */
    public final ViewState p = new ViewState();
    public final ViewState q = new ViewState();
    public final ViewState r = new ViewState();
    public final ArgbEvaluator w = new ArgbEvaluator();
    /** Button x when unchecked and when checked. */
    public float l;
    public float m;
    /** Background colour unchecked and checked. */
    public int i = 0xFFDDDDDD;
    public int j = 0xFF51D367;
    /** Background radius when checked. */
    public float a;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        n.setColor(D);
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimatorUpdater(1, this));
        animator.addListener(new AnimatorCallback(0, this));
        setClickable(true);
        setOnClickListener(v -> toggle());
    }

    public boolean isChecked() {
        return x;
    }

    private void settle(ViewState state, boolean checked) {
        state.buttonX = checked ? m : l;
        state.backgroundColor = checked ? j : i;
        state.radius = checked ? a : 0f;
    }

    public void toggle() {
        if (s != 0) return;
        q.set(p);
        settle(r, !x);
        s = 5;
        animator.start();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        track.set(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(), height - getPaddingBottom());
        a = track.height() / 2f;
        l = track.left + a;
        m = track.right - a;
        settle(p, x);
        n.setColor(x && E != -101 ? E : D);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float corner = track.height() / 2f;
        trackPaint.setColor(p.backgroundColor);
        canvas.drawRoundRect(track, corner, corner, trackPaint);
        canvas.drawCircle(p.buttonX, track.centerY(), corner * 0.85f, n);
    }
}
