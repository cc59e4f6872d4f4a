/*
 * Deletes one media block from a HyperTextEditorView when invoked with a Boolean. Kind 0 removes
 * an image layout, 1 a video layout and any other value a sound layout, casting view to match.
 * RichEditorHost.saveToLastImageBlock builds a kind 0 instance and either hands it to
 * InfoGetter.deleteImage or calls it with true.
 */
package richeditor.view;

import kotlin.Unit;

import android.view.View;

import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView;
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView;
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView;

import kotlin.jvm.functions.Function1;

public final class LayoutCallback implements Function1 {
    public final int kind;
    public final HyperTextEditorView owner;
    public final View view;

    public LayoutCallback(HyperTextEditorView hyperTextEditorView, View view, int kind) {
        this.kind = kind;
        this.owner = hyperTextEditorView;
        this.view = view;
    }

    @Override
    public final Object invoke(Object value) {
        int i = this.kind;
        ((Boolean) value).booleanValue();
        // The Boolean is unboxed but not used; a non-Boolean argument throws ClassCastException
        // and null throws NullPointerException before any removal.
        switch (i) {
            case 0:
                // view must be the layout type for its kind, or the cast throws.
                RichImageLayoutView richImageLayoutView = (RichImageLayoutView) this.view;
                HyperTextEditorView hyperTextEditorView = this.owner;
                hyperTextEditorView.removeImageView(richImageLayoutView);
                return Unit.INSTANCE;
            case 1:
                RichVideoLayoutView richVideoLayoutView = (RichVideoLayoutView) this.view;
                HyperTextEditorView hyperTextEditorView2 = this.owner;
                hyperTextEditorView2.removeVideoView(richVideoLayoutView);
                return Unit.INSTANCE;
            default:
                RichSoundLayoutView richSoundLayoutView = (RichSoundLayoutView) this.view;
                HyperTextEditorView hyperTextEditorView3 = this.owner;
                hyperTextEditorView3.removeSoundView(richSoundLayoutView);
                return Unit.INSTANCE;
        }
    }
}
