package app.textpanel;

import app.text.state.SizeDefaults;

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
        // Each call builds a new list, so a caller's changes do not reach other callers.
        ArrayList<TextColorData> colors = new ArrayList<>();
        // The two constants are set in the static block, which always runs before this method can
        // be called.
        colors.add(new TextColorData(textColorPrimary, 2));
        colors.add(new TextColorData("#ffffff", 2));
        colors.add(new TextColorData("#FA5151", 2));
        colors.add(new TextColorData("#FCDBDB", 2));
        colors.add(new TextColorData("#FF8F1F", 2));
        colors.add(new TextColorData("#FFE5CC", 2));
        colors.add(new TextColorData("#00B578", 2));
        colors.add(new TextColorData("#DFF6ED", 2));
        colors.add(new TextColorData("#3662EC", 2));
        colors.add(new TextColorData("#CDE1FD", 2));
        colors.add(new TextColorData("#8A38F5", 2));
        colors.add(new TextColorData("#E7D4FF", 2));
        colors.add(new TextColorData("#EB2F96", 2));
        colors.add(new TextColorData("#FFD7ED", 2));
        // All sixteen entries pass the same value 2.
        colors.add(new TextColorData(placeholderColor, 2));
        colors.add(new TextColorData("#BEBEBE", 2));

        return colors;
    }

    static {
        // Reading the field makes sure SizeDefaults is initialized first.
        int baseSize = SizeDefaults.baseSize;
        textColorPrimary = "#333333";
        textColorSecondary = "#757575";
        // In "#80D8D8D8" the leading 80 is the alpha, 128 of 255, or about half opacity.
        dividerColor = "#80D8D8D8";
        placeholderColor = "#A0A0A0";
        disabledColor = "#80A0A0A0";
        hintColor = "#80A0A0A0";
    }
}
