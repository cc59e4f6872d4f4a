/*
 * Dark theme, free to use and marked special, built like InkNightTheme from hard-coded color
 * resources looked up on every call, but it also takes a few colors from the base class's indexed
 * color lists and from hex strings. Getters that InkNightTheme overrides but this class does not,
 * such as getPressedColor or getHintColor, use the inherited ThemeColors implementation.
 */
package app.theme2;

import app.theme.ThemeColors;

import app.common.util.ColorResolver;

import android.graphics.Color;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem;
import com.lp.diary.time.lock.theme.ThemeKeys;
import com.lp.diary.time.lock.theme.ThemeUseType;

import app.util5.AppUtils;

import com.haibin.calendarview.CalendarStyle;

/**
 * 夜晚一主题
 */
public final class Night1Theme extends ThemeColors {

    /**
     * Parsed once when the class is initialized; Color.parseColor throws IllegalArgumentException
     * on a malformed string, which would make class initialization fail.
     */
    public static final int ACCENT_COLOR = Color.parseColor("#8F93D8");

    @Override public String getThemeKey() { return ThemeKeys.NIGHT1_THEME.getId(); }

    @Override public ThemeUseType getThemeUseType() { return ThemeUseType.FREE; }

    @Override public boolean isDarkMode() { return true; }

    /**
     * Resolves the same id that getBaseColorRes returns unresolved, so the two must be changed
     * together.
     */
    @Override public int getBaseColor() { return ColorResolver.getColor(2131099898); }

    // 返回颜色资源 id，而非解析后的颜色值
    public int getBaseColorRes() { return 2131099898; }

    /**
     * Separator, border and faded divider share one resource, which getStyle also uses for e and
     * i.
     */
    public int getSeparatorColor() { return ColorResolver.getColor(2131100640); }

    @Override public int getBorderColor() { return ColorResolver.getColor(2131100640); }

    @Override public int getTextColor() { return ColorResolver.getColor(2131100666); }

    @Override public int getDayTextColor() { return ColorResolver.getColor(2131099831); }

    @Override public int getLabelColor() { return ColorResolver.getColor(2131100666); }

    /**
     * The index counts back from the length of the base class's list: with getColorCount() of 10
     * this reads entry 6.
     */
    @Override public int getSelectedTextColor() { return getListColor(getColorCount() - 4); }

    @Override public int getBackgroundColor() { return ColorResolver.getColor(2131100666); }

    @Override public int getCardColor() { return ColorResolver.getColor(2131099882); }

    @Override public int getContainerColor() { return ColorResolver.getColor(2131099882); }

    @Override public int getTodayColor() { return ColorResolver.getColor(2131099981); }

    @Override public int getSelectedColor() { return ColorResolver.getColor(2131099978); }

    @Override public int getAccentColor() { return ColorResolver.getColor(2131099892); }

    @Override public int getMonthColor() { return ColorResolver.getColor(2131100623); }

    @Override public int getTitleColor() { return ColorResolver.getColor(2131100666); }

    @Override public int getWeekdayColor() { return ColorResolver.getColor(2131100614); }

    /**
     * Fixed index 3 in the same list, so the result depends on that list's order rather than its
     * length.
     */
    @Override public int getIndicatorColor() { return getListColor(3); }

    @Override public int getRippleTint() { return ColorResolver.getColor(2131099892); }

    @Override public int getLastColor() { return ColorResolver.getColor(2131099846); }

    @Override public int getDividerColorFaded() { return ColorResolver.getColor(2131100640); }

    @Override public int getDisabledColor() { return ColorResolver.getColor(2131100635); }
    @Override public int getStrokeColor() { return ColorResolver.getColor(2131099892); }

    /**
     * The hex string is parsed again on every call, unlike ACCENT_COLOR.
     */
    @Override public int getGrayColor() { return Color.parseColor("#48484A"); }
    @Override public int getToolbarColor() { return ColorResolver.getColor(2131100803); }
    @Override public int getTodayTextColor() { return ColorResolver.getColor(2131099835); }

    @Override public int getDividerColor() { return ColorResolver.getColor(2131100635); }
    @Override public int getSecondaryTextColor() { return ColorResolver.getColor(2131100637); }
    @Override public int getSubtitleColor() { return ColorResolver.getColor(2131100637); }

    @Override public int getRippleColor() { return ColorResolver.getColor(2131099933); }

    /**
     * Returns true here, while InkNightTheme keeps the base class's answer.
     */
    @Override public boolean isSpecialTheme() { return true; }

    /**
     * Reads index 7 through getSecondaryListColor rather than getListColor.
     */
    @Override public int getFirstDayColor() { return getSecondaryListColor(7); }

    @Override public int getWeekTextColor() { return ColorResolver.getColor(2131099841); }

    /**
     * The only getter in this class that returns ACCENT_COLOR.
     */
    @Override public int getCurrentColor() { return ACCENT_COLOR; }

    @Override public int getInactiveColor() { return ColorResolver.getColor(2131100629); }

    @Override public int getLineColor() { return ColorResolver.getColor(2131100629); }

    @Override public int getRangeColor() { return ColorResolver.getColor(2131100666); }

    @Override
    public CalendarStyle getStyle() {
        // The object from getCalendarStyle is changed in place, so any other holder of that same
        // object sees these values.
        CalendarStyle calendarStyle = getCalendarStyle();
        // CalendarStyle fields (stubs/com/haibin/calendarview): c header text, d day number, e other-month number, f selected circle, i label under the number, j year-view month text, r day circle, s its alpha.
        // Same override pattern as InkNightTheme: seven colors are set from two resources, and
        // alpha 255 is opaque.
        calendarStyle.c = ColorResolver.getColor(2131100635);
        calendarStyle.d = ColorResolver.getColor(2131100635);
        calendarStyle.e = ColorResolver.getColor(2131100640);
        calendarStyle.f = ColorResolver.getColor(2131100635);
        calendarStyle.i = ColorResolver.getColor(2131100640);
        calendarStyle.j = ColorResolver.getColor(2131100635);
        calendarStyle.r = ColorResolver.getColor(2131100635);
        calendarStyle.s = 255;
        return calendarStyle;
    }

    @Override public int getOutlineColor() { return ColorResolver.getColor(2131100633); }

    /**
     * Unresolved resource id, the same one InkNightTheme's getIconRes returns.
     */
    @Override public int getIconRes() { return 2131231448; }

    @Override
    public BackgroundItem getBackgroundPanel() {
        // No background panel is offered, so callers must handle null.
        return null;
    }

    @Override
    public void applyToCard(MaterialCardView card) {
        // Each call checks for null on its own, so passing a null card does nothing.
        if (card != null) card.setCardBackgroundColor(ColorResolver.getColor(2131099882));
        if (card != null) card.setCardElevation(AppUtils.dpToPxFloat(0));
    }

    @Override public int getButtonColor() { return ColorResolver.getColor(2131099882); }

    @Override public int getNavColor() { return ColorResolver.getColor(2131099854); }

    /**
     * Resolves the same resource as getBaseColor, so the two always return the same color.
     */
    @Override public int getDefaultGrayColor() { return ColorResolver.getColor(2131099898); }
}
