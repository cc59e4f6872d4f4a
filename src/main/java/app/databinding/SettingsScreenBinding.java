/*
 * View binding for a settings screen. It keeps final references to a top bar, help flag views,
 * aligned text views, many cards with their layouts, five switch buttons, and dozens of text
 * views, labels and dividers. Every reference comes in through one constructor that performs no
 * lookups, so whatever builds the binding must supply each view. getRoot returns the outer
 * LinearLayout. The fields are grouped by view type, while the constructor takes them in a
 * different, interleaved order.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.card.MaterialCardView;
import com.lp.common.uimodule.help.HelpFlagView;
import com.lp.common.uimodule.switcher.SwitchButton;
import com.lp.common.uimodule.text.AlignTextViewNew;
import com.lp.common.uimodule.view.CommonCloseTopBar;

public final class SettingsScreenBinding implements androidx.viewbinding.ViewBinding {
    /**
     * The outermost view; getRoot returns it, so it is the one to attach or set as content.
     */
    @NonNull
    public final LinearLayout rootLayout;

    /**
     * A second LinearLayout, separate from rootLayout; getRoot does not return it.
     */
    @NonNull
    public final LinearLayout topSection;

    /**
     * There are three HelpFlagView fields; helpFlagTwo arrives as the very last constructor
     * argument, apart from the other two.
     */
    @NonNull
    public final HelpFlagView helpFlagK3;

    @NonNull
    public final HelpFlagView helpFlagOne;

    @NonNull
    public final HelpFlagView helpFlagTwo;

    /**
     * Its constructor slot lies among the later TextView arguments, between textN2 and textP2.
     */
    @NonNull
    public final CommonCloseTopBar topBar;

    /**
     * Four AlignTextViewNew fields; textZ2, textB2 and textD2 are passed alternating with cardY2,
     * cardA2, cardC2 and cardE2, while descriptionText sits among the labels.
     */
    @NonNull
    public final AlignTextViewNew descriptionText;

    @NonNull
    public final AlignTextViewNew textB2;

    @NonNull
    public final AlignTextViewNew textD2;

    @NonNull
    public final AlignTextViewNew textZ2;

    /**
     * Fourteen MaterialCardView fields. The constructor takes cardZ through cardI as one run, then
     * cardX and cardY, then the cards suffixed 2, interleaved with the AlignTextViewNew arguments.
     */
    @NonNull
    public final MaterialCardView cardA;

    @NonNull
    public final MaterialCardView cardA2;

    @NonNull
    public final MaterialCardView cardB;

    @NonNull
    public final MaterialCardView cardC;

    @NonNull
    public final MaterialCardView cardC2;

    @NonNull
    public final MaterialCardView cardD;

    @NonNull
    public final MaterialCardView cardE;

    @NonNull
    public final MaterialCardView cardE2;

    @NonNull
    public final MaterialCardView cardH;

    @NonNull
    public final MaterialCardView cardI;

    @NonNull
    public final MaterialCardView cardX;

    @NonNull
    public final MaterialCardView cardY;

    @NonNull
    public final MaterialCardView cardY2;

    @NonNull
    public final MaterialCardView cardZ;

    /**
     * Container layouts come in two types: layoutA1, layoutA2 and layoutZ are LinearLayouts and
     * the rest are ConstraintLayouts, so code that sets layout params must use the matching type.
     */
    @NonNull
    public final LinearLayout layoutA1;

    @NonNull
    public final LinearLayout layoutA2;

    @NonNull
    public final LinearLayout layoutZ;

    @NonNull
    public final ConstraintLayout layoutB1;

    @NonNull
    public final ConstraintLayout layoutB2;

    @NonNull
    public final ConstraintLayout layoutH1;

    @NonNull
    public final ConstraintLayout layoutR2;

    @NonNull
    public final ConstraintLayout layoutV1;

    /**
     * Five SwitchButton fields passed consecutively, from switchT2 to switchX2; since they share a
     * type, a swapped pair still compiles.
     */
    @NonNull
    public final SwitchButton switchT2;

    @NonNull
    public final SwitchButton switchU2;

    @NonNull
    public final SwitchButton switchV2;

    @NonNull
    public final SwitchButton switchW2;

    @NonNull
    public final SwitchButton switchX2;

    /**
     * The text field names follow letter-and-digit patterns that do not reveal their content, so
     * the constructor position is the only link to the layout. For example, textS2 is taken just
     * before the switches, while textS3 comes after textR2.
     */
    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final TextView textF2;

    @NonNull
    public final TextView textG2;

    @NonNull
    public final TextView textH2;

    @NonNull
    public final TextView textI2;

    @NonNull
    public final TextView textJ2;

    @NonNull
    public final TextView textK2;

    @NonNull
    public final TextView textL2;

    @NonNull
    public final TextView textM2;

    @NonNull
    public final TextView textN2;

    @NonNull
    public final TextView textO;

    @NonNull
    public final TextView textP2;

    @NonNull
    public final TextView textQ2;

    @NonNull
    public final TextView textR;

    @NonNull
    public final TextView textR2;

    @NonNull
    public final TextView textS2;

    @NonNull
    public final TextView textS3;

    @NonNull
    public final TextView textT2;

    @NonNull
    public final TextView textU2;

    @NonNull
    public final TextView textV;

    @NonNull
    public final TextView textV2;

    @NonNull
    public final TextView textW;

    @NonNull
    public final TextView textW2;

    /**
     * The fields from textX3 to textJ3 are passed as one run after textW2, in the order X, Y, Z,
     * then A to J.
     */
    @NonNull
    public final TextView textX3;

    @NonNull
    public final TextView textY3;

    @NonNull
    public final TextView textZ3;

    @NonNull
    public final TextView textA3;

    @NonNull
    public final TextView textB3;

    @NonNull
    public final TextView textC3;

    @NonNull
    public final TextView textD3;

    @NonNull
    public final TextView textE3;

    @NonNull
    public final TextView textF3;

    @NonNull
    public final TextView textG3;

    @NonNull
    public final TextView textH3;

    @NonNull
    public final TextView textI3;

    @NonNull
    public final TextView textJ3;

    @NonNull
    public final TextView titleText;

    /**
     * Seven divider views typed only as View, passed as one consecutive run from dividerQ to
     * dividerY.
     */
    @NonNull
    public final View dividerQ;

    @NonNull
    public final View dividerR;

    @NonNull
    public final View dividerS;

    @NonNull
    public final View dividerV;

    @NonNull
    public final View dividerW;

    @NonNull
    public final View dividerX;

    @NonNull
    public final View dividerY;

    /**
     * Nine TextView labels; in the argument list, labelG to labelI and labelK to labelP are
     * separated by descriptionText.
     */
    @NonNull
    public final TextView labelG;

    @NonNull
    public final TextView labelH;

    @NonNull
    public final TextView labelI;

    @NonNull
    public final TextView labelK;

    @NonNull
    public final TextView labelL;

    @NonNull
    public final TextView labelM;

    @NonNull
    public final TextView labelN;

    @NonNull
    public final TextView labelO;

    @NonNull
    public final TextView labelP;

    /**
     * Takes every view positionally; with forty-six TextView parameters, swapping two still
     * compiles and binds the wrong views, so callers must follow this exact order. Each argument
     * is stored in the field of the same name, and the assignments do not depend on each other.
     */
    public SettingsScreenBinding(
            @NonNull LinearLayout rootLayout, @NonNull LinearLayout topSection,
            @NonNull TextView titleText, @NonNull HelpFlagView helpFlagK3,
            @NonNull TextView subtitleText, @NonNull HelpFlagView helpFlagOne,
            @NonNull TextView labelG, @NonNull TextView labelH, @NonNull TextView labelI,
            @NonNull AlignTextViewNew descriptionText, @NonNull TextView labelK,
            @NonNull TextView labelL, @NonNull TextView labelM, @NonNull TextView labelN,
            @NonNull TextView labelO, @NonNull TextView labelP, @NonNull View dividerQ,
            @NonNull View dividerR, @NonNull View dividerS, @NonNull View dividerV,
            @NonNull View dividerW, @NonNull View dividerX, @NonNull View dividerY,
            @NonNull MaterialCardView cardZ, @NonNull MaterialCardView cardA,
            @NonNull MaterialCardView cardB, @NonNull MaterialCardView cardC,
            @NonNull MaterialCardView cardD, @NonNull MaterialCardView cardE,
            @NonNull MaterialCardView cardH, @NonNull MaterialCardView cardI,
            @NonNull TextView textO, @NonNull TextView textR, @NonNull TextView textV,
            @NonNull TextView textW, @NonNull MaterialCardView cardX,
            @NonNull MaterialCardView cardY, @NonNull LinearLayout layoutZ,
            @NonNull LinearLayout layoutA1, @NonNull ConstraintLayout layoutB1,
            @NonNull ConstraintLayout layoutH1, @NonNull ConstraintLayout layoutV1,
            @NonNull LinearLayout layoutA2, @NonNull ConstraintLayout layoutB2,
            @NonNull ConstraintLayout layoutR2, @NonNull TextView textS2,
            @NonNull SwitchButton switchT2, @NonNull SwitchButton switchU2,
            @NonNull SwitchButton switchV2, @NonNull SwitchButton switchW2,
            @NonNull SwitchButton switchX2, @NonNull MaterialCardView cardY2,
            @NonNull AlignTextViewNew textZ2, @NonNull MaterialCardView cardA2,
            @NonNull AlignTextViewNew textB2, @NonNull MaterialCardView cardC2,
            @NonNull AlignTextViewNew textD2, @NonNull MaterialCardView cardE2,
            @NonNull TextView textF2, @NonNull TextView textG2, @NonNull TextView textH2,
            @NonNull TextView textI2, @NonNull TextView textJ2, @NonNull TextView textK2,
            @NonNull TextView textL2, @NonNull TextView textM2, @NonNull TextView textN2,
            @NonNull CommonCloseTopBar topBar, @NonNull TextView textP2,
            @NonNull TextView textQ2, @NonNull TextView textR2, @NonNull TextView textS3,
            @NonNull TextView textT2, @NonNull TextView textU2, @NonNull TextView textV2,
            @NonNull TextView textW2, @NonNull TextView textX3, @NonNull TextView textY3,
            @NonNull TextView textZ3, @NonNull TextView textA3, @NonNull TextView textB3,
            @NonNull TextView textC3, @NonNull TextView textD3, @NonNull TextView textE3,
            @NonNull TextView textF3, @NonNull TextView textG3, @NonNull TextView textH3,
            @NonNull TextView textI3, @NonNull TextView textJ3, @NonNull HelpFlagView helpFlagTwo) {
        this.rootLayout = rootLayout;
        this.topSection = topSection;
        this.helpFlagK3 = helpFlagK3;
        this.helpFlagOne = helpFlagOne;
        this.helpFlagTwo = helpFlagTwo;
        this.topBar = topBar;
        this.descriptionText = descriptionText;
        this.textB2 = textB2;
        this.textD2 = textD2;
        this.textZ2 = textZ2;
        this.cardA = cardA;
        this.cardA2 = cardA2;
        this.cardB = cardB;
        this.cardC = cardC;
        this.cardC2 = cardC2;
        this.cardD = cardD;
        this.cardE = cardE;
        this.cardE2 = cardE2;
        this.cardH = cardH;
        this.cardI = cardI;
        this.cardX = cardX;
        this.cardY = cardY;
        this.cardY2 = cardY2;
        this.cardZ = cardZ;
        this.layoutA1 = layoutA1;
        this.layoutA2 = layoutA2;
        this.layoutZ = layoutZ;
        this.layoutB1 = layoutB1;
        this.layoutB2 = layoutB2;
        this.layoutH1 = layoutH1;
        this.layoutR2 = layoutR2;
        this.layoutV1 = layoutV1;
        this.switchT2 = switchT2;
        this.switchU2 = switchU2;
        this.switchV2 = switchV2;
        this.switchW2 = switchW2;
        this.switchX2 = switchX2;
        this.subtitleText = subtitleText;
        this.textF2 = textF2;
        this.textG2 = textG2;
        this.textH2 = textH2;
        this.textI2 = textI2;
        this.textJ2 = textJ2;
        this.textK2 = textK2;
        this.textL2 = textL2;
        this.textM2 = textM2;
        this.textN2 = textN2;
        this.textO = textO;
        this.textP2 = textP2;
        this.textQ2 = textQ2;
        this.textR = textR;
        this.textR2 = textR2;
        this.textS2 = textS2;
        this.textS3 = textS3;
        this.textT2 = textT2;
        this.textU2 = textU2;
        this.textV = textV;
        this.textV2 = textV2;
        this.textW = textW;
        this.textW2 = textW2;
        this.textX3 = textX3;
        this.textY3 = textY3;
        this.textZ3 = textZ3;
        this.textA3 = textA3;
        this.textB3 = textB3;
        this.textC3 = textC3;
        this.textD3 = textD3;
        this.textE3 = textE3;
        this.textF3 = textF3;
        this.textG3 = textG3;
        this.textH3 = textH3;
        this.textI3 = textI3;
        this.textJ3 = textJ3;
        this.titleText = titleText;
        this.dividerQ = dividerQ;
        this.dividerR = dividerR;
        this.dividerS = dividerS;
        this.dividerV = dividerV;
        this.dividerW = dividerW;
        this.dividerX = dividerX;
        this.dividerY = dividerY;
        this.labelG = labelG;
        this.labelH = labelH;
        this.labelI = labelI;
        this.labelK = labelK;
        this.labelL = labelL;
        this.labelM = labelM;
        this.labelN = labelN;
        this.labelO = labelO;
        this.labelP = labelP;
    }

    @Override
    @NonNull
    public View getRoot() {
        // Returns rootLayout as given; topSection and the other views are reached only through
        // their fields.
        return rootLayout;
    }
}
