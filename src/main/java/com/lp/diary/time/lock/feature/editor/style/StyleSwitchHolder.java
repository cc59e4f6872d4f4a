/*
 * View holder for a switch row, keeping its icon, title, subtitle and DiaryStyleSwitch. The root
 * layout is held only as the base holder's itemView.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public final class StyleSwitchHolder extends RecyclerView.ViewHolder {
    public final ImageView icon;
    public final DiaryStyleSwitch switchView;
    public final TextView subtitle;
    public final TextView title;

    /**
     * The constructor takes the switch before the subtitle, so callers must pass the subtitle
     * last.
     */
    public StyleSwitchHolder(LinearLayout item_layout, ImageView imageView, TextView textView, DiaryStyleSwitch diaryStyleSwitch, TextView textView2) {
        super(item_layout);
        this.icon = imageView;
        this.title = textView;
        this.switchView = diaryStyleSwitch;
        this.subtitle = textView2;
    }
}
