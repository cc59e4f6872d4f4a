/*
 * View holder for a selectable metadata row, keeping its container, icon, title, subtitle and
 * checkbox. item and job are mutable, start null and are set after construction to hold the bound
 * Notebook and a coroutine Job.
 */
package com.lp.diary.time.lock.feature.editor.style;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import notebook.Notebook;
import kotlinx.coroutines.Job;

public final class MetadataRowHolder extends RecyclerView.ViewHolder {
    public final CheckBox checkBox;
    public final LinearLayout container;
    public final ImageView icon;
    public Notebook item;
    public Job job;
    public final TextView subtitle;
    public final TextView title;

    public MetadataRowHolder(LinearLayout item_layout, LinearLayout linearLayout, ImageView imageView, TextView textView, TextView textView2, CheckBox checkBox) {
        // item_layout becomes the holder's root, and the separate linearLayout is stored as
        // container.
        super(item_layout);
        this.container = linearLayout;
        this.icon = imageView;
        this.title = textView;
        this.subtitle = textView2;
        this.checkBox = checkBox;
    }
}
