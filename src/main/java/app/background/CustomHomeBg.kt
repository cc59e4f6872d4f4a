/*
 * Keeps the timeline display settings and the home-page custom background state in one
 * process-wide object, with each value mirrored in PrefsStore under a fixed key. Each setter
 * updates its in-memory field, persists it when asked, then passes refreshSignal (timeline
 * settings) or bgChanged (custom background settings) to I_2.x. bgSettingsLiveData merges both
 * signals into a timestamp. getCustomHomeBgFile finds the background image in the HOME_BG
 * directory, re-decodes it only when its path, length or modification time changes, and switches
 * custom background off when no usable file exists. applyBackground shows that file or falls back
 * to a theme panel.
 */
package app.background

import android.graphics.ImageDecoder
import androidx.camera.core.impl.I_2
import androidx.lifecycle.MutableLiveData
import app.common2.DateTimeHelper
import app.common2.PrefsStore
import app.diary.sync.LocalFileHelper
import app.sticker.CursorColumns
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.feature.panel.bg.BgData.BitmapDrawType
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.background.BgView
import com.lp.diary.time.lock.feature.panel.background.CustomHomePageBg
import java.io.File
import java.io.IOException

object CustomHomeBg {

    @JvmField
    val instance: CustomHomeBg = this

    /**
     * 手动的记录自定义背景的文件名
     */
    const val customBgFileName = "CustomHomePageBg"

    /**
     * 行间距默认6dp
     */
    val defaultLineSpace: Float = AppUtils.dpToPxFloat(6)

    val refreshSignal: MutableLiveData<Long> = MutableLiveData()

    private val extraSignal: MutableLiveData<Unit> = MutableLiveData()

    const val defaultBgType = 1

    /**
     * 字间距默认值，平板和手机分两个配置
     */
    val defaultLetterSpace: Float
        get() = if (CursorColumns.Companion.isTablet()) 0.06f else 0.04f

    val defaultMaxLines = 3

    const val defaultItemBgAlpha: Float = 1f
    /**
     * Keyed by theme name strings; each of the five listed themes maps to 0.7.
     */
    val themeAlphas: Map<String, Float> = mapOf(
        "SPRING_THEME" to 0.7f,
        "SUMMER_THEME" to 0.7f,
        "AUTUMN_THEME" to 0.7f,
        "WINTER_THEME" to 0.7f,
        "NIGHT_SKY1_THEME" to 0.7f,
    )

    val bgChanged: MutableLiveData<Long> = MutableLiveData()

    /** The time of the last timeline or background settings change (refreshSignal or bgChanged). */
    val bgSettingsLiveData: androidx.lifecycle.LiveData<Long> = androidx.lifecycle.MediatorLiveData<Long>().apply {
        // Both sources store the current time rather than the source value, so observers get a
        // fresh value on every change of either signal.
        addSource(refreshSignal) { value = System.currentTimeMillis() }
        addSource(bgChanged) { value = System.currentTimeMillis() }
    }

    const val defaultCustomBgAlpha: Float = 0.5f

    /**
     * Null means the value has not been read from PrefsStore yet; the matching getter loads it on
     * first access and caches it for the life of the process.
     */
    private var timelineWithPic: Boolean? = null
    private var showActionBar: Boolean? = null
    private var showCommentThread: Boolean? = null
    var lineSpace: Float = defaultLineSpace
        private set

    /**
     * Unlike the neighbouring fields, the setter is public, so a direct assignment changes the
     * value without persisting it and without any refresh signal.
     */
    var itemBgAlpha: Float = defaultItemBgAlpha
    var letterSpace: Float = defaultLetterSpace
        private set
    var maxLines: Int = defaultMaxLines
        private set

    var useCustomBg = false
        private set

    var customBgAlpha = defaultCustomBgAlpha
        private set

    var axisStyleEnabled: Boolean = false
        private set

