// Stand-in for the Layer library (per.goweii.layer, layer-notification), which no registry here
// serves: a notification layer in the activity's decor view, with the members the app touches.
package per.goweii.layer.notification;

import android.content.Context;

import per.goweii.layer.core.DecorLayer;

public class NotificationLayer extends DecorLayer {

    /** Set while the app's own slide animation runs. */
    public boolean u;

    public NotificationLayer(Context context) {
        super(context);
    }

    public ViewHolder S_3() {
        return R_4();
    }

    /** Shows (true) or hides (false) the content view. */
    public void X(boolean visible) {
        if (R_4().f() != null) {
            R_4().f().setVisibility(visible ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
    }
}
