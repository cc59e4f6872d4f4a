/*
 * View holder whose only view is its root LinearLayout, also kept typed as container for binders.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

public final class StyleLayoutHolder extends RecyclerView.ViewHolder {
    public final LinearLayout container;

    public StyleLayoutHolder(LinearLayout item_Layout) {
        super(item_Layout);
        this.container = item_Layout;
    }
}
