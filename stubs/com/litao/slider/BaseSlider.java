// Stand-in for NiftySlider (com.litao.slider), which no registry here serves: a horizontal slider
// between valueFrom and valueTo, dragged by its thumb. It tells its listeners when a drag starts,
// when the value changes and when the drag stops, and keeps its value across configuration changes.
package com.litao.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a grey track, a dark active part and a round thumb, all sized from the screen density.
 * Unlike NiftySlider, which reads its own styling attributes for track and thumb, this stub passes
 * attrs only to View and reads none of them.
 */
public abstract class BaseSlider extends View {

    public interface OnValueChangeListener {
        void onValueChanged(NiftySlider slider, float value, boolean fromUser);
    }

    public interface OnSliderTouchListener {
        void onSliderStart(NiftySlider slider);

        void onSliderStop(NiftySlider slider);
    }

    /** The saved state: a the value, b the end of the range. */
    public static class SavedState extends BaseSavedState {
        public float a;
        public float b;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeFloat(a);
            out.writeFloat(b);
        }
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnValueChangeListener> valueListeners = new ArrayList<>();
    private final List<OnSliderTouchListener> touchListeners = new ArrayList<>();
    private final float thumbRadius;
    private float valueFrom = 0f;
    private float valueTo = 100f;
    private float value = 0f;

    public BaseSlider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        thumbRadius = 10 * density;
        trackPaint.setColor(Color.LTGRAY);
        trackPaint.setStrokeWidth(4 * density);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        activePaint.setColor(Color.DKGRAY);
        activePaint.setStrokeWidth(4 * density);
        activePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        setValueInternal(value, false);
    }

    public float getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(float valueFrom) {
        this.valueFrom = valueFrom;
        setValueInternal(value, false);
    }

    public float getValueTo() {
        return valueTo;
    }

    public void setValueTo(float valueTo) {
        this.valueTo = valueTo;
        setValueInternal(value, false);
    }

    public void addOnValueChangeListener(OnValueChangeListener listener) {
        valueListeners.add(listener);
    }

    public void addOnSliderTouchListener(OnSliderTouchListener listener) {
        touchListeners.add(listener);
    }

    private void setValueInternal(float newValue, boolean fromUser) {
        float clamped = Math.max(valueFrom, Math.min(valueTo, newValue));
        if (clamped == value) {
            return;
        }
        value = clamped;
        invalidate();
        for (OnValueChangeListener l : new ArrayList<>(valueListeners)) {
            l.onValueChanged((NiftySlider) this, value, fromUser);
        }
    }

    private float trackStart() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (thumbRadius * 2) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float start = trackStart();
        float end = trackEnd();
        float range = valueTo - valueFrom;
        float x = range == 0 ? start : start + (end - start) * (value - valueFrom) / range;
        canvas.drawLine(start, cy, end, cy, trackPaint);
        canvas.drawLine(start, cy, x, cy, activePaint);
        canvas.drawCircle(x, cy, thumbRadius, activePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float start = trackStart();
        float end = trackEnd();
        float fraction = end <= start ? 0f : (event.getX() - start) / (end - start);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnSliderTouchListener l : new ArrayList<>(touchListeners)) {
                    l.onSliderStart((NiftySlider) this);
                }
                setValueInternal(valueFrom + fraction * (valueTo - valueFrom), true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setValueInternal(valueFrom + fraction * (valueTo - valueFrom), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setValueInternal(valueFrom + fraction * (valueTo - valueFrom), true);
                for (OnSliderTouchListener l : new ArrayList<>(touchListeners)) {
                    l.onSliderStop((NiftySlider) this);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.a = value;
        state.b = valueTo;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        valueTo = saved.b;
        value = Math.max(valueFrom, Math.min(valueTo, saved.a));
        invalidate();
    }
}
