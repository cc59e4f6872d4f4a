/*
 * Holds the views of one card row in a RecyclerView: a title, plus an optional icon, subtitle and
 * badge. It also has two mutable slots, a coroutine Job and a Notebook, that callers assign after
 * construction.
 */
package app.notebook.filter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import notebook.Notebook;

public final class CardViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

    public final TextView titleView;

    public final ImageView iconView;

    public final TextView subtitleView;

    public CardViewHolder(
            LinearLayout linearLayout,
            TextView textView,
            TextView textView2,
            int i) {
        // This shortcut never sets an icon or badge, and bit 8 of i drops the subtitle: i = 8
        // gives a null subtitleView, while i = 0 keeps textView2.
        this(linearLayout, textView, null, (i & 8) != 0 ? null : textView2, null);
    }

    public CardViewHolder(
            LinearLayout linearLayout,
            TextView textView,
            ImageView imageView,
            TextView textView2,
            ImageView badgeView) {
        super(linearLayout);
        this.titleView = textView;
        this.iconView = imageView;
        this.subtitleView = textView2;
        this.badgeView = badgeView;
    }

    public final ImageView badgeView;

    /**
     * Unlike the final view fields, these two start null and may be reassigned.
     */
    public kotlinx.coroutines.Job model;

    public Notebook metadata;
}
