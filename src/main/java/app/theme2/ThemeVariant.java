/*
 * Supplies the colours, calendar style, background panel and access tier for one of eleven themes,
 * chosen by an integer index fixed at construction. Each override switches on that index. Most
 * switches end in a winter default. Those with an explicit WINTER case instead pass other indices
 * to the parent ThemeColors. Several values come from parent state through getListColor,
 * getColorCount and getCalendarStyle. Colour resource ids are resolved through ColorResolver, and
 * the alpha-based colours read CustomHomeBg's alpha each time they are called.
 */
package app.theme2;

import app.theme.ThemeColors;

import app.common.util.ColorResolver;

import app.background.CustomHomeBg;

import android.graphics.Color;

import com.google.android.material.card.MaterialCardView;
import com.lp.diary.time.lock.feature.panel.bg.BgData;
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem;
import com.lp.diary.time.lock.feature.panel.background.BitmapBg;
import com.lp.diary.time.lock.feature.panel.background.GradientBg;
import com.lp.diary.time.lock.feature.panel.background.GradientRange;
import com.lp.diary.time.lock.feature.panel.background.TwoGradientColor;
import com.lp.diary.time.lock.theme.ThemeKeys;
import com.lp.diary.time.lock.theme.ThemeUseType;

import app.textpanel.ColorPalette;

import app.util5.AppUtils;

import kotlin.Pair;

import com.haibin.calendarview.CalendarStyle;

/**
 * Theme whose colours and background depend on the variant index:
 * autumn, dawn, green, matcha, night sky, ocean mist, rose gold,
 * spring, summer, white and winter.
 */
public final class ThemeVariant extends ThemeColors {

    /**
     * Indices 0 to 10 select the variants. WINTER, at 10, is matched explicitly only in the
     * overrides that otherwise defer to the parent. In the switches whose default branch holds the
     * winter values, any index outside 0 to 9 gets winter results.
     */
    private static final int AUTUMN = 0;
    private static final int DAWN = 1;
    private static final int GREEN = 2;
    private static final int MATCHA = 3;
    private static final int NIGHT_SKY1 = 4;
    private static final int OCEAN_MIST = 5;
    private static final int ROSE_GOLD = 6;
    private static final int SPRING = 7;
    private static final int SUMMER = 8;
    private static final int WHITE = 9;
    private static final int WINTER = 10;

    /**
     * This field is the only one the class declares, and it is final, so a given instance always
     * answers with the same variant's values.
     */
    private final int variant;

    /**
     * The index is not range-checked. An out-of-range value gets winter values where the default
     * is winter, and parent values where the default calls super.
     */
    public ThemeVariant(int variant) {
        this.variant = variant;
    }

    /**
     * The default returns the winter key, so index 10 and any unknown index both map to
     * WINTER_THEME.
     */
    @Override
    public final String getThemeKey() {
        switch (variant) {
            case AUTUMN: return ThemeKeys.AUTUMN_THEME.getId();
            case DAWN: return ThemeKeys.DAWN_THEME.getId();
            case GREEN: return ThemeKeys.GREEN_THEME.getId();
            case MATCHA: return ThemeKeys.MATCHA_THEME.getId();
            case NIGHT_SKY1: return ThemeKeys.NIGHT_SKY1_THEME.getId();
            case OCEAN_MIST: return ThemeKeys.OCEAN_MIST_THEME.getId();
            case ROSE_GOLD: return ThemeKeys.ROSE_GOLD_THEME.getId();
            case SPRING: return ThemeKeys.SPRING_THEME.getId();
            case SUMMER: return ThemeKeys.SUMMER_THEME.getId();
            case WHITE: return ThemeKeys.WHITE_THEME.getId();
            default: return ThemeKeys.WINTER_THEME.getId();
        }
    }

