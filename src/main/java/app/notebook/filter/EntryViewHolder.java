/*
 * Keeps the title, subtitle and two image views of one RecyclerView row so binding code need not
 * look them up again; any of the last three may be null.
 */
package app.notebook.filter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class EntryViewHolder extends RecyclerView.ViewHolder {

    public final TextView title;

    public final TextView subtitle;

    public final ImageView icon;

    public final ImageView secondaryIcon;

    public EntryViewHolder(
            View itemView,
            TextView title,
            ImageView icon,
            ImageView imageView,
            int i) {
        // The flag form never sets a subtitle; bit 8 of i drops icon and bit 16 drops imageView,
        // so i = 24 leaves only the title.
        this(itemView, title, null, (i & 8) != 0 ? null : icon, (i & 16) != 0 ? null : imageView);
    }

    public EntryViewHolder(
            View itemView,
            TextView title,
            TextView subtitle,
            ImageView icon,
            ImageView ic) {

        super(itemView);

        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;

        this.secondaryIcon = ic;
    }
}
