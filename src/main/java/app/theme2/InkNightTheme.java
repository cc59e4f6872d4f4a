/*
 * Dark theme, free to use, built on the ThemeColors base. Almost every getter looks up a
 * hard-coded color resource id through ColorResolver.getColor each time it is called, so nothing
 * is cached in this class. Calendar colors are set by changing the style that getCalendarStyle
 * returns, cards are drawn with no elevation, and the alpha and color adjusters ignore their
 * input. Many getters share the same resource ids, so changing one shade means editing every
 * getter that names it.
 */
package app.theme2;

import app.theme.ThemeColors;

import app.common.util.ColorResolver;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem;
import com.lp.diary.time.lock.theme.ThemeKeys;
import com.lp.diary.time.lock.theme.ThemeUseType;

import app.util5.AppUtils;

import com.haibin.calendarview.CalendarStyle;

/**
 * 暗黑「墨夜」皮肤
 */
public final class InkNightTheme extends ThemeColors {

    /**
     * The key comes from the ThemeKeys entry, so the theme's identity is defined there and not in
     * this class.
     */
    @Override public String getThemeKey() { return ThemeKeys.INK_NIGHT_THEME.getId(); }

    @Override public ThemeUseType getThemeUseType() { return ThemeUseType.FREE; }

    @Override public boolean isDarkMode() { return true; }

    /**
     * getBaseColor resolves the same id that getBaseColorRes returns unresolved, so the two must
     * be changed together.
     */
    @Override public int getBaseColor() { return ColorResolver.getColor(2131099896); }
    // 返回颜色资源 id，而非解析后的颜色值
    public int getBaseColorRes() { return 2131099896; }
    /**
     * Separator and border share one resource, which is also the id this theme reuses most often.
     */
    public int getSeparatorColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getBorderColor() { return ColorResolver.getColor(2131100617); }

    @Override public int getTextColor() { return ColorResolver.getColor(2131100665); }
    @Override public int getDayTextColor() { return ColorResolver.getColor(2131099832); }
    @Override public int getLabelColor() { return ColorResolver.getColor(2131100665); }
    @Override public int getSelectedTextColor() { return ColorResolver.getColor(2131099914); }

    @Override public int getBackgroundColor() { return ColorResolver.getColor(2131100665); }
    @Override public int getCardColor() { return ColorResolver.getColor(2131099881); }
    @Override public int getContainerColor() { return ColorResolver.getColor(2131099881); }

    @Override public int getTodayColor() { return ColorResolver.getColor(2131099834); }
    @Override public int getSelectedColor() { return ColorResolver.getColor(2131099934); }
    @Override public int getAccentColor() { return ColorResolver.getColor(2131099927); }
    @Override public int getMonthColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getTitleColor() { return ColorResolver.getColor(2131100665); }
    @Override public int getWeekdayColor() { return ColorResolver.getColor(2131100614); }

    @Override public int getIndicatorColor() { return ColorResolver.getColor(2131099916); }
    @Override public int getRippleTint() { return ColorResolver.getColor(2131099927); }
    @Override public int getDividerColorFaded() { return ColorResolver.getColor(2131100617); }

    /**
     * Disabled, secondary text, subtitle and shadow all resolve one resource, which adjustColor
     * also returns.
     */
    @Override public int getDisabledColor() { return ColorResolver.getColor(2131100634); }
    /**
     * Pressed and outline share a resource that getStyle also assigns to f and r.
     */
    @Override public int getPressedColor() { return ColorResolver.getColor(2131100631); }
    @Override public int getStrokeColor() { return ColorResolver.getColor(2131099927); }

    @Override public int getGrayColor() { return ColorResolver.getColor(2131100780); }
    @Override public int getHintColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getToolbarColor() { return ColorResolver.getColor(2131100802); }
    @Override public int getSwitchColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getCheckedColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getFirstDayColor() { return ColorResolver.getColor(2131099916); }

    @Override public int getDividerColor() { return ColorResolver.getColor(2131100615); }
    @Override public int getSecondaryTextColor() { return ColorResolver.getColor(2131100634); }
    @Override public int getSubtitleColor() { return ColorResolver.getColor(2131100634); }
    @Override public int getButtonColor() { return ColorResolver.getColor(2131099881); }
    @Override public int getShadowColor() { return ColorResolver.getColor(2131100634); }

    @Override public int getOutlineColor() { return ColorResolver.getColor(2131100631); }
    @Override public int getNavColor() { return ColorResolver.getColor(2131099852); }
    @Override public int getDefaultGrayColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getRippleColor() { return ColorResolver.getColor(2131099934); }

    @Override public int getCurrentColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getInactiveColor() { return ColorResolver.getColor(2131100617); }

    @Override public int getFrameColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getRangeColor() { return ColorResolver.getColor(2131100665); }

    /**
     * Today's text resolves the same resource as getTodayColor.
     */
    @Override public int getTodayTextColor() { return ColorResolver.getColor(2131099834); }
    @Override public int getWeekTextColor() { return ColorResolver.getColor(2131099840); }
    @Override public int getLastColor() { return ColorResolver.getColor(2131100617); }
    @Override public int getHolidayColor() { return ColorResolver.getColor(2131100615); }
    @Override public int getLineColor() { return ColorResolver.getColor(2131100617); }

    @Override
    public CalendarStyle getStyle() {
        // getCalendarStyle comes from the base class; the object it returns is changed in place
        // and handed back, so any other holder of that same object sees these values too. Three
        // resources cover the seven overwritten fields: one for c, d and j, one for e and i, and
        // one for f and r, while s is set to 255 directly.
        CalendarStyle calendarStyle = getCalendarStyle();
        // CalendarStyle fields (stubs/com/haibin/calendarview): c header text, d day number, e other-month number, f selected circle, i label under the number, j year-view month text, r day circle, s its alpha.
        calendarStyle.c = ColorResolver.getColor(2131100634);
        calendarStyle.d = ColorResolver.getColor(2131100634);
        calendarStyle.e = ColorResolver.getColor(2131100617);
        calendarStyle.f = ColorResolver.getColor(2131100631);
        calendarStyle.i = ColorResolver.getColor(2131100617);
        calendarStyle.j = ColorResolver.getColor(2131100634);
        calendarStyle.r = ColorResolver.getColor(2131100631);
        calendarStyle.s = 255;
        return calendarStyle;
    }

    /**
     * Returns an unresolved resource id rather than a color value; Night1Theme returns the same
     * id.
     */
    @Override public int getIconRes() { return 2131231448; }

    // ===== 背景资源 =====
    @Override
    public BackgroundItem getBackgroundPanel() {
        // No background panel is offered, so callers of getBackgroundPanel must handle null.
        return null;
    }

    @Override
    public void applyToCard(
    MaterialCardView materialcardview) {
        // Each step checks for null on its own, so passing a null card does nothing.
        if(materialcardview != null) {
            materialcardview.setCardBackgroundColor(ColorResolver.getColor(2131099881));
        }
        if(materialcardview != null) {
            materialcardview.setCardElevation(AppUtils.dpToPxFloat(0));
        }
    }

    @Override public float adjustAlpha(float alpha){
        // The requested alpha is ignored; every input gives 1.0.
        return 1.0f;
    }
    @Override public int adjustColor(int color){
        // The input color is ignored and one fixed resource color is returned, the same one the
        // secondary text, subtitle and shadow getters use.
        return ColorResolver.getColor(2131100634);
    }
}
