/*
 * View binding for a row with a title, an icon and a subtitle; bind looks them up in that order
 * and throws on the first one absent.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.internal.measurement.D1_2;
import com.lp.diary.time.lock.R;

public final class ItemTitleIconBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final TextView title;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView subtitle;

    public ItemTitleIconBinding(
            @NonNull ImageView icon,
            @NonNull TextView title,
            @NonNull TextView subtitle,
            @NonNull ConstraintLayout rootView) {
        root = rootView;
        this.title = title;
        this.icon = icon;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemTitleIconBinding bind(@NonNull View view) {
        // Tracks the id currently being looked up, so the exception names the first missing view.
        // For example, with title and icon present but subtitle absent, id ends as R.id.subtitle.
        // These ids differ from those in ItemIconTitleBinding, which looks for item_icon and
        // item_subtitle.
        int id = R.id.title;
        TextView title = (TextView) D1_2.n(R.id.title, view);
        if (title != null) {
            id = R.id.icon;
            ImageView icon = (ImageView) D1_2.n(R.id.icon, view);
            if (icon != null) {
                id = R.id.subtitle;
                TextView subtitle = (TextView) D1_2.n(R.id.subtitle, view);
                if (subtitle != null) {
                    // The root itself must be a ConstraintLayout, or this cast throws.
                    return new ItemTitleIconBinding(icon, title, subtitle, (ConstraintLayout) view);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