    val isShowActionBar: Boolean
        get() {
            // Only the first call reads PrefsStore; later calls return the value cached here or
            // set by setShowActionBar.
            if (showActionBar == null) {
                showActionBar = PrefsStore.getInstance().getBoolean("TIMELINE_SHOW_ACTION_BAR", true)
            }
            return showActionBar ?: true
        }
    val isShowCommentThread: Boolean
        get() {
            if (showCommentThread == null) {
                showCommentThread = PrefsStore.getInstance().getBoolean("TIMELINE_SHOW_COMMENT_THREAD", true)
            }
            return showCommentThread ?: true
        }
    val isWithPic: Boolean
        get() {
            // When TIMELINE_WITH_PIC is absent, the default is chosen from USER_FIRST_LOGIN_TIME,
            // which reads as -1 when missing. For example, a login recorded on an earlier day
            // stores false, while a login today or no record stores true. The choice is written
            // back, so it is made only once per install.
            if (null == timelineWithPic) {
                // 根据第一次登陆判断是否默认带图片
                timelineWithPic = true
                if (PrefsStore.getInstance().contains("TIMELINE_WITH_PIC")) {
                    timelineWithPic = PrefsStore.getInstance().getBoolean("TIMELINE_WITH_PIC", true)
                } else {
                    val currentUserFirstLoginTime = PrefsStore.getInstance().getLong(-1L, "USER_FIRST_LOGIN_TIME")
                    if (currentUserFirstLoginTime != -1L) {
                        // 登陆时间不为-1，一般不是登陆就是注册，这里判断是否是今天登陆的，如果不是就判定不是第一次登陆
                        if (!DateTimeHelper.isSameDay(currentUserFirstLoginTime, System.currentTimeMillis())) {
                            PrefsStore.getInstance().putBoolean("TIMELINE_WITH_PIC", false) // 判定为不是当日登陆，默认不带图片
                            timelineWithPic = false
                        } else {
                            // 判定为当日登陆
                            PrefsStore.getInstance().putBoolean("TIMELINE_WITH_PIC", true) // 默认带图片
                            timelineWithPic = true
                        }
                    } else {
                        // 没有登陆时间记录，默认带图
                        PrefsStore.getInstance().putBoolean("TIMELINE_WITH_PIC", true)// 默认带图片
                        timelineWithPic = true
                    }
                }
            }
            return timelineWithPic ?: true
        }

    /**
     * These two fields change together in getCustomHomeBgFile: cachedFileValid holds the decode
     * result for exactly the file state in cachedFileVersion.
     */
    private var cachedFileVersion: BackgroundFileVersion? = null
    private var cachedFileValid = false

