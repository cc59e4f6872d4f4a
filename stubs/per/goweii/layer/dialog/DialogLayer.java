// Stand-in for the Layer library (per.goweii.layer, layer-dialog), which no registry here serves:
// a dialog shown in the activity's decor view, its content inflated from a layout, placed by
// gravity over a dimmed background; a touch outside dismisses it when Config.e is set.
package per.goweii.layer.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import per.goweii.layer.core.DecorLayer;

public class DialogLayer extends DecorLayer {

    /** Dialog settings: h gravity of the content, e a touch outside dismisses, dim the background dim. */
    public static class Config extends per.goweii.layer.core.Layer.Config {
        public int h = Gravity.CENTER;
        public boolean e = true;
        public float dim = 0f;
        public int layoutId;
        public View contentView;
    }

    public DialogLayer(Context context) {
        super(context, new Config());
    }

    public Config P_3() {
        return (Config) config;
    }

    /** Sets the content from a layout resource. */
    public DialogLayer c0(int layoutId) {
        P_3().layoutId = layoutId;
        P_3().contentView = null;
        return this;
    }

    /** Sets the content view. */
    public DialogLayer c0(View view) {
        P_3().contentView = view;
        return this;
    }

    /** Dims the background behind the dialog with the default amount. */
    public DialogLayer b0() {
        P_3().dim = 0.6f;
        return this;
    }

    @Override
    protected View onCreateChild(ViewGroup container) {
        Config c = P_3();
        View background = new View(container.getContext());
        background.setBackgroundColor(Color.argb(Math.round(255 * c.dim), 0, 0, 0));
        background.setOnClickListener(v -> {
            if (P_3().e) {
                d(true);
            }
        });
        container.addView(background, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        R_4().i = background;
        View child = c.contentView;
        if (child == null && c.layoutId != 0) {
            child = LayoutInflater.from(container.getContext()).inflate(c.layoutId, container, false);
        }
        if (child == null) {
            return null;
        }
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        FrameLayout.LayoutParams flp = lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(lp);
        flp.gravity = c.h;
        child.setClickable(true);
        container.addView(child, flp);
        return child;
    }
}
