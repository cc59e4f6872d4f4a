package app.media;

import android.graphics.Rect;
import app.sticker.StickerView;

// LongClickHandler: the sticker branch (any kind but 0), which no call site constructs (only
// RichSoundLayoutView builds LongClickHandler(0, this)), and whose app.sticker.StickerView exists
// nowhere. Moved verbatim; this file stays in pending.
final class LongClickHandlerUnreached {
    boolean onLongClick(Object target) {
        switch (0) {
            default:
                final StickerView stickerView = (StickerView) target;
                if (stickerView.longClickListener != null) {
                    int touchX = (int) stickerView.touchX;
                    int touchy = (int) stickerView.touchY;

                    final Rect rect = stickerView.hitRect;
                    // A sticker long-press counts only when the last touch point, truncated to
                    // int, lies inside hitRect. Otherwise it falls through and returns false.
                    if (rect.contains(touchX, touchy)) {
                        stickerView.longClickListener.onStickerLongClick(stickerView);
                        return true;
                    }
                }
        }
        return false;
    }
}
