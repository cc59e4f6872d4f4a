/*
 * View binding for an editor screen. It holds references to toolbar buttons, title texts, a
 * scrolling content area with an input field, cards, switch buttons and several sub-layouts. All
 * of them arrive through one constructor and are kept in final fields. getRoot exposes the top
 * FrameLayout, and every other field points at a view held alongside it. No lookup happens here,
 * so whatever builds the binding must supply each view itself.
 */
package app.databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.switcher.SwitchButton;

public final class EditorScreenBinding implements androidx.viewbinding.ViewBinding {
    /**
     * Returned by getRoot, so this FrameLayout is the view to add to a window or parent.
     */
    @NonNull
    public final FrameLayout rootLayout;

    @NonNull
    public final EditText inputEdit;

    @NonNull
    public final ImageButton addButton;

    @NonNull
    public final ImageButton backButton;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final ImageButton menuButton;

    @NonNull
    public final LinearLayout contentLayout;

    @NonNull
    public final LinearLayout layoutC;

    @NonNull
    public final LinearLayout layoutW;

    @NonNull
    public final LinearLayout layoutW2;

    @NonNull
    public final LinearLayout layoutZ;

    @NonNull
    public final LinearLayout layoutV1;

    @NonNull
    public final LinearLayout sectionO;

    @NonNull
    public final LinearLayout sectionP;

    @NonNull
    public final LinearLayout sectionQ;

    @NonNull
    public final ImageView imageD;

    /**
     * A Guideline is a ConstraintLayout helper that positions other views and draws nothing
     * itself.
     */
    @NonNull
    public final Guideline guideline;

    @NonNull
    public final MaterialCardView cardM;

    @NonNull
    public final MaterialCardView cardN;

    /**
     * Declared as NestedScrollView, so it can take part in nested scrolling with scrolling
     * children or parents.
     */
    @NonNull
    public final NestedScrollView scrollView;

    /**
     * Typed as the module's own SwitchButton rather than the platform Switch, so its state and
     * listener calls come from that class.
     */
    @NonNull
    public final SwitchButton switchR;

    @NonNull
    public final SwitchButton switchV;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView textA;

    @NonNull
    public final TextView textA1;

    @NonNull
    public final TextView textA2;

    @NonNull
    public final TextView textB;

    @NonNull
    public final TextView textB1;

    @NonNull
    public final TextView textB2;

    @NonNull
    public final TextView textR;

    @NonNull
    public final TextView textS;

    @NonNull
    public final TextView textH1;

    @NonNull
    public final TextView textX;

    @NonNull
    public final TextView textX2;

    @NonNull
    public final TextView textY;

    @NonNull
    public final TextView textY2;

    @NonNull
    public final TextView textZ2;

    @NonNull
    public final TextView titleText;

    /**
     * Fields such as divider, viewH and viewI are typed only as View, so code that needs a
     * subclass must cast them.
     */
    @NonNull
    public final View divider;

    @NonNull
    public final View viewH;

    @NonNull
    public final View viewI;

    @NonNull
    public final FrameLayout frameE;

    @NonNull
    public final FrameLayout frameV;

    /**
     * Arguments are positional, and many share a type; there are seventeen TextView parameters
     * alone, so passing two in swapped order still compiles and silently binds the wrong views.
     * The parameter order also differs from the field declaration order above, so check callers
     * against this signature and not against the field list. Each assignment is independent, so
     * their order here has no effect.
     */
    public EditorScreenBinding(
            @NonNull FrameLayout rootLayout, @NonNull ImageButton backButton,
            @NonNull View divider, @NonNull ImageButton menuButton,
            @NonNull TextView titleText, @NonNull ImageButton closeButton,
            @NonNull TextView subtitleText, @NonNull NestedScrollView scrollView,
            @NonNull LinearLayout contentLayout, @NonNull EditText inputEdit,
            @NonNull TextView hintText, @NonNull ImageButton addButton,
            @NonNull MaterialCardView cardM, @NonNull MaterialCardView cardN,
            @NonNull LinearLayout sectionO, @NonNull LinearLayout sectionP,
            @NonNull LinearLayout sectionQ, @NonNull TextView textR,
            @NonNull TextView textS, @NonNull FrameLayout frameV,
            @NonNull LinearLayout layoutW, @NonNull TextView textX,
            @NonNull TextView textY, @NonNull LinearLayout layoutZ,
            @NonNull TextView textA, @NonNull TextView textB, @NonNull LinearLayout layoutC,
            @NonNull ImageView imageD, @NonNull FrameLayout frameE, @NonNull View viewH,
            @NonNull View viewI, @NonNull Guideline guideline, @NonNull SwitchButton switchR,
            @NonNull SwitchButton switchV, @NonNull LinearLayout layoutW2,
            @NonNull TextView textX2, @NonNull TextView textY2, @NonNull TextView textZ2,
            @NonNull TextView textA1, @NonNull TextView textB1, @NonNull TextView textH1,
            @NonNull LinearLayout layoutV1, @NonNull TextView textA2, @NonNull TextView textB2) {
        this.rootLayout = rootLayout;
        this.backButton = backButton;
        this.divider = divider;
        this.menuButton = menuButton;
        this.titleText = titleText;
        this.closeButton = closeButton;
        this.subtitleText = subtitleText;
        this.scrollView = scrollView;
        this.contentLayout = contentLayout;
        this.inputEdit = inputEdit;
        this.hintText = hintText;
        this.addButton = addButton;
        this.cardM = cardM;
        this.cardN = cardN;
        this.sectionO = sectionO;
        this.sectionP = sectionP;
        this.sectionQ = sectionQ;
        this.textR = textR;
        this.textS = textS;
        this.frameV = frameV;
        this.layoutW = layoutW;
        this.textX = textX;
        this.textY = textY;
        this.layoutZ = layoutZ;
        this.textA = textA;
        this.textB = textB;
        this.layoutC = layoutC;
        this.imageD = imageD;
        this.frameE = frameE;
        this.viewH = viewH;
        this.viewI = viewI;
        this.guideline = guideline;
        this.switchR = switchR;
        this.switchV = switchV;
        this.layoutW2 = layoutW2;
        this.textX2 = textX2;
        this.textY2 = textY2;
        this.textZ2 = textZ2;
        this.textA1 = textA1;
        this.textB1 = textB1;
        this.textH1 = textH1;
        this.layoutV1 = layoutV1;
        this.textA2 = textA2;
        this.textB2 = textB2;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns the root passed to the constructor unchanged; no view is created or searched
        // here.
        return rootLayout;
    }
}
