/*
 * Long-click listener that, for kind 0, forwards a long press on a RichSoundLayoutView to each
 * ContentChangeListener registered on the editor reached through the view's binding. Each listener
 * receives the view, whether its sound was playing at the press, and the sound path, and the click
 * is always consumed.
 */
package app.media;

import android.graphics.Rect;
import android.view.View;

import richeditor.ContentChangeListener;
import app.wrapper.TaggedWrapper;
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView;
import richeditor.view.HyperTextEditorView;

public final class LongClickHandler implements View.OnLongClickListener {
    public final View target;
    public final int kind;

    public LongClickHandler(int kind, View target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (kind) {
            case 0:
                final RichSoundLayoutView soundView = (RichSoundLayoutView) target;
                String soundPath = soundView.getSoundPath();
                // With no sound path or no binding nothing is reported, yet true is still
                // returned, so the long press counts as handled.
                if (soundPath != null) {
                    final TaggedWrapper binding = soundView.getBinding();
                    if (binding != null) {
                        // The playing state is read once before the loop, so every listener sees
                        // the same value even if playback changes meanwhile.
                        boolean soundPlayed = soundView.isPlaying();
                        // binding.target is cast to HyperTextEditorView; any other type fails with
                        // ClassCastException.
                        HyperTextEditorView hyperTextEditorView = (HyperTextEditorView) binding.target;
                        // The size is read once, so listeners added during the loop are not
                        // called, while the list itself is fetched again for each index.
                        int k = 0, l = hyperTextEditorView.getListeners().size();
                        while (k < l) {
                            final ContentChangeListener changeListener = (ContentChangeListener) hyperTextEditorView.getListeners().get(k);
                            changeListener.onSoundLongClick(soundView, soundPlayed, soundPath);
                            k++;
                        }
                    }
                }
                return true;

            default:
                // Any kind other than 0 throws IllegalStateException.
                if (kind != 0) throw new IllegalStateException("kind " + kind + ": unreached, see LongClickHandlerUnreached.java");

        }
        return false;
    }
}
