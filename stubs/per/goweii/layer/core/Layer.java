// Stand-in for the Layer library (per.goweii.layer, layer-core), which no registry here serves:
// the base of a layer shown inside an activity's window. Written from the app's calls only; its
// members carry the short names the app's code calls them by.
package per.goweii.layer.core;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class Layer {

    /** Told of a click on one of the views registered with a(listener, ids). */
    public interface OnClickListener {
        void onClick(Layer layer, View view);
    }

    /** Told when the layer's views are bound (before they show), shown and dismissed. */
    public interface OnLayerListener {
        default void onBindData(Layer layer) {}
        default void onShow(Layer layer) {}
        default void onDismiss(Layer layer) {}
    }

    /** Settings of a layer; a: the back key dismisses it. */
    public static class Config {
        public boolean a = true;
    }

    /** The views of a shown layer: d its container in the window, f() the content view. */
    public static class ViewHolder {
        public ViewGroup d;
        public View child;
        /** The background view behind the content (a dialog's dim), or null. */
        public View i;

        public View f() {
            return child;
        }

        public View g() {
            return child;
        }
    }

    /** Listener lists kept with the layer for the app's own use. */
    public static class ListenerHolder {
        public final ArrayList<Object> e = new ArrayList<>();
        public final ArrayList<Object> f = new ArrayList<>();
        final ArrayList<OnLayerListener> layerListeners = new ArrayList<>();
        final ArrayList<Object[]> clicks = new ArrayList<>();
    }

    /** Finds views inside the layer's content. */
    public static final class Finder {
        private final Layer layer;

        Finder(Layer layer) {
            this.layer = layer;
        }

        public View a(int id) {
            return find(id);
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V find(int id) {
            View child = layer.holder.child;
            return child == null ? null : (V) child.findViewById(id);
        }
    }

    protected final Config config;
    protected final ViewHolder holder = new ViewHolder();
    protected final ListenerHolder listeners = new ListenerHolder();
    public final Finder g = new Finder(this);
    private boolean showing;

    public Layer() {
        this(new Config());
    }

    protected Layer(Config config) {
        this.config = config;
    }

    public Config f() {
        return config;
    }

    public ViewHolder R_4() {
        return holder;
    }

    public ListenerHolder Q_3() {
        return listeners;
    }

    /** Runs listener when any of the views with the given ids is clicked. */
    public Layer a(OnClickListener listener, int... ids) {
        listeners.clicks.add(new Object[]{listener, ids});
        if (showing) {
            bindClicks(listener, ids);
        }
        return this;
    }

    /** Adds a listener for binding, show and dismiss. */
    public Layer b(OnLayerListener listener) {
        listeners.layerListeners.add(listener);
        return this;
    }

    public boolean isShowing() {
        return showing;
    }

    /** Builds the views, attaches them, binds the listeners and shows the layer. */
    public void O() {
        if (showing) {
            return;
        }
        ViewGroup parent = onCreateParent();
        if (parent == null) {
            return;
        }
        holder.d = onCreateContainer(parent);
        holder.child = onCreateChild(holder.d);
        parent.addView(holder.d, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        for (OnLayerListener l : new ArrayList<>(listeners.layerListeners)) {
            l.onBindData(this);
        }
        for (Object[] click : listeners.clicks) {
            bindClicks((OnClickListener) click[0], (int[]) click[1]);
        }
        for (OnLayerListener l : new ArrayList<>(listeners.layerListeners)) {
            l.onShow(this);
        }
    }

    /** Dismisses the layer; animations are visual only and skipped. */
    public void d(boolean withAnim) {
        if (!showing) {
            return;
        }
        showing = false;
        ViewGroup container = holder.d;
        if (container != null && container.getParent() instanceof ViewGroup) {
            ((ViewGroup) container.getParent()).removeView(container);
        }
        for (OnLayerListener l : new ArrayList<>(listeners.layerListeners)) {
            l.onDismiss(this);
        }
    }

    public void dismiss() {
        d(true);
    }

    public void dismiss(boolean withAnim) {
        d(withAnim);
    }

    /** The view group the layer is added to; null when there is none. */
    protected ViewGroup onCreateParent() {
        return null;
    }

    protected ViewGroup onCreateContainer(ViewGroup parent) {
        return new per.goweii.layer.core.widget.LayerContainer(parent.getContext());
    }

    protected View onCreateChild(ViewGroup container) {
        return null;
    }

    private void bindClicks(OnClickListener listener, int[] ids) {
        for (int id : ids) {
            View v = g.find(id);
            if (v != null) {
                v.setOnClickListener(view -> listener.onClick(this, view));
            }
        }
    }
}
