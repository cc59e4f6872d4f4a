/*
 * A plain ScrollView that adds no behaviour, built from a Context alone.
 */
package app.notebook.ui;

import android.content.Context;
import android.widget.ScrollView;

public final class ScrollContainer extends ScrollView {
    public ScrollContainer(Context context) {
        super(context);
    }
}
