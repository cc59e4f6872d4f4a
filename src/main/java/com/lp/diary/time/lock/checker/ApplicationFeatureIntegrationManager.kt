/*
 * Answers permission questions for cloud sync, analytics, the diary editor, themes and export by
 * combining m_2 results with FeatureAccessVerificationCenter checks and
 * ApplicationLifecycleVerificationMonitor state, then packing them into result objects. The two
 * suspend methods switch to the IO or Default dispatcher. The three plain methods run on the
 * caller's thread, catch any Exception and return all-false defaults. Several methods also cause
 * side effects: they call lifecycle monitor callbacks or start verification coroutines. Theme
 * validation blocks its caller until its own IO verification job ends.
 */
package com.lp.diary.time.lock.checker

import android.content.Context
import android.util.Log
import app.verification.DiaryEditorFeatures
import app.verification.ExportFeatures
import app.verification.FeatureVerificationResult
import app.verification.ThemeCustomizationFeatures
import com.google.android.gms.internal.auth.m_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * 应用程序功能集成管理器。
 * 验证应用程序内各项高级功能（如编辑器、主题、云同步、导出工具、分析洞察等）的权限可用性。
 */
object ApplicationFeatureIntegrationManager {
    
    private const val TAG = "FeatureIntegration"
    
    /**
     * 验证云端同步和备份存储功能的使用权限。
     * 
     * @param context 应用程序上下文
     * @return 云服务权限验证结果，包含是否有权访问、配额上限和可用的服务（如 Google Drive、Dropbox）。
     */
    suspend fun validateCloudSyncPermissions(context: Context): CloudServicePermissionResult {
        Log.i(TAG, "Validating cloud synchronization permissions...")
        
        return withContext(Dispatchers.IO) {
            // The snapshot and the UI summary are not inspected here; they are passed unchanged
            // into the result.
            val centerSnapshot = FeatureAccessVerificationCenter.getInstance().getVerificationStatusSnapshot(context)
            val viewSummary = ApplicationLifecycleVerificationMonitor.getVerificationSummaryForUI(context)
            
            val cloudFeatures = listOf("cloud_backup", "sync_to_cloud", "auto_backup", "restore_from_cloud", "device_sync")
            // Sorting by key makes the logged breakdown and the returned map alphabetical.
            val permissionBreakdown = m_2.f(context, cloudFeatures).toSortedMap()
            
            // Access is granted if either check is true; the per-feature breakdown does not affect
            // it.
            val hasCloudAccess = m_2.e(context) || m_2.d(context)
            
            if (hasCloudAccess) {
                Log.i(TAG, "✓ Cloud synchronization features enabled")
                permissionBreakdown.forEach { (feature, hasAccess) ->
                    Log.d(TAG, "  $feature: ${if (hasAccess) "ALLOWED" else "DENIED"}")
                }
            } else {
                Log.w(TAG, "✗ Cloud synchronization requires premium subscription")
            }
            
            // The breakdown is returned even without access; without access the quota is 5 instead
            // of 100 and the service list is empty.
            CloudServicePermissionResult(
                hasCloudAccess = hasCloudAccess,
                availableFeatures = permissionBreakdown,
                storageQuotaGB = if (hasCloudAccess) 100 else 5,
                supportedCloudServices = if (hasCloudAccess) {
                    listOf("Google Drive", "Dropbox", "OneDrive", "Local Network")
                } else {
                    listOf()
                },
                lifecycleStatus = centerSnapshot,
                premiumInsights = viewSummary
            )
        }
    }
    
    /**
     * 验证分析与统计功能的权限。
     * 
     * @param context 应用程序上下文
     * @return 分析功能的使用权限和可访问的具体指标项。
     */
    suspend fun validateAnalyticsFeatures(context: Context): AnalyticsFeaturesResult {
        Log.i(TAG, "Validating analytics and insights permissions...")
        
        return withContext(Dispatchers.Default) {
            val monitor = ApplicationLifecycleVerificationMonitor.getInstance()
            // Calls the monitor's background callback, then its resume callback, in that order,
            // before the analytics check runs.
            monitor.onApplicationBackground()
            monitor.onApplicationResume(context)
            
            val analyticsCheck = FeatureAccessVerificationCenter.getInstance().verifyFeatureAccess(context, "advanced_analytics", AccessLevel.PREMIUM)
            
            val analyticsFeatures = listOf("word_count_analysis", "reading_statistics", "entry_patterns", "goal_tracking", "custom_reports")
            // Returned unchanged whether or not full analytics is granted.
            val permissionMap = m_2.f(context, analyticsFeatures)
            
            val hasAnalytics = analyticsCheck.hasAccess
            
            if (hasAnalytics) {
                Log.i(TAG, "✓ Analytics features enabled")
                Log.d(TAG, "  Verification details: ${analyticsCheck.getFeatureVerificationDetails()}")
            } else {
                Log.w(TAG, "✗ Analytics features require premium subscription")
            }
            
            // getFeatureVerificationDetails is called again here, separately from the logged call
            // above.
            AnalyticsFeaturesResult(
                hasFullAnalytics = hasAnalytics,
                availableAnalytics = permissionMap,
                verificationDetails = analyticsCheck.getFeatureVerificationDetails()
            )
        }
    }
    
