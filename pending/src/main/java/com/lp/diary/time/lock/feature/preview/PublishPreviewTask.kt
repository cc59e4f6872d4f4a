/*
 * Opens a file as a live asset and builds an exporter and a PublicationStore backed by the
 * activity's cache and files directories. It asks the store which export targets fit the asset,
 * then shows a bottom sheet on the main thread with one button per target. Each button passes its
 * target, the shared store and the asset to startExportCheckJob. The activity's isLiveLoading flag
 * is cleared on both the normal and the failure path, and any exception leads to a long failure
 * toast instead of the sheet.
 */
package com.lp.diary.time.lock.feature.preview

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PublishPreviewTask(
    private val file: File,
    private val activity: com.lp.diary.time.lock.feature.preview.MediaPreviewActivity,
) {
    suspend fun run() {
        try {
            // Opening the asset, creating the exporter and store, and querying targets all run in
            // the calling coroutine's context before any switch to the main thread.
            val asset = bundle.openAsset(file)
            // The exporter gets a scratch directory under the cache dir, while the store keeps its
            // output under the files dir in live-publications.
            val exporter = app.util6.MiscUtils.createLivePhotoExporter(
                activity,
                File(activity.cacheDir, "live-preview-work"),
            )
            val store = app.bundle.PublicationStore(
                exporter,
                File(activity.filesDir, "live-publications"),
            )
            // This list drives both the buttons, in its order, and the choice of hint text at the
            // bottom of the sheet.
            val targets = store.availableTargets(asset)
            withContext(Dispatchers.Main) {
                // The flag is cleared before the lifecycle check, so loading ends even when the
                // activity is finishing and no sheet is built.
                activity.isLiveLoading = false
                if (!activity.isFinishing && !activity.isDestroyed) {
                    // Only the presence of LIVE_DEVICE matters here; it selects the device hint
                    // instead of the export-only hint.
                    val bundleTargetAvailable = dev.livemedia.kit.ExportTarget.LIVE_DEVICE in targets
                    // Each entry pairs a localized label with a click lambda; an empty target list
                    // gives a sheet with only the title and the hint.
                    val entries = targets.map { target ->
                        val labelRes = when (target) {
                            dev.livemedia.kit.ExportTarget.LIVE_DEVICE ->
                                com.lp.diary.time.lock.R.string.export_target_bundle_live_photo
                            dev.livemedia.kit.ExportTarget.LIVE_GOOGLE ->
                                com.lp.diary.time.lock.R.string.export_target_google_motion_photo
                            dev.livemedia.kit.ExportTarget.STILL_IMAGE ->
                                com.lp.diary.time.lock.R.string.export_target_static_image
                            dev.livemedia.kit.ExportTarget.VIDEO ->
                                com.lp.diary.time.lock.R.string.export_target_video
                        }
                        // The lambda captures the store and asset built above, so every button
                        // publishes from the same store instance with its own target.
                        activity.getString(labelRes) to {
                            com.lp.diary.time.lock.feature.preview.startExportCheckJob(
                                activity = activity,
                                store = store,
                                asset = asset,
                                exportTarget = target,
                            )
                        }
                    }
                    val title = activity.getString(com.lp.diary.time.lock.R.string.publish_dialog_title)
                    // The transition manager's current theme is used when it is a ThemeColors;
                    // otherwise the ThemeManager's current theme is the fallback.
                    val theme = app.theme.transition.ThemeTransitionManager
                        .instance.currentTheme as? app.theme.ThemeColors
                        ?: app.theme.ThemeManager.getCurrentTheme()
                    val dialog = com.google.android.material.bottomsheet.BottomSheetDialog(activity)
                    val container = android.widget.LinearLayout(activity).apply {
                        orientation = android.widget.LinearLayout.VERTICAL
                        // Padding is 24dp left and right, 20dp top and 28dp bottom.
                        setPadding(
                            app.media.preview.DpUtil.dpToPx(activity, 24),
                            app.media.preview.DpUtil.dpToPx(activity, 20),
                            app.media.preview.DpUtil.dpToPx(activity, 24),
                            app.media.preview.DpUtil.dpToPx(activity, 28),
                        )
                        background = android.graphics.drawable.GradientDrawable().apply {
                            setColor(theme.getListColor(8))
                            val radius = app.media.preview.DpUtil.dpToPx(activity, 24).toFloat()
                            // GradientDrawable takes x/y radius pairs for top-left, top-right,
                            // bottom-right and bottom-left, so only the two top corners are
                            // rounded by 24dp.
                            cornerRadii = floatArrayOf(
                                radius,
                                radius,
                                radius,
                                radius,
                                0f,
                                0f,
                                0f,
                                0f,
                            )
                        }
                    }
                    // The title is added first, so it sits above every target button.
                    container.addView(android.widget.TextView(activity).apply {
                        text = title
                        setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 20f)
                        setTextColor(theme.getSubtitleColor())
                        setPadding(
                            0,
                            0,
                            0,
                            app.media.preview.DpUtil.dpToPx(activity, 16),
                        )
                    })
                    dialog.setContentView(container)
                    dialog.setOnShowListener(
                        app.media.preview.DialogShowListener(
                            0,
                            container,
                        )
                    )

                    // The theme is looked up again for the buttons and the hint below
                    val sheetTheme = app.theme.transition.ThemeTransitionManager
                        .instance.currentTheme as? app.theme.ThemeColors
                        ?: app.theme.ThemeManager.getCurrentTheme()
                    // Button backgrounds use the dark or light button colour, depending on the
                    // sheet theme's dark mode.
                    val buttonColor = activity.getColor(
                        if (sheetTheme.isDarkMode) {
                            com.lp.diary.time.lock.R.color.dark_button_background
                        } else {
                            com.lp.diary.time.lock.R.color.light_button_background
                        }
                    )
                    // Each button fills the width and gets an 8dp bottom margin, so the buttons
                    // stack with even gaps.
                    entries.forEach { (label, onClick) ->
                        container.addView(
                            com.google.android.material.button.MaterialButton(activity).apply {
                                text = label
                                setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f)
                                isAllCaps = false
                                // Unlimited lines and no ellipsis let a long label wrap rather
                                // than being cut off.
                                maxLines = Int.MAX_VALUE
                                ellipsize = null
                                addOnLayoutChangeListener(
                                    app.notebook.ui.LayoutChangeListener2(
                                        this,
                                        label,
                                        1,
                                    )
                                )
                                gravity = android.view.Gravity.START or android.view.Gravity.CENTER_VERTICAL
                                setTextColor(sheetTheme.getSubtitleColor())
                                backgroundTintList =
                                    android.content.res.ColorStateList.valueOf(buttonColor)
                                cornerRadius =
                                    app.media.preview.DpUtil.dpToPx(activity, 14)
                                elevation = 0f
                                // Zero insets remove MaterialButton's built-in vertical inset, so
                                // the background fills the whole 56dp minimum height.
                                insetTop = 0
                                insetBottom = 0
                                minHeight =
                                    app.media.preview.DpUtil.dpToPx(activity, 56)
                                setPadding(
                                    app.media.preview.DpUtil.dpToPx(activity, 16),
                                    app.media.preview.DpUtil.dpToPx(activity, 14),
                                    app.media.preview.DpUtil.dpToPx(activity, 16),
                                    app.media.preview.DpUtil.dpToPx(activity, 14),
                                )
                                setOnClickListener(
                                    app.ui.click.ClickDispatcher(dialog, 7, onClick)
                                )
                            },
                            android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                            ).apply {
                                bottomMargin =
                                    app.media.preview.DpUtil.dpToPx(activity, 8)
                            },
                        )
                    }
                    // The hint is added after the buttons, so it always closes the sheet.
                    container.addView(android.widget.TextView(activity).apply {
                        text = activity.getString(
                            if (bundleTargetAvailable) {
                                com.lp.diary.time.lock.R.string.publish_hint_device
                            } else {
                                com.lp.diary.time.lock.R.string.publish_hint_export_only
                            }
                        )
                        setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 12f)
                        // In dark mode the hint uses white60, in light mode black60.
                        setTextColor(
                            activity.getColor(
                                if (sheetTheme.isDarkMode) {
                                    com.lp.diary.time.lock.R.color.white60
                                } else {
                                    com.lp.diary.time.lock.R.color.black60
                                }
                            )
                        )
                        setPadding(
                            app.media.preview.DpUtil.dpToPx(activity, 8),
                            app.media.preview.DpUtil.dpToPx(activity, 12),
                            app.media.preview.DpUtil.dpToPx(activity, 8),
                            0,
                        )
                    })

                    androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(
                        container,
                        app.util.TaskHandler(container, 7, activity),
                    )
                    // The show listener receives the container, the dialog and the sheet theme,
                    // which are ready by the time show() runs.
                    dialog.setOnShowListener(
                        app.media.preview.SheetShowListener(
                            container,
                            dialog,
                            sheetTheme,
                        )
                    )
                    // The sheet is shown only after all views and listeners are in place.
                    dialog.show()
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown inside the main-thread block above also end here, so a failure
            // while building the sheet shows the same toast.
            withContext(Dispatchers.Main) {
                activity.isLiveLoading = false
                android.widget.Toast.makeText(
                    activity,
                    com.lp.diary.time.lock.R.string.export_live_failed,
                    android.widget.Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
