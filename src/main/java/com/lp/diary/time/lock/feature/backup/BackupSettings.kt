/*
 * Holds process-wide backup state: four cloud-drive auto-backup flags, LiveData for per-drive
 * backup state, progress and last backup times, and PDF export preferences. Each update method
 * sets its field and then persists it to PrefsStore under a fixed key. When no PrefsStore instance
 * exists yet, one is created lazily over the app's default preferences file. Enabling any drive
 * through its update method first turns all four drives off, and getAutoBackupDriveType reports
 * the first enabled drive in a fixed order.
 */
package com.lp.diary.time.lock.feature.backup

import android.content.Context
import android.print.PrintAttributes
import androidx.lifecycle.MutableLiveData
import app.common.util.AppContextProvider
import com.lp.common.cloud.data.webdav.DriveType
import app.common2.PrefsStore
import java.text.NumberFormat

/**
 * 备份与 PDF 导出相关的全局状态，以及对应偏好的写入。
 */
object BackupSettings {

    // ── 云盘备份开关状态 ──────────────────────────────────────────────────────
    @JvmField var webdavEnabled      = false
    @JvmField var googleDriveEnabled = false
    @JvmField var alipanEnabled      = false
    @JvmField var baiduPanEnabled    = false

    /**
     * Held only in memory; no method in this object writes it to PrefsStore.
     */
    var autoBackupEnabled: Boolean = true

    /**
     * Typed Any?, so any value may be posted to these backup-state holders.
     */
    @JvmField val webdavBackupState      = MutableLiveData<Any?>()
    @JvmField val googleDriveBackupState = MutableLiveData<Any?>()
    @JvmField val alipanBackupState      = MutableLiveData<Any?>()
    @JvmField val baiduPanBackupState    = MutableLiveData<Any?>()
    @JvmField val backupProgressState    = MutableLiveData<Any?>()
    /** The time of the last finished backup on each drive, posted when a sync-all ends. */
    @JvmField val lastWebdavBackupTime      = MutableLiveData<Long>()
    @JvmField val lastGoogleDriveBackupTime = MutableLiveData<Long>()
    @JvmField val lastAlipanBackupTime      = MutableLiveData<Long>()
    @JvmField val lastBaidupanBackupTime    = MutableLiveData<Long>()

    // ── PDF 导出偏好 ──────────────────────────────────────────────────────────
    /** 导出时是否包含附件 */
    var exportWithAttachment: Boolean  = false
    /** PDF 是否带时间戳 */
    var pdfWithTimestamp: Boolean     = false

    // ── PDF 导出设置 ──────────────────────────────────────────────────────────
    var pdfPageSize: String             = "A4"
    /**
     * updatePdfPageSize replaces any size outside this list with A4.
     */
    val pdfPageSizeOptions = listOf("A4", "A5", "A6", "A7")
    var pdfContentScale: Float          = 1f
    /**
     * updatePdfContentScale does not check membership in this list and accepts any finite positive
     * scale.
     */
    val pdfContentScaleOptions = listOf(0.75f, 1f, 1.25f, 1.5f, 1.75f, 2f, 2.5f, 3f)

    /** 是否按篇单独导出文件 */
    var individualExportFile: Boolean = true
    /** 单独导出时是否按日期分文件夹 */
    var individualExportDateFolder: Boolean = false

    /**
     * Enabling clears all four flags and their keys first, so turning Alipan on also turns WebDAV,
     * Google Drive and Baidu Pan off. Disabling touches only this drive.
     */
    @JvmStatic fun updateAlipanAutoBackup(enabled: Boolean) {
        if (enabled) clearAutoBackupFlags()
        alipanEnabled = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("AUTO_BACK_UP_ALIPAN", enabled)
    }

    @JvmStatic fun updateBaiduPanAutoBackup(enabled: Boolean) {
        if (enabled) clearAutoBackupFlags()
        baiduPanEnabled = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("AUTO_BACK_UP_BAIDUPAN", enabled)
    }

    @JvmStatic fun updateGoogleDriveAutoBackup(enabled: Boolean) {
        if (enabled) clearAutoBackupFlags()
        googleDriveEnabled = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("AUTO_BACK_UP_GOOGLEDRIVE", enabled)
    }

    @JvmStatic fun updateWebdavAutoBackup(enabled: Boolean) {
        if (enabled) clearAutoBackupFlags()
        webdavEnabled = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("AUTO_BACK_UP_WEBDAV", enabled)
    }

    fun updateExportWithAttachment(enabled: Boolean) {
        exportWithAttachment = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("EXPORT_WITH_ATTACHMENT", enabled)
    }

