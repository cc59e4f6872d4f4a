package app.lock.callbacks;

import android.view.ViewGroup;

import app.widget.EditorHintView;

// LayoutListener: modes 1 and 2+, which no call site constructs (only NumericPasswordInputView
// builds LayoutListener(this, 0)), naming androidx.compose.ui.platform.k_2 and
// app.widget.EditorHintView, which exist nowhere. Moved verbatim; this file stays in pending.
final class LayoutListenerUnreached {
    void onGlobalLayout(int mode, ViewGroup view) {
        switch (mode){
            case 1:((androidx.compose.ui.platform.k_2) view).D();break;
            default:((EditorHintView) view).requestLayout();
        }
    }
}
