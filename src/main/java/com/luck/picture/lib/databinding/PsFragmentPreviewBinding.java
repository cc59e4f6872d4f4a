/*
 * Inflates the ps_fragment_preview layout and holds typed references to its seven named child
 * views and its ConstraintLayout root. Both inflate overloads end in bind. bind looks up every id
 * in a fixed order, then either builds the binding through the private constructor or throws for
 * the first view it cannot find. All fields are final and set once, so each binding stays tied to
 * the one view tree it was built from.
 */
package com.luck.picture.lib.databinding;

import androidx.viewbinding.ViewBinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;
import com.luck.picture.lib.R;
import com.luck.picture.lib.magical.MagicalView;
import com.luck.picture.lib.widget.CompleteSelectView;
import com.luck.picture.lib.widget.MediumBoldTextView;
import com.luck.picture.lib.widget.PreviewBottomNavBar;
import com.luck.picture.lib.widget.PreviewTitleBar;

public final class PsFragmentPreviewBinding implements ViewBinding {

    public final PreviewBottomNavBar bottomNarBar;

    public final MagicalView magical;

    public final CompleteSelectView psCompleteSelect;

    public final MediumBoldTextView psTvSelected;

    public final MediumBoldTextView psTvSelectedWord;

    /**
     * Typed as plain View, so only View methods are available on it without a cast.
     */
    public final View selectClickArea;

    public final PreviewTitleBar titleBar;

    /**
     * Kept private and exposed through getRoot, which returns it as a ConstraintLayout rather than
     * a bare View.
     */
    private final ConstraintLayout rootView;

    /**
     * With a null parent the root's layout_* attributes get no LayoutParams from a container, and
     * nothing is attached; the caller adds getRoot() to a parent itself.
     */
    public static PsFragmentPreviewBinding inflate(LayoutInflater layoutInflater) {
        return inflate(layoutInflater, null, false);
    }

    public static PsFragmentPreviewBinding inflate(LayoutInflater layoutInflater, ViewGroup viewGroup, boolean attachToParent) {
        // The parent is passed only so LayoutInflater can build the root's LayoutParams from it.
        // attachToRoot is false so that attaching depends only on the attachToParent flag below.
        View inflate = layoutInflater.inflate(R.layout.ps_fragment_preview, viewGroup, false);
        // viewGroup must be non-null whenever attachToParent is true, since addView is called on
        // it directly.
        if (attachToParent) {
            viewGroup.addView(inflate);
        }
        return bind(inflate);
    }

    /**
     * Checks run in the order below and stop at the first null from findChildViewById, so only that id is
     * reported. The root must be a ConstraintLayout or the cast throws ClassCastException.
     */
    public static PsFragmentPreviewBinding bind(View view) {
        // viewId is reassigned before each lookup, so on a null result it still holds the id just
        // tried. For example, if magical is absent, the loop stops with viewId equal to
        // R.id.magical and the message names that id.
        int viewId = R.id.bottom_nar_bar;
        PreviewBottomNavBar previewBottomNavBar = (PreviewBottomNavBar) ViewBindings.findChildViewById(view, viewId);
        if (previewBottomNavBar != null) {
            viewId = R.id.magical;
            MagicalView magicalView = (MagicalView) ViewBindings.findChildViewById(view, viewId);
            if (magicalView != null) {
                viewId = R.id.ps_complete_select;
                CompleteSelectView completeSelectView = (CompleteSelectView) ViewBindings.findChildViewById(view, viewId);
                if (completeSelectView != null) {
                    viewId = R.id.ps_tv_selected;
                    MediumBoldTextView mediumBoldTextView = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                    if (mediumBoldTextView != null) {
                        viewId = R.id.ps_tv_selected_word;
                        MediumBoldTextView mediumBoldTextView2 = (MediumBoldTextView) ViewBindings.findChildViewById(view, viewId);
                        if (mediumBoldTextView2 != null) {
                            viewId = R.id.select_click_area;
                            View selectClickArea = ViewBindings.findChildViewById(view, viewId);
                            if (selectClickArea != null) {
                                viewId = R.id.title_bar;
                                PreviewTitleBar previewTitleBar = (PreviewTitleBar) ViewBindings.findChildViewById(view, viewId);
                                if (previewTitleBar != null) {
                                    // Reached only when all seven lookups succeed; the two
                                    // MediumBoldTextViews go to psTvSelected and psTvSelectedWord
                                    // in that order.
                                    return new PsFragmentPreviewBinding((ConstraintLayout) view, previewBottomNavBar, magicalView, completeSelectView, mediumBoldTextView, mediumBoldTextView2, selectClickArea, previewTitleBar);
                                }
                            }
                        }
                    }
                }
            }
        }
        // getResourceName turns the numeric id into its package:type/entry name, so the message is
        // readable.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(viewId)));
    }

    @Override
    public ConstraintLayout getRoot() {
        return this.rootView;
    }

    /**
     * Private, so instances come only from bind after every required view has been found.
     */
    private PsFragmentPreviewBinding(ConstraintLayout constraintLayout, PreviewBottomNavBar previewBottomNavBar, MagicalView magicalView, CompleteSelectView completeSelectView, MediumBoldTextView mediumBoldTextView, MediumBoldTextView mediumBoldTextView2, View view, PreviewTitleBar previewTitleBar) {
        this.rootView = constraintLayout;
        this.bottomNarBar = previewBottomNavBar;
        this.magical = magicalView;
        this.psCompleteSelect = completeSelectView;
        this.psTvSelected = mediumBoldTextView;
        this.psTvSelectedWord = mediumBoldTextView2;
        this.selectClickArea = view;
        this.titleBar = previewTitleBar;
    }
}
