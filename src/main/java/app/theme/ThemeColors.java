package app.theme;

import android.graphics.Color;

import app.common.util.AppUtils;
import app.common.util.ColorResolver;
import app.background.CustomHomeBg;

import com.google.android.material.card.MaterialCardView;
import com.haibin.calendarview.ItemShowType;
import com.lp.diary.time.lock.feature.calendar.HolidayCalendarUtils;
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem;
import com.lp.diary.time.lock.theme.ThemeUseType;


import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.haibin.calendarview.CalendarStyle;

/**
 * Abstract base for a color theme: subclasses supply core colors such as base, stroke, range,
 * background and text colors, and this class derives the rest from them or from fixed color
 * resources. Two gradient lists are built lazily from the base color, one toward the stroke color
 * and one toward a fixed container color, and indexed lookups fall back to the last entry when out
 * of range. A calendar style is built once from base, accent and divider colors and cached.
 * Background colors get an alpha from a caller or from the custom home background setting.
 */
public abstract class ThemeColors
{
  
  public abstract void applyToCard(MaterialCardView card);
  
  /**
   * Null until getCalendarStyle first runs; afterwards that method returns this same object.
   */
  public CalendarStyle cachedStyle;
  
  /**
   * Empty until initColorLists fills it; the getters test for empty and rebuild.
   */
  public List colors = (List)new ArrayList();
  
  /**
   * Replaced by the base color each time initColorLists runs.
   */
  public int defaultColor = -16711936;
  
  public List secondaryColors = (List)new ArrayList();
  
  public float adjustAlpha(float f) {
    return f;
  }
  
  public int adjustColor(int i) {
    return i;
  }
  
  public abstract int getAccentColor();
  
  /**
   * Packs the range color's RGB with a new alpha byte: the given alpha, or the custom background
   * alpha when null, times 255 and truncated, e.g. 0.5 gives 127, so 0xFF336699 becomes
   * 0x7F336699. When the range color equals one particular resource color, gradient entry 8
   * replaces it.
   */
  public int getAlphaColor(Float alpha) {
    int i = getRangeColor();
    int j = i;
    if (i == ColorResolver.getColor(2131099750)) j = getListColor(8);  
    float f;
    if (alpha != null) {
      f = alpha.floatValue();
    } else {
      f = CustomHomeBg.INSTANCE.getCustomBgAlpha();
    } 
    int k = (int)(f * 255.0F);
    return k << 24 | j & 0xFFFFFF;
  }
  
  public abstract BackgroundItem getBackgroundPanel();
  
  public abstract int getBackgroundColor();
  
  /**
   * Same packing as getAlphaColor, but from the background color and always with the custom
   * background alpha.
   */
  public int getBackgroundColorWithAlpha() {
    int i = getBackgroundColor();
    int j = i;
    if (i == ColorResolver.getColor(2131099750)) j = getListColor(8);  
    int k = (int)(CustomHomeBg.INSTANCE.getCustomBgAlpha() * 255.0F);
    return k << 24 | j & 0xFFFFFF;
  }
  
  public int getBackgroundRes() {
    return 2131231581;
  }
  
  public abstract int getBaseColor();
  
  public int getBorderColor() {
    return ColorResolver.getColor(2131100639);
  }
  
  public int getButtonColor() {
    return ColorResolver.getColor(2131100795);
  }
  
  public int getCardColor() {
    return ColorResolver.getColor(2131099839);
  }
  
  public int getCheckedColor() {
    return getSecondaryTextColor();
  }
  
  public int getContainerColor() {
    return ColorResolver.getColor(2131100728);
  }
  
  public int getCurrentColor() {
    return getBaseColor();
  }
  
  public abstract int getDayTextColor();
  
  public int getDefaultGrayColor() {
    return getGrayColor();
  }
  
  public int getDisabledColor() {
    return ColorResolver.getColor(2131100632);
  }
  
  public int getDividerColor() {
    return ColorResolver.getColor(2131099907);
  }
  
  public int getDividerColorFaded() {
    // Keeps the divider RGB and sets alpha to (int)(0.4 * 255) = 102, that is 0x66.
    return getDividerColor() & 0xFFFFFF | (int)(0.4F * 255.0F) << 24;
  }
  
  public int getFillColor() {
    return getBackgroundColor();
  }
  
