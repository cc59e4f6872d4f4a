/*
 * Inflates the ps_preview_audio layout, whose root is a RelativeLayout, and binds nine children.
 * These are three play-control images, their LinearLayout container, a seek bar, a PhotoView and
 * three text labels. Both inflate overloads end in bind, which looks up the ids in a fixed order
 * and builds the binding only when all nine are present. Otherwise it throws a
 * NullPointerException naming the first absent id.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.photoview.PhotoView;

public final class PsPreviewAudioBinding implements ViewBinding {

    /**
     * ivPlayBack, ivPlayFast and ivPlayVideo share the ImageView type, so the constructor's
     * argument order alone decides which view each field gets.
     */
    public final ImageView ivPlayBack;

    public final ImageView ivPlayFast;

    public final ImageView ivPlayVideo;

    public final LinearLayout llPlayMenu;

    public final SeekBar musicSeekBar;

    public final PhotoView previewImage;

    /**
     * tvAudioName, tvCurrentTime and tvTotalDuration are all TextViews and are likewise matched to
     * fields only by argument position.
     */
    public final TextView tvAudioName;

    public final TextView tvCurrentTime;

    public final TextView tvTotalDuration;

    /**
     * Exposed through getRoot as a RelativeLayout.
     */
    private final RelativeLayout rootView;

    /**
     * Inflates without a parent and without attaching; the caller attaches getRoot() itself.
     */
    public static PsPreviewAudioBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PsPreviewAudioBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies LayoutParams for the root; attachToRoot stays false so only the flag
        // below attaches it.
        View inflate = layoutInflater.inflate(R.layout.ps_preview_audio, viewGroup, false);
        // attachToParent true requires a non-null viewGroup, since addView is called on it.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PsPreviewAudioBinding bind(View view) {
        // Order is iv_play_back, iv_play_fast, iv_play_video, ll_play_menu, music_seek_bar,
        // preview_image, tv_audio_name, tv_current_time, tv_total_duration. With seek bar missing,
        // viewId is R.id.music_seek_bar at the throw and the last four are never checked.
        int viewId = R.id.iv_play_back;
        ImageView imageView = (ImageView) ViewBindings.findChildViewById(view, viewId);
        if (imageView != null) {
            viewId = R.id.iv_play_fast;
            ImageView imageView2 = (ImageView) ViewBindings.findChildViewById(view, viewId);
            if (imageView2 != null) {
                viewId = R.id.iv_play_video;
                ImageView imageView3 = (ImageView) ViewBindings.findChildViewById(view, viewId);
                if (imageView3 != null) {
                    viewId = R.id.ll_play_menu;
                    LinearLayout linearLayout = (LinearLayout) ViewBindings.findChildViewById(view, viewId);
                    if (linearLayout != null) {
                        viewId = R.id.music_seek_bar;
                        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(view, viewId);
                        if (seekBar != null) {
                            viewId = R.id.preview_image;
                            PhotoView photoView = (PhotoView) ViewBindings.findChildViewById(view, viewId);
                            if (photoView != null) {
                                viewId = R.id.tv_audio_name;
                                TextView textView = (TextView) ViewBindings.findChildViewById(view, viewId);
                                if (textView != null) {
                                    viewId = R.id.tv_current_time;
                                    TextView textView2 = (TextView) ViewBindings.findChildViewById(view, viewId);
                                    if (textView2 != null) {
                                        viewId = R.id.tv_total_duration;
                                        TextView textView3 = (TextView) ViewBindings.findChildViewById(view, viewId);
                                        if (textView3 != null) {
                                            // All nine views were found. The root cast needs a
                                            // RelativeLayout, and any child whose class does not
                                            // match its cast throws ClassCastException.
                                            return new PsPreviewAudioBinding((RelativeLayout) view, imageView, imageView2, imageView3, linearLayout, seekBar, photoView, textView, textView2, textView3);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // viewId holds the first id whose lookup returned null; getResourceName turns it into a
        // readable name.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    @Override
    public RelativeLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private, so a binding is only created by bind after every required view is present.
     */
    private PsPreviewAudioBinding(RelativeLayout relativeLayout, ImageView imageView, ImageView imageView2, ImageView imageView3, LinearLayout linearLayout, SeekBar seekBar, PhotoView photoView, TextView textView, TextView textView2, TextView textView3) {
        this.rootView = relativeLayout;
        this.ivPlayBack = imageView;
        this.ivPlayFast = imageView2;
        this.ivPlayVideo = imageView3;
        this.llPlayMenu = linearLayout;
        this.musicSeekBar = seekBar;
        this.previewImage = photoView;
        this.tvAudioName = textView;
        this.tvCurrentTime = textView2;
        this.tvTotalDuration = textView3;
    }
}
