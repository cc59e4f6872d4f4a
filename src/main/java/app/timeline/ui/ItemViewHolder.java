/*
 * A RecyclerView view holder that only wraps the given view, with no extra state.
 */
package app.timeline.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View view) {
        super(view);
    }
}