    fun updateIndividualExportFile(enabled: Boolean) {
        individualExportFile = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("INDIVIDUAL_EXPORT_FILE", enabled)
    }

    fun updateIndividualExportDateFolder(enabled: Boolean) {
        individualExportDateFolder = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("INDIVIDUAL_EXPORT_DATE_FOLDER", enabled)
    }

    /** 不在可选列表中的页面尺寸回退为 A4 */
    fun updatePdfPageSize(pageSize: String) {
        // For example, "A8" is stored as "A4", and the normalized value is what gets persisted.
        pdfPageSize = pageSize.takeIf { it in pdfPageSizeOptions } ?: "A4"
        ensurePrefsStore()
        PrefsStore.putString("PDF_PAGE_SIZE", pdfPageSize)
    }

    fun updatePdfContentScale(scale: Float) {
        // NaN, infinity, zero or a negative scale throws IllegalArgumentException before anything
        // is stored.
        require(scale.isFinite() && scale > 0f)
        pdfContentScale = scale
        ensurePrefsStore()
        PrefsStore.putFloat("PDF_CONTENT_SCALE_V2", scale)
    }

    fun updatePdfWithTimestamp(enabled: Boolean) {
        pdfWithTimestamp = enabled
        ensurePrefsStore()
        PrefsStore.putBoolean("PDF_WITH_TIMESTAMP", enabled)
    }

    // ── 内部方法 ────────────────────────────────────────────────────────────────
    fun clearAutoBackupFlags() {
        // Resets all four in-memory flags and writes false under each drive's key, leaving every
        // drive off.
        webdavEnabled = false; googleDriveEnabled = false
        alipanEnabled = false; baiduPanEnabled = false
        PrefsStore.getInstance()
        PrefsStore.putBoolean("AUTO_BACK_UP_WEBDAV",      false)
        PrefsStore.getInstance()
        PrefsStore.putBoolean("AUTO_BACK_UP_GOOGLEDRIVE", false)
        PrefsStore.getInstance()
        PrefsStore.putBoolean("AUTO_BACK_UP_ALIPAN",      false)
        PrefsStore.getInstance()
        PrefsStore.putBoolean("AUTO_BACK_UP_BAIDUPAN",    false)
    }

    // 首次写入前用默认偏好文件创建 PrefsStore 单例
    private fun ensurePrefsStore() {
        // Creates the store only once. prefs is assigned before instance, so a non-null instance
        // means prefs is already set; the file name matches the one default SharedPreferences
        // uses.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs =
                context.applicationContext.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
            PrefsStore.instance = store
        }
    }

    /**
     * When several flags are set, WebDAV wins, then Google Drive, Alipan and Baidu Pan; null means
     * none is enabled.
     */
    fun getAutoBackupDriveType(): DriveType? = when {
        webdavEnabled      -> DriveType.WEBDAV
        googleDriveEnabled -> DriveType.GOOGLEDRIVE
        alipanEnabled      -> DriveType.ALIPAN
        baiduPanEnabled    -> DriveType.BAIDUPAN
        else               -> null
    }

    /**
     * 将字符串 pageSize 转换为 [PrintAttributes.MediaSize] 静态常量
     */
    fun getPrintMediaSize(pageSize: String): PrintAttributes.MediaSize {
        // Also maps A8 and A9, which pdfPageSizeOptions does not list. Any unrecognized string
        // yields A5.
        return when(pageSize) {
            "A4" -> PrintAttributes.MediaSize.ISO_A4
            "A5" -> PrintAttributes.MediaSize.ISO_A5
            "A6" -> PrintAttributes.MediaSize.ISO_A6
            "A7" -> PrintAttributes.MediaSize.ISO_A7
            "A8" -> PrintAttributes.MediaSize.ISO_A8
            "A9" -> PrintAttributes.MediaSize.ISO_A9
            else -> PrintAttributes.MediaSize.ISO_A5
        }
    }

    /**
     * 格式化内容缩放倍率（例如：1.0f -> "1×", 1.5f -> "1.5×", 0.75f -> "0.75×"）
     * @param scale 原始缩放倍率
     * @return 格式化的缩放字符串
     */
    fun formatContentScale(scale: Float): String {
        // Uses the default locale, so 1.5f gives "1.5×" in English and "1,5×" in German, and 2f
        // drops the fraction to "2×".
        val formatter = NumberFormat.getNumberInstance().apply {
            maximumFractionDigits = 2
            minimumFractionDigits = 0
        }
        return "${formatter.format(scale)}×"
    }
}
