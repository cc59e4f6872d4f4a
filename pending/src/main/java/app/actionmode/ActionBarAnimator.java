/*
 * Animation callbacks that keep a pending flag set between start and end, and act on the stored
 * view in onCancel only when no animation is pending. append treats the same view field as an
 * object array, grows it when needed and writes at index.
 */
package app.actionmode;

import app.view.AnimationCallbacks;

import androidx.appcompat.widget.ActionBarContextView;

import java.util.Arrays;

public final class ActionBarAnimator implements AnimationCallbacks {

    public Object view;
    public int index;
    public boolean pending;

    @Override
    public void onStart() {
        pending = true;
    }

    @Override
    public void onEnd() {
        ActionBarContextView.a((ActionBarContextView) view);
        pending = false;
    }

    @Override
    public void onCancel() {
        // A cancel that arrives after onStart but before onEnd is ignored, so the view is only
        // reset when nothing is pending.
        if (pending) return;

        ActionBarContextView v = (ActionBarContextView) view;
        v.f = null;
        ActionBarContextView.b(v, index);
    }

    public void append(Object o) {
        if (o == null) throw new NullPointerException();
        int θ = ((Object[]) view).length;
        int i;
        // index + 1 only wraps negative when index is already Integer.MAX_VALUE, so no further
        // slot can exist.
        if ((i = index + 1) < 0) throw new IllegalArgumentException("cannot store more than MAX_VALUE elements");

        // 容量不足时按约 1.5 倍扩容
        int r = θ;
        if (i > r) {
            // Example: length 4 and index 4 give i = 5, and t = 4 + 2 + 1 = 7, which covers i and
            // becomes the new capacity.
            int t = θ + (θ >> 1) + 1;
            r = t >= i ? t : Integer.highestOneBit(index) * 2;

            if (r < 0) r = Integer.MAX_VALUE;
        }
        // While pending is set, a copy is made even without growth, so the write below goes into a
        // fresh array and the flag is cleared.
        if (r > θ || pending) {
            view = Arrays.copyOf((Object[]) view, r);
            pending = false;
        }
        ((Object[]) view)[index++] = o;
    }
}
