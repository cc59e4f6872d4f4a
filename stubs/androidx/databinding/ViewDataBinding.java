// Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
// registry here serves: the base of the app's generated layout bindings. It finds the bound views
// of a layout, inflates a layout into its binding through the app's mapper, and runs the
// binding's pending work. Members carry the names the app's bindings call them by.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBinding;

public abstract class ViewDataBinding implements ViewBinding {
    private static final String BINDING_TAG_PREFIX = "binding_";

    private final View mRoot;
    private boolean mPendingRebind;

    protected ViewDataBinding(View root) {
        this.mRoot = root;
    }

    @Override
    public View getRoot() {
        return mRoot;
    }

    /** Applies the binding's pending values to its views. */
    protected abstract void b();

    /** Whether values are waiting to be applied. */
    public abstract boolean c();

    /** Sets the variable with the given id; false when the binding has no such variable. */
    public abstract boolean m(int variableId, Object value);

    /** Schedules the pending values to be applied on the next frame. */
    public void requestRebind() {
        if (mPendingRebind) {
            return;
        }
        mPendingRebind = true;
        mRoot.post(() -> {
            mPendingRebind = false;
            executePendingBindings();
        });
    }

    /** Marks root as the root of this binding. */
    protected void l(View root) {
        root.setTag(this);
    }

    /** Schedules the binding's values to be applied again. */
    public void k() {
        requestRebind();
    }

    /** Applies the pending values now. */
    public void executePendingBindings() {
        if (c()) {
            b();
        }
    }

    /**
     * Finds the bound views under root: a view tagged "binding_N", or a root tagged "layout/..._N",
     * goes to slot N; a view whose id viewsWithIds maps to a slot goes there.
     */
    public static Object[] i(View root, int numBindings, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds, true);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds, boolean isRoot) {
        Object tag = view.getTag();
        int index = -1;
        if (tag instanceof String) {
            String s = (String) tag;
            if (s.startsWith(BINDING_TAG_PREFIX)) {
                index = parseIndex(s, BINDING_TAG_PREFIX.length());
            } else if (isRoot && s.startsWith("layout")) {
                index = parseIndex(s, s.lastIndexOf('_') + 1);
            }
        }
        if (index < 0 && view.getId() != View.NO_ID && viewsWithIds != null) {
            index = viewsWithIds.get(view.getId(), -1);
        }
        if (index >= 0 && index < bindings.length && bindings[index] == null) {
            bindings[index] = view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int c = 0; c < group.getChildCount(); c++) {
                mapBindings(group.getChildAt(c), bindings, viewsWithIds, false);
            }
        }
    }

    private static int parseIndex(String s, int start) {
        try {
            return start > 0 && start < s.length() ? Integer.parseInt(s.substring(start)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Inflates layoutId and returns its binding from the app's mapper, or null if it has none. */
    public static ViewDataBinding e(LayoutInflater inflater, int layoutId) {
        View root = inflater.inflate(layoutId, null, false);
        return DataBinderMapperImpl.INSTANCE.b(layoutId, root);
    }
}