  /**
   * The four below are overridden per theme variant; a theme without its own value takes these.
   */
  public int getFallbackColor() {
    return getSubtitleColor();
  }
  
  public int getOverlayColor() {
    return getRippleColor();
  }
  
  /** A color resource id; 0 when the theme names none. */
  public int getHighlightColorRes() {
    return 0;
  }
  
  public int getSecondaryColor() {
    return getSecondaryTextColor();
  }
  
  public int getFirstDayColor() {
    return getListColor(6);
  }
  
  public int getFrameColor() {
    return getBaseColor();
  }
  
  public int getGrayColor() {
    return Color.parseColor("#C7C7CC");
  }
  
  public int getHighlightColor() {
    return getBaseColor();
  }
  
  public int getHintColor() {
    return ColorResolver.getColor(2131099833);
  }
  
  public int getHolidayColor() {
    return ColorResolver.getColor(2131099912);
  }
  
  public int getIconRes() {
    return 2131231449;
  }
  
  public int getInactiveColor() {
    return ColorResolver.getColor(2131099910);
  }
  
  public abstract int getIndicatorColor();
  
  public int getLastColor() {
    // Second-to-last gradient entry; getColorCount builds the lists first if needed, and with a
    // single entry the index -1 falls back to the last entry.
    return getListColor(getColorCount() - 2);
  }
  
  public abstract int getLabelColor();
  
  public int getLineColor() {
    return ColorResolver.getColor(2131099700);
  }
  
  /**
   * Section and divider lines; themes without their own month color use the divider color.
   */
  public int getMonthColor() {
    return getDividerColor();
  }
  
  public int getNavColor() {
    return ColorResolver.getColor(2131099845);
  }
  
  public int getOutlineColor() {
    return ColorResolver.getColor(2131100616);
  }
  
  public int getPanelColor() {
    return getBaseColor();
  }
  
  public int getPressedColor() {
    return ColorResolver.getColor(2131100628);
  }
  
  public abstract int getRangeColor();
  
  public int getRippleColor() {
    return ColorResolver.getColor(2131099921);
  }
  
  public int getRippleTint() {
    // Subtitle RGB with alpha (int)(0.3 * 255) = 76, that is 0x4C.
    return getSubtitleColor() & 0xFFFFFF | (int)(0.3F * 255.0F) << 24;
  }
  
  public int getSecondaryTextColor() {
    return ColorResolver.getColor(2131099909);
  }
  
  public int getSelectedColor() {
    return ColorResolver.getColor(2131099977);
  }
  
  public abstract int getSelectedTextColor();
  
  public int getShadowColor() {
    return ColorResolver.getColor(2131099932);
  }
  
  public int getSubtitleColor() {
    return ColorResolver.getColor(2131100632);
  }
  
  public int getSwitchColor() {
    return ColorResolver.getColor(2131100796);
  }
  
  public abstract int getTextColor();
  
  public int getTextColorLight() {
    return ColorResolver.getColor(2131100739);
  }
  
  public int getTitleColor() {
    return getBaseColor();
  }
  
  public int getToolbarColor() {
    return ColorResolver.getColor(2131100801);
  }
  
  public int getTodayColor() {
    return ColorResolver.getColor(2131099980);
  }
  
  public abstract int getTodayTextColor();
  
  public abstract int getWeekTextColor();
  
  public abstract int getWeekdayColor();
  
  public final float getAlphaFactor() {
    // Per-theme alpha looked up by theme key in the custom background's map; a missing key gives
    // 1.0, fully opaque.
    Float alpha = (Float) ((Map) CustomHomeBg.INSTANCE.getThemeAlphas()).get(getThemeKey());
    return (alpha != null) ? alpha : 1.0F;
  }
  
  public final int getColorCount() {
    List list = this.colors;
    // A null or empty list triggers initColorLists before the size is read.
    if (list == null || list.isEmpty()) initColorLists(); 
    return this.colors.size();
  }
  
  public final int getListColor(int index) {
    List collection = this.colors;
    if (collection == null || collection.isEmpty()) initColorLists();
    
    // getOrNull yields null for a negative or too-large index, e.g. 12 on a ten-entry list, and
    // the last entry is returned instead; last throws if the list is still empty.
    Integer integer = (Integer) kotlin.collections.CollectionsKt.getOrNull(this.colors, index);
    if (integer == null) {
      return ((Number) kotlin.collections.CollectionsKt.last(this.colors)).intValue();
    }
    return integer.intValue();
  }
  
