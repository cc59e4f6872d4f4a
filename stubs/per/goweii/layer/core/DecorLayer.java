// Stand-in for the Layer library (per.goweii.layer, layer-core), which no registry here serves:
// a layer added to an activity's decor view; the back key dismisses it when Config.a is set.
package per.goweii.layer.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

public class DecorLayer extends Layer {

    /** The context the layer was made with. */
    public final Context p;
    protected final Activity activity;

    public DecorLayer(Context context) {
        this(context, new Config());
    }

    protected DecorLayer(Context context, Config config) {
        super(config);
        this.p = context;
        this.activity = findActivity(context);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected ViewGroup onCreateParent() {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return (ViewGroup) activity.getWindow().getDecorView();
    }

    @Override
    protected ViewGroup onCreateContainer(ViewGroup parent) {
        ViewGroup container = super.onCreateContainer(parent);
        container.setFocusable(true);
        container.setFocusableInTouchMode(true);
        container.setOnKeyListener((View v, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                    && isShowing() && config.a) {
                d(true);
                return true;
            }
            return keyCode == KeyEvent.KEYCODE_BACK;
        });
        container.post(container::requestFocus);
        return container;
    }
}
