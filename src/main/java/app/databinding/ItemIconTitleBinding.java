/*
 * View binding for a row with an icon and two text lines; bind looks up the three children by id
 * and throws if any of them is absent.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.internal.measurement.D1_2;
import com.lp.diary.time.lock.R;

public final class ItemIconTitleBinding implements androidx.viewbinding.ViewBinding {
    @NonNull
    public final ConstraintLayout root;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    public ItemIconTitleBinding(
            @NonNull ImageView icon,
            @NonNull TextView title,
            @NonNull TextView subtitle,
            @NonNull ConstraintLayout rootView) {
        root = rootView;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ItemIconTitleBinding bind(@NonNull View view) {
        // id always holds the resource id of the lookup in progress, and a null result from a
        // lookup counts as missing, so after a failure id names the first missing view. For
        // example, if item_icon is found but title is not, id is R.id.title and the message
        // reports that name.
        int id = R.id.item_icon;
        ImageView icon = (ImageView) D1_2.n(R.id.item_icon, view);
        if (icon != null) {
            id = R.id.title;
            TextView title = (TextView) D1_2.n(R.id.title, view);
            if (title != null) {
                id = R.id.item_subtitle;
                TextView subtitle = (TextView) D1_2.n(R.id.item_subtitle, view);
                if (subtitle != null) {
                    // Casts the given view itself to ConstraintLayout, so a root of another type
                    // throws ClassCastException here.
                    return new ItemIconTitleBinding(icon, title, subtitle, (ConstraintLayout) view);
                }
            }
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