  public final int getSecondaryListColor(int index) {
    List collection = this.secondaryColors;
    // An empty secondary list rebuilds both lists, because initColorLists replaces colors and
    // secondaryColors together.
    if (collection == null || collection.isEmpty()) initColorLists();
    
    Integer integer = (Integer) kotlin.collections.CollectionsKt.getOrNull(this.secondaryColors, index);
    if (integer == null) {
      return ((Number) kotlin.collections.CollectionsKt.last(this.secondaryColors)).intValue();
    }
    return integer.intValue();
  }
  
  public final void initColorLists() {
    // Lists are only rebuilt when empty, so a later change in the base or stroke color is not
    // reflected until this runs again.
    int iDefaultColor = getBaseColor();
    this.defaultColor = iDefaultColor;
    int iStrokeColor = getStrokeColor();
    this.colors = AppUtils.createGradientColors(iDefaultColor, iStrokeColor, 10);
    this.secondaryColors = AppUtils.createGradientColors(this.defaultColor, ColorResolver.getColor(2131100728), 10);
  }
  
  public abstract int getStrokeColor();
  
  public abstract CalendarStyle getStyle();
  
  public final CalendarStyle getCalendarStyle() {
    CalendarStyle calendarStyle = this.cachedStyle;
    if (calendarStyle != null) {
      // On a cached style only field a is recomputed from whether the region code is non-empty;
      // every other field keeps its value from the first build.
      calendarStyle.a = HolidayCalendarUtils.INSTANCE.getRegionCode().length() > 0;
      return calendarStyle;
    } 
    int i = getBaseColor();
    calendarStyle = new CalendarStyle();
    // Literal defaults are set first and most are overwritten below with theme-derived colors; u
    // keeps its literal value and s is later set to 160.
    calendarStyle.a = false;
    calendarStyle.b = -16711936;
    calendarStyle.c = -16777216;
    calendarStyle.d = -16777216;
    calendarStyle.e = -7829368;
    calendarStyle.f = -16711936;
    calendarStyle.g = -1;
    calendarStyle.h = -16711936;
    calendarStyle.i = -16711936;
    calendarStyle.j = -16777216;
    calendarStyle.k = -16711936;
    calendarStyle.l = -16711936;
    calendarStyle.m = -16711936;
    calendarStyle.n = -1;
    calendarStyle.o = -16711936;
    calendarStyle.p = -1;
    calendarStyle.q = -1;
    calendarStyle.r = -1;
    calendarStyle.s = 255;
    calendarStyle.t = -1;
    calendarStyle.u = ItemShowType.PICTURE;
    calendarStyle.b = i;
    calendarStyle.c = ColorResolver.getColor(2131100632);
    calendarStyle.d = ColorResolver.getColor(2131100632);
    calendarStyle.e = ColorResolver.getColor(2131099724);
    calendarStyle.f = i;
    calendarStyle.g = ColorResolver.getColor(2131100728);
    calendarStyle.h = i;
    calendarStyle.i = ColorResolver.getColor(2131099724);
    calendarStyle.j = ColorResolver.getColor(2131100632);
    calendarStyle.k = i;
    calendarStyle.l = i;
    calendarStyle.m = i;
    calendarStyle.n = ColorResolver.getColor(2131100728);
    calendarStyle.o = i;
    // True only when the region code is non-empty, the same test the cached path repeats on each
    // call.
    calendarStyle.a = (HolidayCalendarUtils.INSTANCE.getRegionCode().length() > 0);
    calendarStyle.p = getBaseColor();
    calendarStyle.q = ColorResolver.getColor(2131100728);
    calendarStyle.r = getAccentColor();
    calendarStyle.s = 160;
    calendarStyle.t = getDividerColor();
    this.cachedStyle = calendarStyle;
    return calendarStyle;
  }
  
  public abstract String getThemeKey();
  
  public abstract boolean isDarkMode();
  
  public abstract ThemeUseType getThemeUseType();
  
  public boolean isSpecialTheme() {
    // True for InkNightTheme and any subclass of it; every other theme gets false.
    return this instanceof app.theme2.InkNightTheme;
  }
}
