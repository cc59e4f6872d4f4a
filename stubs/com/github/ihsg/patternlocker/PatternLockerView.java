// Stand-in for PatternLocker (com.github.ihsg.patternlocker), which no registry here serves:
// a 3 by 3 grid of cells on which the user draws a pattern with a finger. It reports the indices
// of the cells touched (0 to 8, row by row) to its OnPatternChangeListener; h set means the
// pattern shown is wrong and is drawn in the error colour. Painters for the idle cells, the hit
// cells and the line can be replaced.
package com.github.ihsg.patternlocker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class PatternLockerView extends View {
    /** Whether the pattern shown is wrong. */
    public boolean h;

    private final List<CellBean> cells = new ArrayList<>();
    private final List<Integer> hitIndexList = new ArrayList<>();
    private INormalCellView normalCellView;
    private IHitCellView hitCellView;
    private ILockerLinkedLineView linkedLineView;
    private OnPatternChangeListener listener;

    public PatternLockerView(Context context) {
        this(context, null);
    }

    public PatternLockerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PatternLockerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        DefaultStyleDecorator decorator = new DefaultStyleDecorator(
                Color.parseColor("#2196F3"), Color.WHITE, Color.parseColor("#3F51B5"), Color.RED, density);
        normalCellView = new DefaultLockerNormalCellView(decorator);
        hitCellView = new DefaultLockerHitCellView(decorator);
        linkedLineView = new DefaultLockerLinkedLineView(decorator);
    }

    public INormalCellView getNormalCellView() {
        return normalCellView;
    }

    public void setNormalCellView(INormalCellView view) {
        normalCellView = view;
        invalidate();
    }

    public void setHitCellView(IHitCellView view) {
        hitCellView = view;
        invalidate();
    }

    public void setLinkedLineView(ILockerLinkedLineView view) {
        linkedLineView = view;
        invalidate();
    }

    public void setOnPatternChangedListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        cells.clear();
        float width = w - getPaddingLeft() - getPaddingRight();
        float height = h - getPaddingTop() - getPaddingBottom();
        float step = Math.min(width, height) / 3f;
        float radius = step / 4f;
        for (int i = 0; i < 9; i++) {
            float x = getPaddingLeft() + step * (i % 3) + step / 2f;
            float y = getPaddingTop() + step * (i / 3) + step / 2f;
            cells.add(new CellBean(i, x, y, radius));
        }
        for (int index : hitIndexList) {
            cells.get(index).isHit = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cells.isEmpty()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!hitIndexList.isEmpty()) {
                    clearHitState();
                }
                this.h = false;
                if (listener != null) {
                    listener.onStart(this);
                }
                hitTest(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                hitTest(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                hitTest(event.getX(), event.getY());
                if (listener != null) {
                    listener.onComplete(this, new ArrayList<>(hitIndexList));
                }
                break;
            default:
                return false;
        }
        invalidate();
        return true;
    }

    private void hitTest(float x, float y) {
        for (CellBean cell : cells) {
            if (!cell.isHit && cell.of(x, y)) {
                cell.isHit = true;
                hitIndexList.add(cell.id);
                if (listener != null) {
                    listener.onChange(this, new ArrayList<>(hitIndexList));
                }
            }
        }
    }

    /** Removes the pattern shown. */
    public void clearHitState() {
        for (CellBean cell : cells) {
            cell.isHit = false;
        }
        hitIndexList.clear();
        this.h = false;
        invalidate();
        if (listener != null) {
            listener.onClear(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (linkedLineView != null) {
            linkedLineView.draw(canvas, hitIndexList, cells, h);
        }
        for (CellBean cell : cells) {
            if (cell.isHit && hitCellView != null) {
                hitCellView.drawPoint(canvas, cell, h);
            } else if (!cell.isHit && normalCellView != null) {
                normalCellView.drawDot(canvas, cell);
            }
        }
    }
}
