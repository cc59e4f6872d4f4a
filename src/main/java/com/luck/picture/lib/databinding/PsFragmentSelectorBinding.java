/*
 * Inflates the ps_fragment_selector layout and keeps typed references to its six named child views
 * and its ConstraintLayout root. Both inflate overloads delegate to bind, which fetches each id in
 * turn. It either constructs the binding or throws a NullPointerException naming the first id it
 * could not find. Fields are final and assigned only in the private constructor.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.widget.BottomNavBar;
import com.luck.picture.lib.widget.CompleteSelectView;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.RecyclerPreloadView;
import com.luck.picture.lib.widget.TitleBar;

public final class PsFragmentSelectorBinding implements ViewBinding {

    public final BottomNavBar bottomNarBar;

    public final CompleteSelectView psCompleteSelect;

    public final RecyclerPreloadView recycler;

    public final TitleBar titleBar;

    public final MediumBoldTextView tvCurrentDataTime;

    public final MediumBoldTextView tvDataEmpty;

    private final ConstraintLayout rootView;

    /**
     * Inflates with no parent and does not attach, so the caller must add getRoot() to a
     * container.
     */
    public static PsFragmentSelectorBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PsFragmentSelectorBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent supplies LayoutParams for the root; attaching is left to the attachToParent
        // flag so bind always receives the inflated root itself.
        View inflate = layoutInflater.inflate(R.layout.ps_fragment_selector, viewGroup, false);
        // A true attachToParent needs a non-null viewGroup, because addView is called on it.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    public static PsFragmentSelectorBinding bind(View view) {
        // Lookup order is bottom_nar_bar, ps_complete_select, recycler, title_bar,
        // tv_current_data_time, tv_data_empty. viewId tracks the one being tried, so if recycler
        // is missing the message names R.id.recycler and later ids are never checked.
        int viewId = R.id.bottom_nar_bar;
        BottomNavBar bottomNavBar = (BottomNavBar) ViewBindings.findChildViewById(view, viewId);
        if (bottomNavBar != null) {
            viewId = R.id.ps_complete_select;
            CompleteSelectView completeSelectView = (CompleteSelectView) ViewBindings.findChildViewById(view, viewId);
            if (completeSelectView != null) {
                viewId = R.id.recycler;
                RecyclerPreloadView recyclerPreloadView = (RecyclerPreloadView) ViewBindings.findChildViewById(view, viewId);
                if (recyclerPreloadView != null) {
                    viewId = R.id.title_bar;
                    TitleBar titleBar = (TitleBar) ViewBindings.findChildViewById(view, viewId);
                    if (titleBar != null) {
                        viewId = R.id.tv_current_data_time;
                        MediumBoldTextView mediumBoldTextView = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                        if (mediumBoldTextView != null) {
                            viewId = R.id.tv_data_empty;
                            MediumBoldTextView mediumBoldTextView2 = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                            if (mediumBoldTextView2 != null) {
                                // The root cast requires the inflated view to be a
                                // ConstraintLayout, or it throws ClassCastException. A child found
                                // with an unexpected class fails the same way at its own cast.
                                return new PsFragmentSelectorBinding((ConstraintLayout) view, bottomNavBar, completeSelectView, recyclerPreloadView, titleBar, mediumBoldTextView, mediumBoldTextView2);
                            }
                        }
                    }
                }
            }
        }
        // viewId here is the first id whose lookup returned null; getResourceName converts it to
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private so a binding exists only after all six children were found.
     */
    private PsFragmentSelectorBinding(ConstraintLayout constraintLayout, BottomNavBar bottomNavBar, CompleteSelectView completeSelectView, RecyclerPreloadView recyclerPreloadView, TitleBar titleBar, MediumBoldTextView mediumBoldTextView, MediumBoldTextView mediumBoldTextView2) {
        this.rootView = constraintLayout;
        this.bottomNarBar = bottomNavBar;
        this.psCompleteSelect = completeSelectView;
        this.recycler = recyclerPreloadView;
        this.titleBar = titleBar;
        this.tvCurrentDataTime = mediumBoldTextView;
        this.tvDataEmpty = mediumBoldTextView2;
    }
}
