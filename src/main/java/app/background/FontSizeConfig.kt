/*
 * Holds three fixed font-size tables and the current level that selects among them.
 * setFontSizeLevel updates the in-memory level, stores its index under CARD_FONT_SIZE_LEVEL, then
 * passes CustomHomeBg.refreshSignal on. getFontSizes reads the level at call time, so callers get
 * the new table once the setter has run. The level starts at MEDIUM and is not read back from
 * storage here.
 */
package app.background

import androidx.camera.core.impl.I_2
import app.dispatch4.AppUtils
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig
import layout.PreferenceFactory
import app.common2.PrefsStore

object FontSizeConfig {
    // 小字体配置
    val smallSizes = FontSizeEntries(
        titleSize = 20f,
        detailSize = 9f,
        contentSize = 15f,
        footerSize = 13f,
        dotSize = 10f,
        infoIconSize = 9f,
        breakLineSize = 10f
    )

    // 中字体配置
    val mediumSizes = FontSizeEntries(
        titleSize = 22f,
        detailSize = 10f,
        contentSize = 16f,
        footerSize = 14f,
        dotSize = 10f,
        infoIconSize = 10f,
        breakLineSize = 10f
    )

    // 大字体配置
    val largeSizes = FontSizeEntries(
        titleSize = 24f,
        detailSize = 11f,
        contentSize = 17f,
        footerSize = 15f,
        dotSize = 11f,
        infoIconSize = 11f,
        breakLineSize = 11f
    )

    // 保存级别的变量（直接使用 FontSizeLevel）
    @set:JvmName("setFontSizeLevelValue")
    var fontSizeLevel: CardFontSizeConfig.FontSizeLevel = CardFontSizeConfig.FontSizeLevel.MEDIUM

    // 设置字体级别
    fun setFontSizeLevel(level: CardFontSizeConfig.FontSizeLevel) {
        // The property setter is renamed setFontSizeLevelValue on the JVM because it would
        // otherwise have the same signature as this function.
        fontSizeLevel = level
        // 首次使用时初始化偏好存储
        if (PrefsStore.instance == null) {
            // Runs only while no PrefsStore instance exists, so later calls reuse the store
            // created here.
            val context = AppUtils.context
            val store = PrefsStore(17)
            PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.putInt2(level.index, "CARD_FONT_SIZE_LEVEL")
        I_2.x(CustomHomeBg.refreshSignal)
    }

    /**
     * 获取当前级别的字体配置
     */
    fun getFontSizes(): FontSizeEntries {
        // The when has no else branch, so every level must be handled here, and any new level must
        // be added to it.
        return when (fontSizeLevel) {
            CardFontSizeConfig.FontSizeLevel.SMALL -> smallSizes
            CardFontSizeConfig.FontSizeLevel.MEDIUM -> mediumSizes
            CardFontSizeConfig.FontSizeLevel.LARGE -> largeSizes
        }
    }
}
