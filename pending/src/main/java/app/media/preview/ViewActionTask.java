package app.media.preview;

import app.view.AccessibilityHelper;
import app.view.ViewSupport;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Mode 0 strips the accessibility delegate and background from the view; every other mode only
 * re-enables it.
 */
public final class ViewActionTask implements Runnable {
    public final int mode;
    public final View view;

    public ViewActionTask(int mode, View view) {
        this.mode = mode;
        this.view = view;
    }

    @Override
    public void run() {
        View root = this.view;
        switch (this.mode) {
            case 0:
                WeakHashMap<View, CharSequence> weakHashMap = AccessibilityHelper.tags;
                ViewSupport.setAccessibilityDelegate(root, null);
                root.setBackground(null);
                break;
            default:
                root.setEnabled(true);
                break;
        }
    }
}
