/*
 * Starts the process: sets up shared singletons and a background task thread, then copies stored
 * preferences into static setting holders before any screen opens. The first day of the week is
 * picked once from the SIM or locale country and saved. Older saved values are migrated on the
 * way: the save-animation switch, and PDF page size and content scale behind a layout version. The
 * backup service flags follow a fixed priority. initCloudDrive runs at most once per process,
 * guarded by appInitialized; onCreate calls it only when no third-party import is pending. The
 * companion gives static access to the instance, a lazily built database and the lock switches.
 */
package com.lp.diary.time.lock.application

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.print.PrintAttributes
import android.telephony.TelephonyManager
import android.view.Gravity
import app.background.CustomHomeBg
import app.background.FontSizeConfig
import app.backup.thirdparty.ThirdPartyImporter
import app.common.util.AppContextProvider
import app.common.util.ColorResolver
import app.common2.PrefsStore
import app.dialog2.SingletonFactory
import app.diary.importer.CommonUtils
import layout.PreferenceFactory
import app.dispatch4.AppUtils
import app.display.AppState
import app.display.TraceLog
import app.feature.AppBridge
import app.logging.LogHelper
import app.teltador.SwitchCallback
import app.settings.AppSettingsUtils
import app.sticker.ActivityTracker
import app.sticker.CursorColumns
import com.hjq.toast.Toaster
import R.SingleTargetRunnable
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util3.SyncState
import app.util6.ErrorReporter
import app.util6.MiscUtils
import app.util7.AppUtils as SettingsAppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.feature.backup.BackupSettings
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig.FontSizeLevel
import dalvik.system.ZipPathValidator
import java.io.File
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipException
import kotlin.Pair
import mood.loader.MoodLoaderManager

class LockTimeApplication : Application() {
    @JvmField
    val lifecycleHolder = SyncState()

    init {
        lifecycleHolder.callback = ActivityTracker(3, lifecycleHolder)
    }

    /** Handlers waiting for the start-up task that LaunchActivity.startInitTask runs; true on success. */
    @JvmField
    val pendingCallbacks = ArrayList<(Boolean) -> Unit>()
    @JvmField
    val initStarted = AtomicBoolean(false)


    /**
     * Synchronized with the appInitialized check, so concurrent callers run the body at most once.
     * Later calls return at once.
     */
    @Synchronized
    fun initCloudDrive() {
        if (appInitialized) return
        MiscUtils.application = this
        // A non-null drive type means a cloud drive was set up for auto backup before, so that
        // drive is started again.
        var dType = BackupSettings.getAutoBackupDriveType()
        if (dType != null) {
            //如果之前登录过的，要启用服务
            CloudDriveManager.initDriveAutoIfHadLogin(dType)
        }

        MoodLoaderManager.initialize()
        // Set last, so shouldShowLock turns true only after the drive and mood loader are
        // initialized.
        appInitialized = true
    }