    /**
     * Deep validation: decodes the image to ensure it's not corrupted.
     * Used on file change detection.
     */
    fun isValidImage(file: File): Boolean {
        // Directories, missing files and unreadable files return false before any decoding is
        // attempted.
        val invalidFlag = (file.isFile && file.canRead())
        if (!invalidFlag) {
            return false
        }
        return try {
            // 检测是否能够被解码（小图）（避免fc，Decoder failed to decode a region的异常）
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(file), ImageHeaderListener(0)).recycle()
            true
        } catch (e: IOException) {
            // 包括 ImageDecoder.DecodeException
            false
        } catch (e: IllegalArgumentException) {
            false
        }
    }

    // ===== Setter methods =====
    fun setWithPic(withPic: Boolean) {
        timelineWithPic = withPic
        PrefsStore.getInstance().putBoolean("TIMELINE_WITH_PIC", withPic)
        I_2.x(refreshSignal)
    }


    fun setShowCommentThread(showCommentThread: Boolean) {
        this.showCommentThread = showCommentThread
        PrefsStore.getInstance().putBoolean("TIMELINE_SHOW_COMMENT_THREAD", showCommentThread)
        I_2.x(refreshSignal)
    }

    fun setShowActionBar(showActionBar: Boolean) {
        this.showActionBar = showActionBar
        PrefsStore.getInstance().putBoolean("TIMELINE_SHOW_ACTION_BAR", showActionBar)
        I_2.x(refreshSignal)
    }

    /**
     * With saveToSp false, the new value lasts only for this process, and the signal is still
     * sent.
     */
    fun setLineSpace(lineSpace: Float, saveToSp: Boolean) {
        this.lineSpace = lineSpace
        if (saveToSp) {
            PrefsStore.getInstance().putFloat("TIMELINE_LINE_SPACE", lineSpace)
        }
        I_2.x(refreshSignal)
    }

    fun setLetterSpace(letterSpace: Float, saveToSp: Boolean) {
        this.letterSpace = letterSpace
        if (saveToSp) {
            PrefsStore.getInstance().putFloat("TIMELINE_LETTER_SPACE", letterSpace)
        }
        I_2.x(refreshSignal)
    }

    fun setMaxLines(maxLines: Int, saveToSp: Boolean) {
        this.maxLines = maxLines
        if (saveToSp) {
            PrefsStore.getInstance().putInt("TIMELINE_MAX_LINES", maxLines)
        }
        I_2.x(refreshSignal)
    }

    fun setItemBgAlpha(itemBgAlpha: Float, saveToSp: Boolean) {
        this.itemBgAlpha = itemBgAlpha
        if (saveToSp) {
            PrefsStore.getInstance().putFloat("TIMELINE_ITEM_BG_ALPHA", itemBgAlpha)
        }
        I_2.x(refreshSignal)
    }

    /**
     * Custom background settings notify bgChanged, not refreshSignal.
     */
    fun setCustomBgAlpha(alpha: Float, saveToSp: Boolean) {
        customBgAlpha = alpha
        if (saveToSp) {
            PrefsStore.getInstance().putFloat("HOME_PAGE_CUSTOM_BG_ALPHA", alpha)
        }
        I_2.x(bgChanged)
    }

    /**
     * The preference is written before the field changes, and observers of bgChanged are notified
     * afterwards.
     */
    fun setUseCustomBg(enable: Boolean, saveToSp: Boolean) {
        if (saveToSp) {
            PrefsStore.getInstance().putBoolean("HOME_PAGE_USE_CUSTOM_BG", enable)
        }
        useCustomBg = enable
        I_2.x(bgChanged)
    }

    fun setAxisStyleEnabled(enable: Boolean) {
        axisStyleEnabled = enable
        PrefsStore.getInstance().putBoolean("TIMELINE_AXIS_STYLE_ENABLED", enable)
        I_2.x(refreshSignal)
    }

    /** 重置到默认配置 */
    fun resetToDefaults() {
        PrefsStore.getInstance().putFloat("TIMELINE_LINE_SPACE", defaultLineSpace)
        PrefsStore.getInstance().putFloat("TIMELINE_LETTER_SPACE", defaultLetterSpace)
        PrefsStore.getInstance().putInt("TIMELINE_MAX_LINES", defaultMaxLines)
        PrefsStore.getInstance().delete("TIMELINE_ITEM_BG_ALPHA")
        PrefsStore.getInstance().putBoolean("HOME_PAGE_USE_CUSTOM_BG", false)
    }

    /**
     * Because it calls getCustomHomeBgFile, this check can also turn the custom background off and
     * persist that.
     */
    fun hasCustomHomeBg(): Boolean {
        return getCustomHomeBgFile() != null
    }

    fun getCustomHomeBgFile(): File? {
        // When the feature is off, no disk access or decoding happens.
        if (!useCustomBg) {
            return null
        }
        val parentFile = LocalFileHelper.getOrCreateDirectory("", FileType.HOME_BG)
        val imageFile = File(parentFile, "$customBgFileName.img")
        // 获取时优先找*.img自定义背景，如果不存在，遍历并取第一张同名背景
        val file = imageFile.takeIf { it.exists() } ?: parentFile.listFiles()?.find { file ->
            file.nameWithoutExtension == customBgFileName
        }
        if (file != null) {
            val version = BackgroundFileVersion(length = file.length(), modified = file.lastModified(), file)
            // Equality compares file, length and modification time. An unchanged file reuses the
            // cached result without decoding, while a rewrite that changes size or timestamp
            // triggers a new decode.
            if (version != cachedFileVersion) {
                // File path or metadata changed — re-validate with deep decode
                cachedFileVersion = version
                cachedFileValid = isValidImage(file)
            }
            if (cachedFileValid) return file
        }
        // error file or other situation, not use custom bg.
        setUseCustomBg(false, true)
        return null
    }

    /**
     * Applies the custom image background if present, otherwise the theme background panel.
     */
    fun applyBackground(bgView: BgView, backgroundItem: BackgroundItem?) {
        val customBgFile = getCustomHomeBgFile()
        // Prefers the given item, then the theme the transition manager holds (a transition's
        // destination), then ThemeManager's current theme.
        val panel = backgroundItem ?: (ThemeTransitionManager.currentTheme
            ?: ThemeManager.currentTheme).backgroundPanel
        if (customBgFile != null) {
            val length = customBgFile.length()
            val lastModified = customBgFile.lastModified()
            val version = BackgroundFileVersion(
                length = length,
                modified = lastModified,
                customBgFile
            )
            // The image is drawn center-cropped. The lambda runs as the completion callback that
            // the existing comment describes.
            bgView.refreshBg(
                CustomHomePageBg(
                    path = customBgFile.absolutePath,
                    bitmapDrawType = BitmapDrawType.CENTER_CROP,
                    modified = lastModified,
                    length = length
                )
            ) {
                // 设置成功之后再隐藏掉原来的spring sky背景等，ps 映入一张主题图掩盖下，避免闪烁
                bgView.apply {
                    setBackgroundColor(0xFF000000.toInt())
                }
            }
        } else {
            // No custom file, so the panel chosen above is drawn instead.
            bgView.refreshBg(panel)
        }
    }
}