    /**
     * Four variants use literal hex strings rather than resource ids. Color.parseColor fills in an
     * opaque alpha for six-digit hex, so "#FBAA60" becomes 0xFFFBAA60. Malformed strings would
     * throw IllegalArgumentException.
     */
    @Override
    public final int getBaseColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099893);
            case DAWN: return Color.parseColor("#FBAA60");
            case GREEN: return ColorResolver.getColor(2131099895);
            case MATCHA: return Color.parseColor("#7CB563");
            case NIGHT_SKY1: return ColorResolver.getColor(2131099899);
            case OCEAN_MIST: return Color.parseColor("#5B86A7");
            case ROSE_GOLD: return Color.parseColor("#F4A5AD");
            case SPRING: return ColorResolver.getColor(2131099903);
            case SUMMER: return ColorResolver.getColor(2131099904);
            case WHITE: return ColorResolver.getColor(2131099905);
            default: return ColorResolver.getColor(2131099906);
        }
    }

    /**
     * Six branches (autumn, night sky, spring, summer, white and the default) share one resource
     * id, green uses its own, and dawn, matcha, ocean mist and rose gold use hex. Several of these
     * hex values are reused as gradient start or end colours in getBackgroundPanel.
     */
    @Override
    public final int getTextColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131100668);
            case DAWN: return Color.parseColor("#FFF5E1");
            case GREEN: return ColorResolver.getColor(2131100664);
            case MATCHA: return Color.parseColor("#E8F0E4");
            case NIGHT_SKY1: return ColorResolver.getColor(2131100668);
            case OCEAN_MIST: return Color.parseColor("#E2E8F0");
            case ROSE_GOLD: return Color.parseColor("#FDF0ED");
            case SPRING: return ColorResolver.getColor(2131100668);
            case SUMMER: return ColorResolver.getColor(2131100668);
            case WHITE: return ColorResolver.getColor(2131100668);
            default: return ColorResolver.getColor(2131100668);
        }
    }

    /**
     * Every branch resolves a different resource id, so no two variants share a today-text colour
     * through this method.
     */
    @Override
    public final int getTodayTextColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099849);
            case DAWN: return ColorResolver.getColor(2131099850);
            case GREEN: return ColorResolver.getColor(2131099851);
            case MATCHA: return ColorResolver.getColor(2131099853);
            case NIGHT_SKY1: return ColorResolver.getColor(2131099855);
            case OCEAN_MIST: return ColorResolver.getColor(2131099856);
            case ROSE_GOLD: return ColorResolver.getColor(2131099857);
            case SPRING: return ColorResolver.getColor(2131099858);
            case SUMMER: return ColorResolver.getColor(2131099859);
            case WHITE: return ColorResolver.getColor(2131099860);
            default: return ColorResolver.getColor(2131099861);
        }
    }

    /**
     * Every branch returns the fourth entry from the end of the parent's colour list. For example,
     * a list of 10 colours gives index 6. The result therefore changes whenever the parent's list
     * length changes.
     */
    @Override
    public final int getSelectedTextColor() {
        switch (variant) {
            case AUTUMN: return getListColor(getColorCount() - 4);
            case DAWN: return getListColor(getColorCount() - 4);
            case GREEN: return getListColor(getColorCount() - 4);
            case MATCHA: return getListColor(getColorCount() - 4);
            case NIGHT_SKY1: return getListColor(getColorCount() - 4);
            case OCEAN_MIST: return getListColor(getColorCount() - 4);
            case ROSE_GOLD: return getListColor(getColorCount() - 4);
            case SPRING: return getListColor(getColorCount() - 4);
            case SUMMER: return getListColor(getColorCount() - 4);
            case WHITE: return getListColor(getColorCount() - 4);
            default: return getListColor(getColorCount() - 4);
        }
    }

    /**
     * All eleven branches resolve the same id, so the ripple colour does not vary by variant.
     */
    @Override
    public final int getRippleColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131100614);
            case DAWN: return ColorResolver.getColor(2131100614);
            case GREEN: return ColorResolver.getColor(2131100614);
            case MATCHA: return ColorResolver.getColor(2131100614);
            case NIGHT_SKY1: return ColorResolver.getColor(2131100614);
            case OCEAN_MIST: return ColorResolver.getColor(2131100614);
            case ROSE_GOLD: return ColorResolver.getColor(2131100614);
            case SPRING: return ColorResolver.getColor(2131100614);
            case SUMMER: return ColorResolver.getColor(2131100614);
            case WHITE: return ColorResolver.getColor(2131100614);
            default: return ColorResolver.getColor(2131100614);
        }
    }

    /**
     * Every branch reads index 3 of the parent's colour list, so the variant only matters through
     * what the parent stores there.
     */
    @Override
    public final int getIndicatorColor() {
        switch (variant) {
            case AUTUMN: return getListColor(3);
            case DAWN: return getListColor(3);
            case GREEN: return getListColor(3);
            case MATCHA: return getListColor(3);
            case NIGHT_SKY1: return getListColor(3);
            case OCEAN_MIST: return getListColor(3);
            case ROSE_GOLD: return getListColor(3);
            case SPRING: return getListColor(3);
            case SUMMER: return getListColor(3);
            case WHITE: return getListColor(3);
            default: return getListColor(3);
        }
    }

    /**
     * Returns the same ids as getRangeColor for every branch. Green uses the id of its own text
     * colour, and white uses the id shared by most text colours.
     */
    @Override
    public final int getStrokeColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099750);
            case DAWN: return ColorResolver.getColor(2131099750);
            case GREEN: return ColorResolver.getColor(2131100664);
            case MATCHA: return ColorResolver.getColor(2131099750);
            case NIGHT_SKY1: return ColorResolver.getColor(2131099750);
            case OCEAN_MIST: return ColorResolver.getColor(2131099750);
            case ROSE_GOLD: return ColorResolver.getColor(2131099750);
            case SPRING: return ColorResolver.getColor(2131099750);
            case SUMMER: return ColorResolver.getColor(2131099750);
            case WHITE: return ColorResolver.getColor(2131100668);
            default: return ColorResolver.getColor(2131099750);
        }
    }

    /**
     * Branch for branch, this returns the same values as getBaseColor. Changing one without the
     * other makes week headers and base colour diverge.
     */
    @Override
    public final int getWeekTextColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099893);
            case DAWN: return Color.parseColor("#FBAA60");
            case GREEN: return ColorResolver.getColor(2131099895);
            case MATCHA: return Color.parseColor("#7CB563");
            case NIGHT_SKY1: return ColorResolver.getColor(2131099899);
            case OCEAN_MIST: return Color.parseColor("#5B86A7");
            case ROSE_GOLD: return Color.parseColor("#F4A5AD");
            case SPRING: return ColorResolver.getColor(2131099903);
            case SUMMER: return ColorResolver.getColor(2131099904);
            case WHITE: return ColorResolver.getColor(2131099905);
            default: return ColorResolver.getColor(2131099906);
        }
    }

    /**
     * One id serves every variant. The same id is used by getAccentColor, most of
     * getBackgroundColor, the night sky calendar text and applyToCard.
     */
    @Override
    public final int getDayTextColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131100728);
            case DAWN: return ColorResolver.getColor(2131100728);
            case GREEN: return ColorResolver.getColor(2131100728);
            case MATCHA: return ColorResolver.getColor(2131100728);
            case NIGHT_SKY1: return ColorResolver.getColor(2131100728);
            case OCEAN_MIST: return ColorResolver.getColor(2131100728);
            case ROSE_GOLD: return ColorResolver.getColor(2131100728);
            case SPRING: return ColorResolver.getColor(2131100728);
            case SUMMER: return ColorResolver.getColor(2131100728);
            case WHITE: return ColorResolver.getColor(2131100728);
            default: return ColorResolver.getColor(2131100728);
        }
    }

    /**
     * Identical to getShadowColor in every branch. For autumn, night sky, spring, summer and the
     * default, the hex equals the end colour of that variant's background gradient in
     * getBackgroundPanel.
     */
    @Override
    public final int getLabelColor() {
        switch (variant) {
            case AUTUMN: return Color.parseColor("#E2EDE8");
            case DAWN: return Color.parseColor("#FFEDDC");
            case GREEN: return ColorResolver.getColor(2131100664);
            case MATCHA: return Color.parseColor("#C6DDB8");
            case NIGHT_SKY1: return Color.parseColor("#131940");
            case OCEAN_MIST: return Color.parseColor("#CDD7E6");
            case ROSE_GOLD: return Color.parseColor("#F9EBE7");
            case SPRING: return Color.parseColor("#A8D9D9");
            case SUMMER: return Color.parseColor("#A8D9D9");
            case WHITE: return ColorResolver.getColor(2131100668);
            default: return Color.parseColor("#3A6082");
        }
    }

    /**
     * Mirrors getLabelColor exactly, so edits to one normally need the same edit in the other.
     */
    @Override
    public final int getShadowColor() {
        switch (variant) {
            case AUTUMN: return Color.parseColor("#E2EDE8");
            case DAWN: return Color.parseColor("#FFEDDC");
            case GREEN: return ColorResolver.getColor(2131100664);
            case MATCHA: return Color.parseColor("#C6DDB8");
            case NIGHT_SKY1: return Color.parseColor("#131940");
            case OCEAN_MIST: return Color.parseColor("#CDD7E6");
            case ROSE_GOLD: return Color.parseColor("#F9EBE7");
            case SPRING: return Color.parseColor("#A8D9D9");
            case SUMMER: return Color.parseColor("#A8D9D9");
            case WHITE: return ColorResolver.getColor(2131100668);
            default: return Color.parseColor("#3A6082");
        }
    }

    /**
     * Only white resolves a different id. Every other branch uses the id shared with
     * getDayTextColor and getAccentColor.
     */
    @Override
    public final int getBackgroundColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131100728);
            case DAWN: return ColorResolver.getColor(2131100728);
            case GREEN: return ColorResolver.getColor(2131100728);
            case MATCHA: return ColorResolver.getColor(2131100728);
            case NIGHT_SKY1: return ColorResolver.getColor(2131100728);
            case OCEAN_MIST: return ColorResolver.getColor(2131100728);
            case ROSE_GOLD: return ColorResolver.getColor(2131100728);
            case SPRING: return ColorResolver.getColor(2131100728);
            case SUMMER: return ColorResolver.getColor(2131100728);
            case WHITE: return ColorResolver.getColor(2131099880);
            default: return ColorResolver.getColor(2131100728);
        }
    }

    /**
     * All branches resolve the same id, so the accent colour is independent of the variant.
     */
    @Override
    public final int getAccentColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131100728);
            case DAWN: return ColorResolver.getColor(2131100728);
            case GREEN: return ColorResolver.getColor(2131100728);
            case MATCHA: return ColorResolver.getColor(2131100728);
            case NIGHT_SKY1: return ColorResolver.getColor(2131100728);
            case OCEAN_MIST: return ColorResolver.getColor(2131100728);
            case ROSE_GOLD: return ColorResolver.getColor(2131100728);
            case SPRING: return ColorResolver.getColor(2131100728);
            case SUMMER: return ColorResolver.getColor(2131100728);
            case WHITE: return ColorResolver.getColor(2131100728);
            default: return ColorResolver.getColor(2131100728);
        }
    }

    /**
     * Same ids as getStrokeColor, with green and white the only branches that differ from the
     * rest.
     */
    @Override
    public final int getRangeColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099750);
            case DAWN: return ColorResolver.getColor(2131099750);
            case GREEN: return ColorResolver.getColor(2131100664);
            case MATCHA: return ColorResolver.getColor(2131099750);
            case NIGHT_SKY1: return ColorResolver.getColor(2131099750);
            case OCEAN_MIST: return ColorResolver.getColor(2131099750);
            case ROSE_GOLD: return ColorResolver.getColor(2131099750);
            case SPRING: return ColorResolver.getColor(2131099750);
            case SUMMER: return ColorResolver.getColor(2131099750);
            case WHITE: return ColorResolver.getColor(2131100668);
            default: return ColorResolver.getColor(2131099750);
        }
    }

    /**
     * Each branch starts from the parent's getCalendarStyle result and overwrites only some
     * fields, so every field not assigned here keeps the parent's value. Most variants only
     * recolour e and i to one shared value. The style object is changed in place before it is
     * returned.
     */
    @Override
    public final CalendarStyle getStyle() {
        // CalendarStyle fields (stubs/com/haibin/calendarview): c header text, d day number, e other-month number, f selected circle, i label under the number, j year-view month text, r day circle, s its alpha.
        switch (variant) {
            case AUTUMN: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099718);
                style.i = ColorResolver.getColor(2131099718);
                return style;
            }
            case DAWN: {
                CalendarStyle style = getCalendarStyle();
                style.e = Color.parseColor("#C4A882");
                style.i = Color.parseColor("#C4A882");
                return style;
            }
            // Green also sets the day circle colour to green's base colour id. It sets the circle
            // alpha to 24 of 255, roughly 9 percent opacity, so the circle shows only as a faint
            // tint.
            case GREEN: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099719);
                style.i = ColorResolver.getColor(2131099719);
                style.r = ColorResolver.getColor(2131099895);
                style.s = 24;
                return style;
            }
            case MATCHA: {
                CalendarStyle style = getCalendarStyle();
                style.e = Color.parseColor("#8BAA7A");
                style.i = Color.parseColor("#8BAA7A");
                return style;
            }
            // Night sky sets header, day number and year-view text to the day-text id. It also
            // forces the circle alpha to 255 without changing r, so the parent's circle colour is
            // drawn fully opaque.
            case NIGHT_SKY1: {
                CalendarStyle style = getCalendarStyle();
                style.c = ColorResolver.getColor(2131100728);
                style.d = ColorResolver.getColor(2131100728);
                style.e = ColorResolver.getColor(2131099721);
                style.i = ColorResolver.getColor(2131099721);
                style.j = ColorResolver.getColor(2131100728);
                style.s = 255;
                return style;
            }
            case OCEAN_MIST: {
                CalendarStyle style = getCalendarStyle();
                style.e = Color.parseColor("#8899AA");
                style.i = Color.parseColor("#8899AA");
                return style;
            }
            case ROSE_GOLD: {
                CalendarStyle style = getCalendarStyle();
                style.e = Color.parseColor("#B89A94");
                style.i = Color.parseColor("#B89A94");
                return style;
            }
            case SPRING: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099722);
                style.i = ColorResolver.getColor(2131099722);
                return style;
            }
            case SUMMER: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099723);
                style.i = ColorResolver.getColor(2131099723);
                return style;
            }
            // White is the only branch besides green that replaces the circle colour r. It pairs
            // that colour with full alpha 255.
            case WHITE: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099724);
                style.i = ColorResolver.getColor(2131099724);
                style.r = ColorResolver.getColor(2131099717);
                style.s = 255;
                return style;
            }
            default: {
                CalendarStyle style = getCalendarStyle();
                style.e = ColorResolver.getColor(2131099725);
                style.i = ColorResolver.getColor(2131099725);
                return style;
            }
        }
    }

    /**
     * Only white overrides the fill colour. Every other index, including unknown ones, gets the
     * parent's value.
     */
    @Override
    public int getFillColor() {
        switch (variant) {
            case WHITE: return ColorResolver.getColor(2131100667);
            default: return super.getFillColor();
        }
    }

    /**
     * Dawn, matcha, ocean mist and rose gold return two-colour gradients. Green and white return
     * null, so callers must handle a missing panel. The other four variants return bitmap panels
     * built from asset WebP files, with the first value of each Pair fixed at 1080 and the second
     * specific to each image.
     */
    @Override
    public final BackgroundItem getBackgroundPanel() {
        switch (variant) {
            // The gradient ends on #E2EDE8, the same value autumn returns from getLabelColor and
            // getShadowColor. The boolean after the draw type is false here, as it is for spring
            // and summer.
            case AUTUMN:
                return new BitmapBg(
                        "file:///android_asset/theme/autumn/bg.webp",
                        "autumn_theme_bg",
                        new TwoGradientColor(
                                Color.parseColor("#E2EEE9"),
                                Color.parseColor("#E2EDE8"),
                                0.3f,
                                true, // endTopbar: the Kotlin default
                                GradientRange.CANVASBOTTOM_2_CANVASTOP),
                        BgData.BitmapSourceType.WEBP,
                        BgData.BitmapDrawType.BOTTOM_FILL_WIDTH,
                        false,
                        ColorPalette.textColorPrimary,
                        ColorPalette.dividerColor,
                        ColorPalette.textColorSecondary,
                        "#f0f5f0",
                        "#FFFFFF", // curRecPopupWindowColor: the Kotlin default
                        new Pair<>(1080, 930),
                        null,
                        false
                );
            // Both gradient colours are hex literals. Dawn's first colour equals its getTextColor
            // value, and matcha's second, ocean mist's first and rose gold's first likewise equal
            // their text colours.
            case DAWN:
                return new GradientBg(Color.parseColor("#FFF5E1"), Color.parseColor("#FFE4D6"));
            // Green has no panel object. It is the one variant that supplies a drawable id through
            // getBackgroundRes instead.
            case GREEN:
                return null;
            case MATCHA:
                return new GradientBg(Color.parseColor("#D4E6C8"), Color.parseColor("#E8F0E4"));
            // The boolean after the draw type is true only here and in the winter default, the
            // same two variants for which isSpecialTheme returns true.
            case NIGHT_SKY1:
                return new BitmapBg(
                        "file:///android_asset/theme/nightsky1/bg.webp",
                        "nightsky1_theme_bg",
                        new TwoGradientColor(
                                Color.parseColor("#5786b2"),
                                Color.parseColor("#131940"),
                                0.3f,
                                true, // endTopbar: the Kotlin default
                                GradientRange.CANVASBOTTOM_2_CANVASTOP),
                        BgData.BitmapSourceType.WEBP,
                        BgData.BitmapDrawType.BOTTOM_FILL_WIDTH,
                        true,
                        ColorPalette.textColorPrimary,
                        ColorPalette.dividerColor, // no dark divider colour exists; WINTER (also dark) uses this one
                        ColorPalette.textColorSecondary,
                        "#f0f5f0",
                        "#FFFFFF", // curRecPopupWindowColor: the Kotlin default
                        new Pair<>(1080, 596),
                        null,
                        false
                );
            case OCEAN_MIST:
                return new GradientBg(Color.parseColor("#E2E8F0"), Color.parseColor("#B8C6DB"));
            case ROSE_GOLD:
                return new GradientBg(Color.parseColor("#FDF0ED"), Color.parseColor("#F5E6E0"));
            case SPRING:
                return new BitmapBg(
                        "file:///android_asset/theme/spring/bg.webp",
                        "spring_theme_bg",
                        new TwoGradientColor(
                                Color.parseColor("#E3ECE7"),
                                Color.parseColor("#A8D9D9"),
                                0.3f,
                                true, // endTopbar: the Kotlin default
                                GradientRange.CANVASBOTTOM_2_CANVASTOP),
                        BgData.BitmapSourceType.WEBP,
                        BgData.BitmapDrawType.BOTTOM_FILL_WIDTH,
                        false,
                        ColorPalette.textColorPrimary,
                        ColorPalette.dividerColor,
                        ColorPalette.textColorSecondary,
                        "#f0f5f0",
                        "#FFFFFF", // curRecPopupWindowColor: the Kotlin default
                        new Pair<>(1080, 821),
                        null,
                        false
                );
            // Summer uses exactly the same gradient colours and ratio as spring. Only the asset
            // path, its key and the second Pair value differ.
            case SUMMER:
                return new BitmapBg(
                        "file:///android_asset/theme/summer/bg.webp",
                        "summer_theme_bg",
                        new TwoGradientColor(
                                Color.parseColor("#E3ECE7"),
                                Color.parseColor("#A8D9D9"),
                                0.3f,
                                true, // endTopbar: the Kotlin default
                                GradientRange.CANVASBOTTOM_2_CANVASTOP),
                        BgData.BitmapSourceType.WEBP,
                        BgData.BitmapDrawType.BOTTOM_FILL_WIDTH,
                        false,
                        ColorPalette.textColorPrimary,
                        ColorPalette.dividerColor,
                        ColorPalette.textColorSecondary,
                        "#f0f5f0",
                        "#FFFFFF", // curRecPopupWindowColor: the Kotlin default
                        new Pair<>(1080, 1192),
                        null,
                        false
                );
            // White returns null and, unlike green, has no getBackgroundRes override, so both its
            // panel and its drawable come from the parent's handling.
            case WHITE:
                return null;
            // Winter is the only bitmap panel whose third gradient argument is 0.38f rather than
            // 0.3f. Its end colour #3A6082 matches the default branch of getLabelColor.
            default:
                return new BitmapBg(
                        "file:///android_asset/theme/winter/bg.webp",
                        "winter_theme_bg",
                        new TwoGradientColor(
                                Color.parseColor("#6AA9BF"),
                                Color.parseColor("#3A6082"),
                                0.38f,
                                true, // endTopbar: the Kotlin default
                                GradientRange.CANVASBOTTOM_2_CANVASTOP),
                        BgData.BitmapSourceType.WEBP,
                        BgData.BitmapDrawType.BOTTOM_FILL_WIDTH,
                        true,
                        ColorPalette.textColorPrimary,
                        ColorPalette.dividerColor,
                        ColorPalette.textColorSecondary,
                        "#f0f5f0",
                        "#FFFFFF", // curRecPopupWindowColor: the Kotlin default
                        new Pair<>(1080, 1106),
                        null,
                        false
                );
        }
    }

    /**
     * Returns a raw drawable id for green only. Other indices defer to the parent.
     */
    @Override
    public int getBackgroundRes() {
        switch (variant) {
            case GREEN: return 2131231046;
            default: return super.getBackgroundRes();
        }
    }

    /**
     * Returns unresolved resource ids rather than colours. Autumn, green, night sky, spring,
     * summer, white and the default use the same ids that getBaseColor resolves. Dawn, matcha,
     * ocean mist and rose gold return ids that differ from their hex base colours.
     */
    @Override
    public final int getWeekdayColor() {
        switch (variant) {
            case AUTUMN: return 2131099893;
            case DAWN: return 2131099894;
            case GREEN: return 2131099895;
            case MATCHA: return 2131099897;
            case NIGHT_SKY1: return 2131099899;
            case OCEAN_MIST: return 2131099901;
            case ROSE_GOLD: return 2131099902;
            case SPRING: return 2131099903;
            case SUMMER: return 2131099904;
            case WHITE: return 2131099905;
            default: return 2131099906;
        }
    }

    /**
     * Every branch, including the default and night sky, returns false.
     */
    @Override
    public final boolean isDarkMode() {
        switch (variant) {
            case AUTUMN: return false;
            case DAWN: return false;
            case GREEN: return false;
            case MATCHA: return false;
            case NIGHT_SKY1: return false;
            case OCEAN_MIST: return false;
            case ROSE_GOLD: return false;
            case SPRING: return false;
            case SUMMER: return false;
            case WHITE: return false;
            default: return false;
        }
    }

    /**
     * A null alpha falls back to the CustomHomeBg alpha. The cast binds before the shift, so for
     * 0.5 the alpha byte is (int) 127.5 = 127 = 0x7F, and list colour 0xFF123456 becomes
     * 0x7F123456. Values above 1 wrap, because bits shifted past 32 are dropped: 1.2 gives 306,
     * which leaves 0x32 as the alpha byte. Only indices 4 and 10 take this path. Others, including
     * unknown ones, use the parent's result.
     */
    @Override
    public int getAlphaColor(Float alpha) {
        switch (variant) {
            case NIGHT_SKY1: return (getListColor(6) & 0xFFFFFF) | ((int) ((alpha != null ? alpha : CustomHomeBg.INSTANCE.getCustomBgAlpha()) * 255) << 24);
            case WINTER: return (getListColor(6) & 0xFFFFFF) | ((int) ((alpha != null ? alpha : CustomHomeBg.INSTANCE.getCustomBgAlpha()) * 255) << 24);
            default: return super.getAlphaColor(alpha);
        }
    }

    /**
     * True exactly for night sky and winter. These are the same two indices that override the
     * alpha, fallback and background-with-alpha colours.
     */
    @Override
    public boolean isSpecialTheme() {
        switch (variant) {
            case NIGHT_SKY1: return true;
            case WINTER: return true;
            default: return super.isSpecialTheme();
        }
    }

    /**
     * Same packing as getAlphaColor with a null argument. Index 6's RGB is kept and the alpha byte
     * comes from CustomHomeBg's alpha scaled by 255, so an alpha of 0 yields a fully transparent
     * colour.
     */
    @Override
    public int getBackgroundColorWithAlpha() {
        switch (variant) {
            case NIGHT_SKY1: return (getListColor(6) & 0xFFFFFF) | ((int) (CustomHomeBg.INSTANCE.getCustomBgAlpha() * 255) << 24);
            case WINTER: return (getListColor(6) & 0xFFFFFF) | ((int) (CustomHomeBg.INSTANCE.getCustomBgAlpha() * 255) << 24);
            default: return super.getBackgroundColorWithAlpha();
        }
    }

    /**
     * Night sky and winter resolve the same id that getOverlayColor uses. Every other index uses
     * the parent's fallback.
     */
    @Override
    public int getFallbackColor() {
        switch (variant) {
            case NIGHT_SKY1: return ColorResolver.getColor(2131099921);
            case WINTER: return ColorResolver.getColor(2131099921);
            default: return super.getFallbackColor();
        }
    }

    /**
     * Ten branches resolve one shared id. White has no case and, like unknown indices, falls
     * through to the parent's overlay.
     */
    @Override
    public int getOverlayColor() {
        switch (variant) {
            case AUTUMN: return ColorResolver.getColor(2131099921);
            case DAWN: return ColorResolver.getColor(2131099921);
            case GREEN: return ColorResolver.getColor(2131099921);
            case MATCHA: return ColorResolver.getColor(2131099921);
            case NIGHT_SKY1: return ColorResolver.getColor(2131099921);
            case OCEAN_MIST: return ColorResolver.getColor(2131099921);
            case ROSE_GOLD: return ColorResolver.getColor(2131099921);
            case SPRING: return ColorResolver.getColor(2131099921);
            case SUMMER: return ColorResolver.getColor(2131099921);
            case WINTER: return ColorResolver.getColor(2131099921);
            default: return super.getOverlayColor();
        }
    }

    /**
     * Returns an unresolved colour resource id, and only for night sky.
     */
    @Override
    public int getHighlightColorRes() {
        switch (variant) {
            case NIGHT_SKY1: return 2131099900;
            default: return super.getHighlightColorRes();
        }
    }

    /**
     * White has no case here, so it gets the parent's secondary colour, as any unknown index does.
     * Winter is matched explicitly.
     */
    @Override
    public int getSecondaryColor() {
        switch (variant) {
            case AUTUMN: return Color.parseColor("#8B9E94");
            case DAWN: return Color.parseColor("#D4B8A0");
            case GREEN: return Color.parseColor("#B8CBB0");
            case MATCHA: return Color.parseColor("#9BB58D");
            case NIGHT_SKY1: return Color.parseColor("#7B8EC2");
            case OCEAN_MIST: return Color.parseColor("#95A3B8");
            case ROSE_GOLD: return Color.parseColor("#C9A9A0");
            case SPRING: return Color.parseColor("#5EA3A3");
            case SUMMER: return Color.parseColor("#4A9696");
            case WINTER: return Color.parseColor("#8CB4CC");
            default: return super.getSecondaryColor();
        }
    }

    /**
     * Green and white are FREE, spring is CHALLENGE, and every other branch, including the default
     * for unknown indices, is PREMIUM.
     */
    @Override
    public final ThemeUseType getThemeUseType() {
        switch (variant) {
            case AUTUMN: return ThemeUseType.PREMIUM;
            case DAWN: return ThemeUseType.PREMIUM;
            case GREEN: return ThemeUseType.FREE;
            case MATCHA: return ThemeUseType.PREMIUM;
            case NIGHT_SKY1: return ThemeUseType.PREMIUM;
            case OCEAN_MIST: return ThemeUseType.PREMIUM;
            case ROSE_GOLD: return ThemeUseType.PREMIUM;
            case SPRING: return ThemeUseType.CHALLENGE;
            case SUMMER: return ThemeUseType.PREMIUM;
            case WHITE: return ThemeUseType.FREE;
            default: return ThemeUseType.PREMIUM;
        }
    }

    /**
     * Only ocean mist resolves its own panel colour. All other indices use the parent's value.
     */
    @Override
    public int getPanelColor() {
        switch (variant) {
            case OCEAN_MIST: return ColorResolver.getColor(2131099848);
            default: return super.getPanelColor();
        }
    }

    /**
     * A null card is ignored. Otherwise the card gets the shared day-text colour id as its
     * background and elevation converted from 0 dp, with the same result for every variant.
     */
    @Override
    public final void applyToCard(MaterialCardView card) {
        if (card != null) card.setCardBackgroundColor(ColorResolver.getColor(2131100728));
        if (card != null) card.setCardElevation(AppUtils.dpToPxFloat(0));
    }
}
