/*
 * Runnable that changes a view when run. Mode 0 strips the view's accessibility delegate and
 * background, and any other mode enables the view again.
 */
package app.media.preview;

import androidx.core.view.ViewCompat;

import android.view.View;

import java.util.WeakHashMap;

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
                // Passing null drops any custom delegate and returns the view to default
                // accessibility handling.
                ViewCompat.setAccessibilityDelegate(root, null);
                root.setBackground(null);
                break;
            default:
                root.setEnabled(true);
                break;
        }
    }
}
