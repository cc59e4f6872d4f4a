/*
 * One binding class serves three different layouts. Each constructor takes one layout's views,
 * stores them in the same generic fields, and sets pageIndex to 0, 1 or 2. Fields are typed as
 * View, ViewGroup, ImageView or TextView so that each layout's concrete views fit. Code that reads
 * them must know pageIndex in order to cast back to the real type.
 */
package app.databinding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.ihsg.patternlocker.PatternLockerView;
import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.view.CommonCloseTopBar;
import com.lp.diary.time.lock.feature.lock.NumericPasswordInputView;
import com.lp.diary.time.lock.feature.mood.MoodScoreSelector;

import net.lucode.hackware.magicindicator.MagicIndicator;

/**
 * Binding shared by three layouts; pageIndex records which constructor filled the fields
 * and decides which view getRoot returns.
 */
public final class PageStateBinding implements androidx.viewbinding.ViewBinding {

    /**
     * Final and set by the constructors to 0, 1 or 2 only.
     */
    public final int pageIndex;
    /**
     * For page 1 this holds the LinearLayout that getRoot returns. For page 0 it is a LinearLayout
     * that is not the root, and for page 2 it is a MagicIndicator.
     */
    public final ViewGroup container;
    /**
     * The root for pages 0 and 2, both ConstraintLayouts; for page 1 it holds a MaterialCardView
     * that getRoot does not return.
     */
    public final ViewGroup rootView;
    public final ViewGroup secondaryContainer;
    public final View inputView;
    public final ImageView imageC;
    public final View viewD;
    public final View viewL;
    public final View viewM;
    public final ViewGroup groupN;
    public final ViewGroup groupO;
    public final View viewP;
    public final View viewQ;
    public final TextView textE;
    public final TextView textF;
    public final TextView textG;
    public final TextView textH;


    /**
     * Page 0 layout: a ConstraintLayout root with a numeric password input, two pattern lock views
     * and text views. Several fields receive a type other than their name suggests; for example,
     * inputView is an ImageView and viewL is a TextView.
     */
    public PageStateBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull ImageView imageC,
            @NonNull TextView textE,
            @NonNull TextView textF,
            @NonNull ImageView viewD,
            @NonNull NumericPasswordInputView groupN,
            @NonNull ScrollView groupO,
            @NonNull TextView textG,
            @NonNull TextView textH,
            @NonNull ImageView inputView,
            @NonNull PatternLockerView viewP,
            @NonNull LinearLayout container,
            @NonNull TextView viewL,
            @NonNull PatternLockerView viewQ,
            @NonNull ConstraintLayout secondaryContainer,
            @NonNull TextView viewM) {
        this.pageIndex = 0;
        this.rootView = rootView;
        this.imageC = imageC;
        this.textE = textE;
        this.textF = textF;
        this.viewD = viewD;
        this.groupN = groupN;
        this.groupO = groupO;
        this.textG = textG;
        this.textH = textH;
        this.inputView = inputView;
        this.viewP = viewP;
        this.container = container;
        this.viewL = viewL;
        this.viewQ = viewQ;
        this.secondaryContainer = secondaryContainer;
        this.viewM = viewM;
    }

    /**
     * Page 1 layout: parameter names differ from the fields they fill, so the mapping is by
     * position. For example, moodSelector goes to viewM, record to viewQ, and txtView3 to textF.
     * The first argument, linearInner, becomes container and is the view getRoot returns.
     */
    public PageStateBinding(@NonNull LinearLayout linearInner,
                            @NonNull MaterialCardView cardView2,
                            @NonNull MaterialCardView ctlTitle, @NonNull EditText editText,
                            @NonNull ImageView icon, @NonNull ImageView ivDelete,
                            @NonNull LinearLayout llLock,
                            @NonNull MoodScoreSelector moodSelector, @NonNull LinearLayout pickerWrapper,
                            @NonNull RecyclerView rcvTag, @NonNull RecyclerView rcvView, @NonNull CommonCloseTopBar record,
                            @NonNull TextView txtView, @NonNull TextView txtView3, @NonNull TextView txtView4, @NonNull TextView txtView5
    ) {
        this.pageIndex = 1;
        this.container = linearInner;
        this.rootView = cardView2;
        this.secondaryContainer = ctlTitle;
        this.inputView = editText;
        this.imageC = icon;
        this.viewD = ivDelete;
        this.viewL = llLock;
        this.viewM = moodSelector;
        this.groupN = pickerWrapper;
        this.groupO = rcvTag;
        this.viewP = rcvView;
        this.viewQ = record;
        this.textE = txtView;
        this.textF = txtView3;
        this.textG = txtView4;
        this.textH = txtView5;
    }

    /**
     * Page 2 layout: a ConstraintLayout root with a ViewPager2 in viewL, two RecyclerViews in
     * viewP and viewQ, and a MagicIndicator stored as container.
     */
    public PageStateBinding(@NonNull ConstraintLayout rootView,
                            @NonNull ImageView imageC,
                            @NonNull TextView textE,
                            @NonNull MaterialCardView viewD,
                            @NonNull View inputView,
                            @NonNull ViewPager2 viewL,
                            @NonNull ConstraintLayout secondaryContainer,
                            @NonNull ConstraintLayout viewM,
                            @NonNull MaterialCardView groupN,
                            @NonNull ConstraintLayout groupO,
                            @NonNull RecyclerView viewP,
                            @NonNull RecyclerView viewQ,
                            @NonNull TextView textF,
                            @NonNull TextView textG,
                            @NonNull TextView textH,
                            @NonNull MagicIndicator container) {
        this.pageIndex = 2;
        this.rootView = rootView;
        this.imageC = imageC;
        this.textE = textE;
        this.viewD = viewD;
        this.inputView = inputView;
        this.viewL = viewL;
        this.secondaryContainer = secondaryContainer;
        this.viewM = viewM;
        this.groupN = groupN;
        this.groupO = groupO;
        this.viewP = viewP;
        this.viewQ = viewQ;
        this.textF = textF;
        this.textG = textG;
        this.textH = textH;
        this.container = container;
    }

    @NonNull
    @Override
    public View getRoot() {
        // With pageIndex 1 this returns container, the LinearLayout from the second constructor.
        // With 0 or 2, and with any other value through default, it returns rootView, the
        // ConstraintLayout that the first or third constructor received.
        switch (pageIndex) {
            case 0:
                return rootView;
            case 1:
                return container;
            default:
                return rootView;
        }
    }

}