    override fun onCreate() {
        super.onCreate()
        // Set first, because later steps read instance, for example the PDF migration through
        // instance!!.
        instance = this
        AppUtils.appInstance = this
        // Toasts: the Toaster library, its toasts at the bottom, 150 dp up.
        Toaster.init(this)
        val reportVerbose: Int = PreferenceFactory.dp(150)
        Toaster.setGravity(Gravity.BOTTOM, 0, reportVerbose)
        // Unregistering before registering keeps the tracker in the application's callback list at
        // most once.
        lifecycleHolder.callback?.let { cb -> unregisterActivityLifecycleCallbacks(cb) }
        lifecycleHolder.callback?.let { cb -> registerActivityLifecycleCallbacks(cb) }
        TraceLog.tag = "CloudDrive"
        TraceLog.beginSection("LockTimeApplication onCreate")
        // One shared handler thread named taskThread, created only when none exists yet, and later
        // used to post background work.
        if (ColorResolver.taskHandler == null) {
            val thread = HandlerThread("taskThread")
            thread.start()
            ColorResolver.taskHandler = Handler(thread.looper)
        }
        D1_2.b = AppBridge(11)
        var firstDay = AppState.firstDayOfWeek
        val mailTrigger = PrefsStore.getInstance()
        val prefs = mailTrigger.prefs!!
        // A stored value of -1 means no first day of the week has been saved. Every branch below
        // saves one, so this lookup runs only on the first launch.
        val firstDayJob = prefs.getInt("FIRST_DAY_OF_WEEK", -1)

        if (firstDayJob == -1) {
            //根据 SIM 卡所在国家决定默认的一周第一天
            val tm: TelephonyManager = AppUtils.appInstance.getSystemService(TELEPHONY_SERVICE) as TelephonyManager
            val iso = tm.simCountryIso.uppercase(Locale.getDefault())
            var country: String? = iso
            // An empty SIM country ISO, for example with no SIM, falls back to the default
            // locale's country.
            if (iso.length < 1) {
                country = Locale.getDefault().country
            }
            if (country == null) {
                country = "US"
            }

            val countryCodes = AppUtils.appInstance.resources.getStringArray(R.array.country_code_array)
            var countryCode: String? = null
            for (
            // 查找国家代码
            tempCountryCode in countryCodes) {
                // Each array entry is split at commas: field 1 is matched against the country
                // after trimming, and field 0 is taken as the code. Example: for an entry "X,Y"
                // and country "Y", countryCode becomes "X". With no matching entry it stays null
                // and Sunday is used.
                val parts = tempCountryCode.split(",").toTypedArray()
                if (parts[1].trim { it <= ' ' } == country.trim { it <= ' ' }) {
                    countryCode = parts[0]
                    break
                }
            }

            // 定义周一到周日的国家代码集合
            val mondayToSundayCountries = setOf(
                "86", "49", "44", "33", "66", "95", "61", "64", "370", "82", "65",
                "34", "39", "7", "55", "54", "52", "27", "47", "46", "45", "358"
            )
            // 定义周日到周六的国家代码集合
            val sundayToSaturdayCountries = setOf(
                "91", "81", "63", "1", "1", "57", "972", "20"
            )

            // 根据国家代码决定默认第一天
            firstDay = if (countryCode.isNullOrEmpty()) {
                // 默认周日
                mailTrigger.putInt2(Calendar.SUNDAY, "FIRST_DAY_OF_WEEK")
                Calendar.SUNDAY
            } else if (countryCode in mondayToSundayCountries) {
                // 周一
                mailTrigger.putInt2(Calendar.MONDAY, "FIRST_DAY_OF_WEEK")
                Calendar.MONDAY
            } else if (countryCode in sundayToSaturdayCountries) {
                // 周日
                mailTrigger.putInt2(Calendar.SUNDAY, "FIRST_DAY_OF_WEEK")
                Calendar.SUNDAY
            } else {
                // 默认周日
                mailTrigger.putInt2(Calendar.SUNDAY, "FIRST_DAY_OF_WEEK")
                Calendar.SUNDAY
            }
        } else {
            firstDay = firstDayJob
        }
        AppState.firstDayOfWeek = firstDay

        // The lock safe time defaults to 0 when never saved.
        AppSettingsUtils.lock_safe_time = PrefsStore.getInstance().getInt(0, "LOCK_SAFE_TIME")

        AppSettingsUtils.fast_edit_mode = PrefsStore.getInstance().getBoolean("FAST_EDIT_MODE", false)
        AppSettingsUtils.recognize_date = PrefsStore.getInstance().getBoolean("RECOGNIZE_DATE", true)
        // A user with a recorded first-login time but no SHOW_TITLE_INPUT key gets false saved. A
        // fresh install has no login time, so it reads the default true below.
        val needCheckInput = !PrefsStore.getInstance().contains("SHOW_TITLE_INPUT")
                && PrefsStore.getInstance().getLong(-1L, "USER_FIRST_LOGIN_TIME") != -1L
        if (needCheckInput) {
            PrefsStore.getInstance().putBoolean2("SHOW_TITLE_INPUT", false)
        }
        AppSettingsUtils.showtitle_input = PrefsStore.getInstance().getBoolean("SHOW_TITLE_INPUT", true)
        AppSettingsUtils.hadclickenter_byreview_screen =
            PrefsStore.getInstance().getBoolean("HAD_CLICK_SUMMARY_ENTER_BY_REVIEW_SCREEN", false)
        AppSettingsUtils.year_summary_data_year =
            PrefsStore.getInstance().getInt(0, "YEAR_SUMMARY_DATA_YEAR")


        run {
            //拓展Save保存按钮的动画效果,兼容旧的开关配置
            var animationMode: Int


            if (PrefsStore.getInstance().contains("SAVE_ANIMATION_ENABLED")) {
                val oldEnabled = PrefsStore.getInstance().getBoolean("SAVE_ANIMATION_ENABLED", true)
                // Migration: the old flag true becomes mode 0 and false becomes mode 2. The old
                // key is then removed, so this branch runs only once.
                animationMode = if (oldEnabled) {
                    0
                } else {
                    2
                }
                PrefsStore.getInstance().putInt2(animationMode, "SAVE_ANIMATION_MODE")
                PrefsStore.getInstance().removeKey("SAVE_ANIMATION_ENABLED")
            } else {
                // 正常读取新配置
                animationMode =
                    PrefsStore.getInstance().getInt(0, "SAVE_ANIMATION_MODE")
            }
            AppSettingsUtils.save_animation_mode = animationMode
        }

        // A missing text is stored as an empty string, so save_animation_text is never null.
        AppSettingsUtils.save_animation_text = PrefsStore.getInstance().getString("SAVE_ANIMATION_TEXT") ?: ""



        var textFontSize: Int =
            PrefsStore.getInstance().getInt(-1, "PREFS_KEY_TEXT_DEFAULT_SIZE")
        // Only a positive saved size is used. Otherwise the default is 16 on tablets and 15 on
        // phones.
        if (textFontSize > 0) {
            AppSettingsUtils.defaultTextSize = textFontSize
        } else {
            AppSettingsUtils.defaultTextSize = if (CursorColumns.isTablet()) 16 else 15
        }



        // textFontSize is reused here for the alignment. -1000 marks "never saved", so every
        // stored gravity value is kept.
        textFontSize = PrefsStore.getInstance().getInt(-1000, "PREFS_KEY_TEXT_ALIGN_GRAVITY")
        if (textFontSize != -1000) {
            AppSettingsUtils.textAlignGravity = textFontSize //设置原来记录的状态
        } else {
            // 默认对齐方式为居左 (Gravity.LEFT = 3)
            AppSettingsUtils.textAlignGravity = Gravity.LEFT
        }



        var letterSpace: Float =
            PrefsStore.getInstance().getFloat("PREFS_KEY_TEXT_LETTER_SPACE", -1f)
        // -1 marks "not saved", and 0 is a valid spacing. The defaults are 0.04 on tablets and
        // 0.03 on phones.
        if (letterSpace >= 0) {
            AppSettingsUtils.letterSpace = letterSpace
        } else {
            AppSettingsUtils.letterSpace = if (CursorColumns.isTablet()) 0.04f else 0.03f
        }
        // The same variable is reused for line spacing, which defaults to 1.4 when unsaved or
        // negative.
        letterSpace = PrefsStore.getInstance().getFloat("PREFS_KEY_TEXT_LINE_SPACE", -1f)
        if (letterSpace >= 0) {
            AppSettingsUtils.lineSpace = letterSpace
        } else {
            AppSettingsUtils.lineSpace = 1.4f
        }


        // The default style depends on the first-login version. Above 55 it is 0. At or below 55,
        // or when missing (read as -1), it is 2.
        SettingsAppUtils.img_item_preview_ratio_style = PrefsStore.getInstance()
            .getInt(
                if (PrefsStore.getInstance().getInt(-1, "USER_FIRST_LOGIN_VERSION") > 55) 0 else 2,
                "IMG_ITEM_PREVIEW_RATIO_STYLE"
            )

        SettingsAppUtils.img_text_style = PrefsStore.getInstance().getInt(1, "IMG_TEXT_STYLE")
        SettingsAppUtils.img_compress_style = PrefsStore.getInstance().getInt(1, "IMG_COMPRESS_STYLE")
        SettingsAppUtils.text_caption = PrefsStore.getInstance().getBoolean("TEXT_CAPTION", true)


        // The timeline values are applied only when a key exists, so CustomHomeBg keeps its own
        // defaults otherwise. Each stored default is the current CustomHomeBg value.
        if (PrefsStore.getInstance().contains("TIMELINE_LINE_SPACE")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setLineSpace(
                PrefsStore.getInstance().getFloat("TIMELINE_LINE_SPACE", CustomHomeBg.lineSpace), false)
        }
        if (PrefsStore.getInstance().contains("TIMELINE_LETTER_SPACE")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setLetterSpace(
                PrefsStore.getInstance().getFloat("TIMELINE_LETTER_SPACE", CustomHomeBg.letterSpace), false)
        }
        if (PrefsStore.getInstance().contains("TIMELINE_MAX_LINES")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setMaxLines(
                PrefsStore.getInstance().getInt(CustomHomeBg.maxLines, "TIMELINE_MAX_LINES"), false)
        }


        if (PrefsStore.getInstance().contains("TIMELINE_ITEM_BG_ALPHA")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setItemBgAlpha(
                PrefsStore.getInstance().getFloat("TIMELINE_ITEM_BG_ALPHA", CustomHomeBg.itemBgAlpha), false)
        } else {
            //如果没用设置过，用当前主题的默认值
            try {
                // With no saved alpha, the current theme's factor is used. Any exception falls
                // back to the default alpha, 1 (CustomHomeBg.defaultItemBgAlpha).
                val defaultTheme = ThemeTransitionManager.currentTheme
                CustomHomeBg.setItemBgAlpha(
                    if (defaultTheme is ThemeColors) defaultTheme.alphaFactor
                    else ThemeManager.getCurrentTheme().alphaFactor, false)
            } catch (e: Exception) {
                CustomHomeBg.setItemBgAlpha(1f, false)
            }
        }


        if (PrefsStore.getInstance().contains("TIMELINE_FILTER_BTN_STYLE")) {
            PrefsStore.getInstance().getInt(0, "TIMELINE_FILTER_BTN_STYLE")
        }


        //首页自定义背景设置 相关代码
        if (PrefsStore.getInstance().contains("HOME_PAGE_USE_CUSTOM_BG")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setUseCustomBg(
                PrefsStore.getInstance().getBoolean("HOME_PAGE_USE_CUSTOM_BG", false), false)
        }
        if (PrefsStore.getInstance().contains("HOME_PAGE_CUSTOM_BG_ALPHA")) {
            // 如果设置过，就用设置值
            CustomHomeBg.setCustomBgAlpha(
                PrefsStore.getInstance().getFloat("HOME_PAGE_CUSTOM_BG_ALPHA", CustomHomeBg.customBgAlpha), false)
        }

        if (PrefsStore.getInstance().contains("TIMELINE_AXIS_STYLE_ENABLED")) {
            CustomHomeBg.setAxisStyleEnabled(PrefsStore.getInstance().getBoolean("TIMELINE_AXIS_STYLE_ENABLED", false))
        }



        //加载保存的字体大小
        if (PrefsStore.getInstance().contains("CARD_FONT_SIZE_LEVEL")) {
            // An index that matches no FontSizeLevel falls back to MEDIUM.
            val savedLevelIndex = PrefsStore.getInstance().getInt(FontSizeLevel.MEDIUM.index, "CARD_FONT_SIZE_LEVEL")
            FontSizeConfig.fontSizeLevel =
                FontSizeLevel.entries.find { it.index == savedLevelIndex } ?: FontSizeLevel.MEDIUM
        }

        //-----------备份自动备份配置 部分
        //如果自动备份WebDav的没有开，尝试更新老的配置
        run {
            // Priority order: WebDAV, then Google Drive, then Alipan, then Baidu Pan. A later
            // service is read only when every earlier one is off. A service whose feature
            // ErrorReporter does not report is set to false.
            BackupSettings.webdavEnabled =
                PrefsStore.getInstance().getBoolean("AUTO_BACK_UP_WEBDAV", false)
            if (BackupSettings.webdavEnabled) {
                //如果开启了WEBDAV的备份，要关闭其它服务的
                BackupSettings.googleDriveEnabled = false
                BackupSettings.alipanEnabled = false
                BackupSettings.baiduPanEnabled = false
            } else {
                //如果支持了google_service 则读取配置，否则关闭
                BackupSettings.googleDriveEnabled = if (ErrorReporter.getInstance()
                        .hasGoogleDriveFeature()
                ) PrefsStore.getInstance().getBoolean("AUTO_BACK_UP_GOOGLEDRIVE", false) else false

                if (!BackupSettings.googleDriveEnabled) {
                    BackupSettings.alipanEnabled = if (ErrorReporter.getInstance()
                            .hasALiPanFeature()
                    ) PrefsStore.getInstance().getBoolean("AUTO_BACK_UP_ALIPAN", false) else false
                }

                if (!BackupSettings.googleDriveEnabled && !BackupSettings.alipanEnabled) {
                    BackupSettings.baiduPanEnabled = if (ErrorReporter.getInstance()
                            .hasBaiduPanFeature()
                    ) PrefsStore.getInstance()
                        .getBoolean("AUTO_BACK_UP_BAIDUPAN", false) else false
                }
            }

            // 检查并从SharedPreferences加载上次成功备份时间
            var baiduTime = PrefsStore.getInstance().getLong(-1L, "LAST_WEBDAV_BACKUP_TIME")
            // Only positive saved times are copied into the backup state values. A missing time
            // reads as -1 and leaves the state untouched.
            if (baiduTime > 0) {
                BackupSettings.webdavBackupState.value = baiduTime
            }

            baiduTime = PrefsStore.getInstance().getLong(-1L, "LAST_GOOGLEDRIVE_BACKUP_TIME")
            if (baiduTime > 0) {
                BackupSettings.googleDriveBackupState.value = baiduTime
            }

            baiduTime = PrefsStore.getInstance().getLong(-1L, "LAST_ALIPAN_BACKUP_TIME")
            if (baiduTime > 0) {
                BackupSettings.alipanBackupState.value = baiduTime
            }

            baiduTime = PrefsStore.getInstance().getLong(-1L, "LAST_BAIDUPAN_BACKUP_TIME")
            if (baiduTime > 0) {
                BackupSettings.baiduPanBackupState.value = baiduTime
            }
        }



        //初始化PDF生成的相关设置的信息
        BackupSettings.pdfWithTimestamp =
            PrefsStore.getInstance().getBoolean("PDF_WITH_TIMESTAMP", false)

        // 初始化PDF页面尺寸和等比例缩放逻辑
        val pdfPageVersion = PrefsStore.getInstance().getInt(0, "PDF_LAYOUT_VERSION")
        // The layout migration runs while the saved version is below 2. The version is stored as 2
        // at the end, so it runs once per install.
        if (pdfPageVersion < 2) {
            val hasOldPdfPageSize = PrefsStore.getInstance().contains("PDF_PAGE_SIZE")
            val hasOldPdfPhysicalScale = PrefsStore.getInstance().contains("PDF_PHYSICAL_SCALE")
            val insDateTime = PrefsStore.getInstance().getLong(-1L, "USER_FIRST_LOGIN_TIME")
            // An install counts as new only when neither old PDF key exists and no first-login
            // time is recorded. New installs default to A4, older users to A5.
            val isNewInstall = !hasOldPdfPageSize && !hasOldPdfPhysicalScale && insDateTime <= 0
            // 老用户默认A5，新安装默认A4
            val rawSize = PrefsStore.getInstance().getStringOr(
                "PDF_PAGE_SIZE",
                if (isNewInstall) "A4" else "A5"
            ) ?: "A4"
            // A saved size outside A4 to A9 is replaced by the same new/old default.
            val normalizedSize =
                if (listOf("A4", "A5", "A6", "A7", "A8", "A9").contains(rawSize)) rawSize
                else if (isNewInstall) "A4" else "A5"
            // A stored scale that is NaN, infinite, zero or negative is treated as 1.
            val legacyPhysicalScale = PrefsStore.getInstance().getFloat("PDF_PHYSICAL_SCALE", 1.0f)
                .takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1.0f

            // 按屏幕物理尺寸换算纸张对应的像素尺寸
            val context: Context = instance!!
            val mediaSize: PrintAttributes.MediaSize = BackupSettings.getPrintMediaSize(normalizedSize)
            val displayMetrics = context.resources.displayMetrics
            // Screen inches are pixels divided by dpi. Example: 1080 px at 400 xdpi gives 2.7 in.
            val screenWidthInch = displayMetrics.widthPixels / displayMetrics.xdpi
            val screenHeightInch = displayMetrics.heightPixels / displayMetrics.ydpi
            val paperWidthInch = mediaSize.widthMils / 1000.0f
            val paperHeightInch = mediaSize.heightMils / 1000.0f
            // Pixels per screen inch are kept across the paper width. Example: a page 8268 mils
            // wide is 8.268 in, so the ratio is 8.268 / 2.7 ≈ 3.06 and the target width is 1080 ×
            // 3.06 ≈ 3307 px. The height follows the paper's aspect ratio.
            val scaleRatio = paperWidthInch / screenWidthInch
            val targetWidth = (displayMetrics.widthPixels * scaleRatio).toInt()
            val targetHeight = (targetWidth * paperHeightInch / paperWidthInch).toInt()
            LogHelper.logWarning(
                "LPPdfUtil",
                "getPhysicalAlignedPixelSize - \u624b\u673a\u5c4f\u5e55\u7269\u7406\u5c3a\u5bf8: " + screenWidthInch + "\" x " + screenHeightInch + "\""
            )
            LogHelper.logWarning(
                "LPPdfUtil",
                "getPhysicalAlignedPixelSize - \u7eb8\u5f20\u7269\u7406\u5c3a\u5bf8: " + paperWidthInch + "\" x " + paperHeightInch + "\""
            )
            LogHelper.logWarning("LPPdfUtil", "getPhysicalAlignedPixelSize - \u7f29\u653e\u6bd4\u4f8b: " + scaleRatio)
            LogHelper.logWarning(
                "LPPdfUtil",
                "getPhysicalAlignedPixelSize - \u76ee\u6807\u50cf\u7d20\u5c3a\u5bf8: " + targetWidth + " x " + targetHeight
            )
            val alignedSize = Pair(targetWidth, targetHeight)
            val scaledSize = Pair(
                (alignedSize.first.toFloat() / legacyPhysicalScale).toInt(),
                (alignedSize.second.toFloat() / legacyPhysicalScale).toInt()
            )
            // coerceAtLeast(1) keeps the division below from using a zero width.
            val scaledWidth = scaledSize.first.coerceAtLeast(1)
            // widthMils is an Int, so the point width is integer-divided. 8268 × 72 / 1000 gives
            // 595, and 595 / 3307 ≈ 0.18 points per pixel.
            val pointsPerPixel = (mediaSize.widthMils * 72 / 1000).toFloat() / scaledWidth
            // Existing users get density × points-per-pixel / 0.75, for example 2.75 × 0.18 / 0.75
            // ≈ 0.66. New installs get 1. require throws IllegalArgumentException if density or
            // points-per-pixel is not a positive finite number.
            val contentScale = if (!isNewInstall) {
                val density = context.resources.displayMetrics.density
                require(
                    !density.isInfinite() && !density.isNaN() && density > 0f &&
                            !pointsPerPixel.isInfinite() && !pointsPerPixel.isNaN() && pointsPerPixel > 0f
                )
                density * pointsPerPixel / 0.75f
            } else {
                1.0f
            }
            PrefsStore.getInstance().putFloat2("PDF_CONTENT_SCALE_V2", contentScale)
            PrefsStore.getInstance().putString2("PDF_PAGE_SIZE", normalizedSize)
            PrefsStore.getInstance().putInt2(2, "PDF_LAYOUT_VERSION")
        }

        // A missing value or a null read becomes "A4".
        val savedPdfPageSize = PrefsStore.getInstance().getStringOr("PDF_PAGE_SIZE", "A4") ?: "A4"
        // The page size is checked again against pdfPageSizeOptions on every launch. An
        // unsupported value becomes "A4" and is written back only when it changed.
        BackupSettings.pdfPageSize =
            if (BackupSettings.pdfPageSizeOptions.contains(savedPdfPageSize)) savedPdfPageSize else "A4"
        if (savedPdfPageSize != BackupSettings.pdfPageSize) {
            PrefsStore.getInstance().putString2("PDF_PAGE_SIZE", BackupSettings.pdfPageSize)
        }
        // Same rule as the legacy scale: only a positive finite stored scale is used, and anything
        // else becomes 1.
        BackupSettings.pdfContentScale = PrefsStore.getInstance().getFloat(
            "PDF_CONTENT_SCALE_V2",
            1.0f
        ).takeIf { !it.isInfinite() && !it.isNaN() && it > 0f } ?: 1.0f



        //@导出时，单个文件选项，是否导出单个文件，默认是
        BackupSettings.individualExportFile =
            PrefsStore.getInstance().getBoolean("INDIVIDUAL_EXPORT_FILE", true)
        BackupSettings.individualExportDateFolder =
            PrefsStore.getInstance().getBoolean("INDIVIDUAL_EXPORT_DATE_FOLDER", false)
        BackupSettings.exportWithAttachment =
            PrefsStore.getInstance().getBoolean("EXPORT_WITH_ATTACHMENT", false)
        BackupSettings.autoBackupEnabled =
            PrefsStore.getInstance().getBoolean("AUTO_BACKUP_PROGRESS_TIPS", true)



        CommonUtils.onError = SwitchCallback(8)


        //申请权限前是否先显示提示
        SettingsAppUtils.rationaleEnabled = ErrorReporter.getInstance().hasTipsBeforeReqPermssion()

        // With a pending third-party import, the cloud drive and mood loader start is left for
        // later. appInitialized then stays false, and that also skips preInit below.
        if (!ThirdPartyImporter.hasPendingImport(this)) initCloudDrive()

        // 交给后台线程处理第三方导入会话目录中的文件
        val parent = File(this.noBackupFilesDir, "third_party_import_sessions")
        // listFiles returns null when the folder is missing or unreadable, so the runnable gets an
        // empty list.
        val children = parent.listFiles()?.toList() ?: emptyList()
        val taskRunnable = SingleTargetRunnable(10, children)
        // Makes sure the shared handler exists before posting, even if it was cleared after the
        // check near the top of onCreate.
        if (ColorResolver.taskHandler == null) {
            val thread = HandlerThread("taskThread")
            thread.start()
            ColorResolver.taskHandler = Handler(thread.looper)
        }
        ColorResolver.taskHandler?.post(taskRunnable)

        ErrorReporter.getInstance()
            .onApplicationCreate(this)
        // The WeChat SDK registration that the WeChat login reads (WechatApiHolder).
        app.china.AppStartupRunnable(this, 0).run()

        // Android 14 (API 34) 兼容性处理：放宽 ZIP 路径验证回调，允许以 / 开头的条目，仍拒绝含 .. 的条目
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                // Any path segment equal to "..", split on either slash, throws ZipException.
                // Example: "/data/a.txt" passes, "a/../b" is rejected.
                ZipPathValidator.setCallback(object : ZipPathValidator.Callback {
                    override fun onZipEntryAccess(path: String) {
                        if (path.split('/', '\\').any { it == ".." }) {
                            throw ZipException("Invalid zip entry name: $path")
                        }
                    }
                })
            }
        } catch (e: LinkageError) {
            PreferenceFactory.w(
                Thread.currentThread().name,
                ":",
                "Skip clearZipCheck: SDK=" + Build.VERSION.SDK_INT + ", " + e,
                "LockTimeApp"
            )
        } catch (e: Exception) {
            PreferenceFactory.w(
                Thread.currentThread().name,
                ":",
                "Failed clearZipCheck: SDK=" + Build.VERSION.SDK_INT + ", " + e,
                "LockTimeApp"
            )
        }

        val hadAgreed = ErrorReporter.getInstance().hadAgreedPrivacy()
        LogHelper.logWarning("LockTimeApp", "Application.onCreate hadAgreedPrivacy=$hadAgreed")
        // preInit runs only when privacy is agreed and initCloudDrive has already finished in this
        // process.
        if (hadAgreed) {
            if (shouldShowLock()) {
                LogHelper.logWarning("LockTimeApp", "Application.onCreate -> \u8c03\u7528 MyStarter.preInit()")
                AppContextProvider.preInit()
            }
        }

        // Closes the trace section begun at the top of onCreate.
        TraceLog.endSection("LockTimeApplication onCreate")
    }

    /**
     * Android calls onTerminate only in emulated processes, not on production devices, so this
     * cleanup is not reached there.
     */
    override fun onTerminate() {
        super.onTerminate()
        ErrorReporter.getInstance().onApplicationonTerminate(this)
        lifecycleHolder.callback?.let { cb -> unregisterActivityLifecycleCallbacks(cb) }
    }

    companion object {

        /**
         * Volatile, so a value written by initCloudDrive on one thread is seen by shouldShowLock
         * on another.
         */
        @Volatile
        @JvmField
        var appInitialized = false

        /**
         * The first getDatabase call runs the SingletonFactory initializer, and later calls reuse
         * its value. lazy's default mode synchronizes that first call.
         */
        @JvmField
        val databaseLazy = lazy(SingletonFactory(17))

        @JvmField
        var instance: LockTimeApplication? = null

        @JvmStatic
        fun getInstance(): LockTimeApplication? = instance

        @JvmStatic
        @get:JvmName("getAppContextValue")
        val appContext: Context?
            get() = instance

        @JvmStatic
        val context: Context?
            get() = instance

        @JvmStatic
        fun getAppContext(): Context? = instance

        /**
         * Casts the lazily built value to AppDatabase, and throws ClassCastException if it is
         * another type.
         */
        @JvmStatic
        fun getDatabase(): AppDatabase = databaseLazy.value as AppDatabase

        /**
         * True once the start-up work (initCloudDrive) has run. Until then HomeActivity hands over
         * to LaunchActivity, which runs that work first.
         */
        @JvmStatic
        fun shouldShowLock(): Boolean = appInitialized

        /** The app lock's master switch (OPEN_LOCK); false until prefs are open. */
        @JvmStatic
        val lockEnabled: Boolean
            get() = PrefsStore.prefs?.getBoolean("OPEN_LOCK", false) ?: false
    }
}
