/*
 * Groups the views of one panel layout, rooted at a ConstraintLayout, into final fields that the
 * constructor fills; getRoot returns that root. Besides framework widgets, it holds fields of app
 * types: BgView, CommonCloseTopBar, DiaryActionHandler, DataHolder, l_2 and m_2. Callers reach
 * each part directly instead of looking it up.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bridge2.DataHolder;
import app.diary.DiaryActionHandler;

import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.feature.panel.background.BgView;

import androidx.work.impl.model.l_2;
import androidx.work.impl.model.m_2;

import androidx.viewbinding.ViewBinding;

public final class PanelLayoutBinding implements ViewBinding {
    @NonNull
    public final BgView bgView;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final TextView descriptionText;

    @NonNull
    public final View dividerView;

    @NonNull
    public final TextView footerText;

    @NonNull
    public final m_2 optionsBar;

    @NonNull
    public final DiaryActionHandler pageController;

    @NonNull
    public final l_2 actionBar;

    @NonNull
    public final LinearLayout scrollContent;

    @NonNull
    public final DataHolder recyclerHost;

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final CommonCloseTopBar topBar;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final LinearLayout listLayout;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final View separatorView;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView titleText;

    /**
     * Arguments are bound by position in the order shown here, which differs from the field
     * declarations. Several types repeat: four TextView, three ConstraintLayout, three
     * LinearLayout and two View parameters. Swapping two of the same type still compiles but binds
     * the wrong view, so callers must keep this exact order.
     */
    public PanelLayoutBinding(@NonNull ConstraintLayout rootLayout, @NonNull BgView bgView, @NonNull LinearLayout contentLayout, @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView descriptionText, @NonNull ConstraintLayout headerLayout, @NonNull LinearLayout listLayout, @NonNull View dividerView, @NonNull ConstraintLayout footerLayout, @NonNull View separatorView, @NonNull m_2 optionsBar, @NonNull DiaryActionHandler pageController, @NonNull LinearLayout scrollContent, @NonNull ScrollView scrollView, @NonNull DataHolder recyclerHost, @NonNull l_2 actionBar, @NonNull CommonCloseTopBar topBar, @NonNull TextView footerText) {
        // The assignments run in parameter order, one for each of the nineteen final fields.
        this.rootLayout = rootLayout;
        this.bgView = bgView;
        this.contentLayout = contentLayout;
        this.titleText = titleText;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.headerLayout = headerLayout;
        this.listLayout = listLayout;
        this.dividerView = dividerView;
        this.footerLayout = footerLayout;
        this.separatorView = separatorView;
        this.optionsBar = optionsBar;
        this.pageController = pageController;
        this.scrollContent = scrollContent;
        this.scrollView = scrollView;
        this.recyclerHost = recyclerHost;
        this.actionBar = actionBar;
        this.topBar = topBar;
        this.footerText = footerText;
    }

    /**
     * Returns the first constructor argument, the outer ConstraintLayout.
     */
    @Override
    public final View getRoot() {
        return this.rootLayout;
    }
}
