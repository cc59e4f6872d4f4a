/*
 * Forwards touches that land outside a dialog's content area to the dialog. On every touch it
 * rebuilds the content bounds from the stored window offset plus the content view's position.
 * Touches inside pass through, and touches outside go to Dialog.onTouchEvent with a release
 * rewritten as ACTION_OUTSIDE.
 */
package app.dialog3;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class DialogTouchOutsideListener implements View.OnTouchListener {
    public final Dialog dialog;
    /**
     * Offset of the dialog window, copied out of the location rect so later changes to that rect
     * do not move the hit area.
     */
    public final int left;
    public final int top;

    public DialogTouchOutsideListener(Dialog dialog, Rect location) {
        this.dialog = dialog;
        this.left = location.left;
        this.top = location.top;

        // 读取触摸阈值，结果未使用
        ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        View content = v.findViewById(android.R.id.content);

        RectF rect = new RectF(
                left + content.getLeft(),
                top + content.getTop(),
                left + content.getLeft() + content.getWidth(),
                top + content.getTop() + content.getHeight()
        );

        if (rect.contains(event.getX(), event.getY())) {
            // Returning false lets the touch continue through the view's normal handling.
            return false;
        }

        MotionEvent modified = MotionEvent.obtain(event);
        // Only the release is rewritten; down and move events outside the content are forwarded
        // unchanged.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            modified.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        v.performClick();
        return dialog.onTouchEvent(modified);
    }
}