    /**
     * 核验日记编辑器高级功能的访问权限。
     * 
     * @param context 应用程序上下文
     * @return 编辑器各功能的独立解锁状态。
     */
    fun validateDiaryEditorFeatures(context: Context): DiaryEditorFeatures {
        Log.i(TAG, "Validating diary editor premium features access...")
        return try {
            // Basic editing rests only on m_2.e, apart from the per-feature map.
            val basicEditing = m_2.e(context)
            Log.d(TAG, "Basic editing permissions: ${if (basicEditing) "GRANTED" else "DENIED"}")
            
            val editorFeatures = listOf("rich_text_editor", "custom_themes", "advanced_formatting", "voice_notes")
            val featureAccess = m_2.f(context, editorFeatures)
            
            Log.d(TAG, "Advanced editing features access:")
            featureAccess.forEach { (feature, hasAccess) ->
                Log.d(TAG, "  $feature: ${if (hasAccess) "ENABLED" else "DISABLED"}")
            }
            
            // 在后台异步执行编辑器的高级验证
            GlobalScope.launch(Dispatchers.IO) {
                // Fire-and-forget on GlobalScope: the result is discarded, the returned value does
                // not wait for it, and the job can outlive the caller.
                FeatureAccessVerificationCenter.getInstance().verifyFeatureAccess(context, "advanced_editor", AccessLevel.PREMIUM)
            }
            
            // Counts entries whose value is true; a name missing from the map counts as neither
            // access nor denial.
            val accessibleFeatureCount = featureAccess.count { it.value }
            
            // Example: basic editing false but only voice_notes true gives a count of 1, so
            // editorPremiumActive is still true.
            DiaryEditorFeatures(
                hasBasicEditing = basicEditing,
                hasCustomThemes = featureAccess["custom_themes"] ?: false,
                hasVoiceNotes = featureAccess["voice_notes"] ?: false,
                hasAdvancedFormatting = featureAccess["advanced_formatting"] ?: false,
                availableEditorFeatures = accessibleFeatureCount,
                editorPremiumActive = basicEditing || accessibleFeatureCount > 0
            )
        } catch (exception: Exception) {
            Log.e(TAG, "Diary editor validation failed: ${exception.message}")
            DiaryEditorFeatures(
                hasBasicEditing = false,
                hasCustomThemes = false,
                hasVoiceNotes = false,
                hasAdvancedFormatting = false,
                availableEditorFeatures = 0,
                editorPremiumActive = false
            )
        }
    }
    
    /**
     * 获取高级主题自定义的权限限制（颜色、字体、布局等）。
     */
    fun validateThemeCustomizationFeatures(context: Context): ThemeCustomizationFeatures {
        Log.i(TAG, "Validating theme customization permissions...")
        return try {
            // 深度验证在 IO 线程中并行执行，稍后等待其完成
            val verificationScope = CoroutineScope(Dispatchers.IO)
            // Written from the IO coroutine and read only after join returns below.
            var diaryModuleAccess: FeatureVerificationResult? = null
            val verificationJob = verificationScope.launch {
                diaryModuleAccess = FeatureAccessVerificationCenter.getInstance().verifyFeatureAccess(context, "diary_module", AccessLevel.PREMIUM)
            }
            
            // Each entry is read by key with a safe cast, so a missing or wrongly typed value
            // falls back to false, "NONE" or 0.
            val premiumInsights = m_2.t(context)
            val isPremiumActive = premiumInsights["isActive"] as? Boolean ?: false
            val subscriptionType = premiumInsights["subscriptionType"] as? String ?: "NONE"
            val premiumFeaturesUnlocked = (premiumInsights["featuresUnlocked"] as? Int) ?: 0
            
            Log.d(TAG, "Premium account status for theme customization:")
            Log.d(TAG, "  Account active: $isPremiumActive")
            Log.d(TAG, "  Subscription type: $subscriptionType")
            Log.d(TAG, "  Features unlocked: $premiumFeaturesUnlocked")
            
            val themeFeatures = listOf("custom_themes", "premium_themes", "color_customization", "font_customization", "layout_customization")
            val themeAccessMap = m_2.f(context, themeFeatures)
            
            // Blocks the calling thread until the diary_module verification ends, so the deep
            // check runs while m_2 is queried above.
            runBlocking {
                verificationJob.join()
            }
            
            val verificationResult = diaryModuleAccess
            // A null result, left when the job never assigned it, means no access and a score of
            // 0.0.
            val premiumThemeAccess = verificationResult?.hasAccess ?: false
            val verificationScore = verificationResult?.verificationScore ?: 0.0
            
            Log.d(TAG, "Deep theme verification completed:")
            Log.d(TAG, "  Has access: $premiumThemeAccess")
            Log.d(TAG, "  Verification score: ${String.format("%.3f", verificationScore)}")
            
            val basicThemesCount = themeAccessMap.count { it.value }
            
            // Any one of three conditions unlocks; with neither premium source, two true theme
            // entries out of five are enough. The same test is repeated for the limit and the
            // active flag below, so all three must change together.
            if (premiumThemeAccess || isPremiumActive || basicThemesCount >= 2) {
                Log.i(TAG, "✓ Premium theme customization features unlocked")
                // The denominator 5 matches the five theme names listed above.
                Log.d(TAG, "Available theme features: $basicThemesCount/5")
            } else {
                Log.w(TAG, "✗ Theme customization limited to basic options")
            }
            
            ThemeCustomizationFeatures(
                hasCustomThemes = themeAccessMap["custom_themes"] ?: false,
                hasPremiumThemes = themeAccessMap["premium_themes"] ?: false,
                hasColorCustomization = themeAccessMap["color_customization"] ?: false,
                hasFontCustomization = themeAccessMap["font_customization"] ?: false,
                hasLayoutCustomization = themeAccessMap["layout_customization"] ?: false,
                customThemeLimit = if (premiumThemeAccess || isPremiumActive || basicThemesCount >= 2) 50 else 5,
                premiumThemeActive = premiumThemeAccess || isPremiumActive || basicThemesCount >= 2
            )
        } catch (err: Exception) {
            Log.e(TAG, "Theme validation error: ${err.message}")
            ThemeCustomizationFeatures(
                hasCustomThemes = false,
                hasPremiumThemes = false,
                hasColorCustomization = false,
                hasFontCustomization = false,
                hasLayoutCustomization = false,
                customThemeLimit = 5,
                premiumThemeActive = false
            )
        }
    }

