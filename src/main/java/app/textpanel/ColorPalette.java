/*
 * Supplies text color constants and a list of preset text colors. The constants are assigned in
 * the static block, which runs once when the class is initialized, so getPresetColors can read
 * textColorPrimary and placeholderColor. Each call builds a new list of new TextColorData objects,
 * all flagged false, so callers may change their copy.
 */
package app.textpanel;

import java.util.ArrayList;

public abstract class ColorPalette {
    public static final String textColorPrimary;
    public static final String textColorSecondary;
    public static final String dividerColor;
    public static final String placeholderColor;
    public static final String disabledColor;
    public static final String hintColor;


    /**
     * 获取预设颜色列表
     */
    public static ArrayList<TextColorData> getPresetColors() {
        // Fixed order: textColorPrimary, white, six pairs of a strong color and its light tint
        // (such as #FA5151 then #FCDBDB), then placeholderColor and #BEBEBE.
        ArrayList<TextColorData> colors = new ArrayList<>();
        colors.add(new TextColorData(textColorPrimary, false));
        colors.add(new TextColorData("#ffffff", false));
        colors.add(new TextColorData("#FA5151", false));
        colors.add(new TextColorData("#FCDBDB", false));
        colors.add(new TextColorData("#FF8F1F", false));
        colors.add(new TextColorData("#FFE5CC", false));
        colors.add(new TextColorData("#00B578", false));
        colors.add(new TextColorData("#DFF6ED", false));
        colors.add(new TextColorData("#3662EC", false));
        colors.add(new TextColorData("#CDE1FD", false));
        colors.add(new TextColorData("#8A38F5", false));
        colors.add(new TextColorData("#E7D4FF", false));
        colors.add(new TextColorData("#EB2F96", false));
        colors.add(new TextColorData("#FFD7ED", false));
        // None of the sixteen entries is the clear entry.
        colors.add(new TextColorData(placeholderColor, false));
        colors.add(new TextColorData("#BEBEBE", false));

        return colors;
    }

    static {
        textColorPrimary = "#333333";
        textColorSecondary = "#757575";
        dividerColor = "#80D8D8D8";
        placeholderColor = "#A0A0A0";
        disabledColor = "#80A0A0A0";
        hintColor = "#80A0A0A0";
    }
}