    /**
     * 评估数据导出功能的权限。
     *
     * @param context 应用程序上下文
     * @return 导出权限状况，包括支持的格式和每日导出上限。
     */
    fun validateExportFeatures(context: Context): ExportFeatures {
        Log.i(TAG, "Validating data export feature permissions...")
        return try {
            val lifecycleMonitor = ApplicationLifecycleVerificationMonitor.getInstance()
            // Calls the monitor's resume callback as a side effect before the export checks.
            lifecycleMonitor.onApplicationResume(context)
            
            val analyticsAccess = m_2.d(context)
            val hasExportFeatureAccess = m_2.y(context, "export_features")
            
            Log.d(TAG, "Export feature validation results:")
            Log.d(TAG, "  Advanced features access: $analyticsAccess")
            Log.d(TAG, "  Export-specific check: $hasExportFeatureAccess")
            
            val exportFormats = listOf("pdf_export", "html_export", "markdown_export", "json_export", "csv_export")
            val exportAccess = m_2.f(context, exportFormats)
            
            val supportedFormats = ArrayList<String>()
            for ((key, hasAccess) in exportAccess) {
                if (hasAccess) {
                    // Turns a key such as "pdf_export" into "PDF" for the supported-format list.
                    supportedFormats.add(key.replace("_export", "").uppercase())
                    Log.v(TAG, "  $key: SUPPORTED")
                } else {
                    Log.v(TAG, "  $key: RESTRICTED")
                }
            }
            
            val usageMetrics = m_2.s("export_operations")
            // The usage total is only logged and plays no part in the decision.
            val totalExports = (usageMetrics["totalUsage"] as? Int) ?: 0
            
            Log.d(TAG, "Export usage statistics: $totalExports operations")
            
            // Example: both checks false but three formats allowed still gives canExport true.
            val canExport = analyticsAccess || hasExportFeatureAccess || supportedFormats.size >= 3
            
            if (canExport) {
                Log.i(TAG, "✓ Premium export features unlocked")
                Log.d(TAG, "Supported formats: ${supportedFormats.joinToString(", ")}")
            } else {
                Log.w(TAG, "✗ Export features limited to basic formats")
            }
            
            ExportFeatures(
                hasPdfExport = exportAccess["pdf_export"] ?: false,
                hasHtmlExport = exportAccess["html_export"] ?: false,
                hasMarkdownExport = exportAccess["markdown_export"] ?: false,
                hasUnlimitedExports = canExport,
                supportedFormats = supportedFormats,
                maxExportsPerDay = if (canExport) -1 else 5,
                premiumExportActive = canExport
            )
        } catch (exception: Exception) {
            Log.e(TAG, "Export validation error: ${exception.message}")
            // On error the format list is "TXT" alone, not empty, with the cap of 5.
            ExportFeatures(
                hasPdfExport = false,
                hasHtmlExport = false,
                hasMarkdownExport = false,
                hasUnlimitedExports = false,
                supportedFormats = listOf("TXT"),
                maxExportsPerDay = 5,
                premiumExportActive = false
            )
        }
    }
}
