/*
 * Shows a dialog anchored to the bottom of the screen for one media item of an import, and
 * suspends the caller until the continuation k is resumed; that value is returned. The Ref
 * arguments and the failure are read once before suspending, so later changes to them do not show
 * in the dialog. Inside the coroutine the code builds a header with a close button, a scrollable
 * body and up to three action buttons. The body holds a status banner, a guarantee row with an
 * optional position counter, and a thumbnail with an optional capture date. The close listener,
 * action buttons, back handler and window task all receive k. The ones built with selfRef share
 * that single holder, which starts empty here.
 */
package app.diary.sync

import com.lp.diary.time.lock.R
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.RippleDrawable
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.ComponentDialog
import app.bundle.PickerState
import app.callbacks.BackPressCallback
import app.media.preview.CloseConfirmClickListener
import app.media.preview.BackPressHandler
import app.media.preview.BackgroundTask
import app.media.preview.ConfirmDialogAction
import app.media.preview.PickMotionAction
import app.teltador.ChannelMediaSelection
import app.notebook.ui.ErrorCallback
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils
import com.bumptech.glide.Glide
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.live.LiveMotionRepairSheet
import com.luck.picture.lib.entity.LocalMedia
import androidx.core.view.ViewCompat
import java.text.DateFormat
import java.util.Date
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import layout.PreferenceFactory
import widgets.CacheStorageHelper

/**
 * idx indexes both the items from state.itemsFlow and selected, so it must be valid in both or the
 * list access throws. selCounter holds how many items are already handled and importable.size is
 * the total. hasPreparing selects the progress banner, and a non-null failure selects the error
 * banner.
 */
suspend fun ImportPrepStage.showMediaDialogCoroutine(
    activity: Activity,
    state: PickerState,
    idx: Int,
    selection: ChannelMediaSelection?,
    selected: List<LocalMedia>,
    selCounter: Ref.IntRef,
    importable: List<*>,
    hasPreparing: Ref.BooleanRef,
    failure: Ref.ObjectRef<LiveMotionRepairSheet.Failure?>,
): Any? {
    // Turns itemsFlow into a list on each call and takes the item at idx. The asset must be
    // non-null or the !! throws before any dialog is built.
    val item = state.itemsFlow.toList()[idx]
    val asset = item.asset!!
    val file = asset.stillFile
    // The capture time is looked up by the selected media's path. It is null when there is no
    // selection, no takenAtMillis map or no entry for that path, and then the date column is left
    // out.
    val taken = selection?.takenAtMillis?.get(selected[idx].path)
    val done = selCounter.element
    // pos is the one-based position of this item: with done = 2 items handled, pos = 3.
    val pos = done + 1
    val total = importable.size
    val showProgress = hasPreparing.element
    val err = failure.element

    // The caller stays suspended until k is resumed or cancelled. k is passed into the close
    // listener, action buttons, back handler and window task below.
    return suspendCancellableCoroutine { k ->
        if (!activity.isFinishing && !activity.isDestroyed) {
            // themed is the context used for the dialog, every view and every string below.
            val themed = AppDialogs.wrapWithFontScale(activity)
            val dialog = ComponentDialog(themed, R.style.Theme_Diary_BottomSheet)
            dialog.ownerActivity = activity
            // Outside taps do not cancel the dialog, so leaving it goes through the close button,
            // the action buttons or back handling.
            dialog.setCanceledOnTouchOutside(false)
            // selfRef starts empty and is the one holder shared by the close listener, the skip
            // confirmation, the back handler and BackgroundTask.
            val selfRef = Ref.ObjectRef<Any?>()
            val t = AppDialogs.getThemeColors()
            // Uses the theme held by ThemeTransitionManager when it is a ThemeColors, and
            // otherwise falls back to ThemeManager's current theme. The dark flag then picks the
            // ripple, fill and icon colors below.
            val dark =
                ((ThemeTransitionManager.getInstance().currentTheme as? ThemeColors)
                    ?: ThemeManager.getCurrentTheme()).isDarkMode()
            val hasMultiple = total > 1
            // skipCount counts the current item and every item after it: total = 5 and pos = 3
            // give 5 - 3 + 1 = 3. On the last item it is 1, so the skip button is hidden.
            val skipCount = total - pos + 1
            // countText is used twice: as the second line of the progress banner and as the
            // primary button label while progress is shown.
            val countText = themed.getString(R.string.live_motion_dialog_count, pos)

            // A vertical container for the header, the scrollable body and the action buttons,
            // stacked in the order they are added.
            val root =
                LinearLayout(themed).apply {
                    orientation = LinearLayout.VERTICAL
                    setPadding(
                        PreferenceFactory.dp(22),
                        PreferenceFactory.dp(12),
                        PreferenceFactory.dp(22),
                        AppUtils.dpToPx(14),
                    )
                }
            val headerRow =
                LinearLayout(themed).apply {
                    gravity = Gravity.CENTER_VERTICAL
                    isBaselineAligned = false
                }
            val titleView =
                CacheStorageHelper.createLabel(
                    themed,
                    themed.getText(R.string.import_motion_title),
                    18f,
                    t.text,
                    600,
                ).apply { ViewCompat.setAccessibilityHeading(this, true) }
            // Zero width with weight 1 lets the title take whatever width the 44dp close button
            // leaves.
            headerRow.addView(
                titleView,
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                    marginEnd = AppUtils.dpToPx(6)
                },
            )
            // A focusable frame carries the content description, and the icon inside is hidden
            // from accessibility so the button is announced once. Its click listener receives the
            // continuation, the dialog and selfRef.
            val closeBtn =
                FrameLayout(themed).apply {
                    contentDescription =
                        themed.getString(R.string.live_motion_dialog_close_content_description)
                    isFocusable = true
                    // The ripple is inset 8dp inside the 44dp frame, so the visible pressed shape
                    // is 44 - 2 × 8 = 28dp while the touch area stays 44dp.
                    background =
                        InsetDrawable(
                            RippleDrawable(
                                ColorStateList.valueOf(
                                    if (dark) 620756991 else 402653184
                                ),
                                CacheStorageHelper.roundedRect(
                                    if (dark) -13553877 else 304818987, 14
                                ),
                                null,
                            ),
                            PreferenceFactory.dp(8),
                        )
                    setOnClickListener(CloseConfirmClickListener(themed, k, dialog, selfRef, activity))
                }
            closeBtn.addView(
                ImageView(themed).apply {
                    setImageResource(R.drawable.ic_clear_24)
                    imageTintList = ColorStateList.valueOf(if (dark) -1711655 else -13948117)
                    importantForAccessibility =
                        android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
                },
                FrameLayout.LayoutParams(
                    PreferenceFactory.dp(20),
                    PreferenceFactory.dp(20),
                    Gravity.CENTER,
                ),
            )
            headerRow.addView(closeBtn, LinearLayout.LayoutParams(PreferenceFactory.dp(44), PreferenceFactory.dp(44)))
            root.addView(headerRow, LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))

            val content = LinearLayout(themed).apply { orientation = LinearLayout.VERTICAL }
            // The banner takes one of three forms, checked in order: error, then progress, then
            // the default body. An error therefore hides the progress state even when hasPreparing
            // is set.
            val banner =
                LinearLayout(themed).apply {
                    gravity = Gravity.TOP
                    background = CacheStorageHelper.roundedRect(
                        if (err != null) t.dangerFill else t.neutralFill, 12
                    )
                    setPadding(
                        AppUtils.dpToPx(12),
                        PreferenceFactory.dp(11),
                        PreferenceFactory.dp(12),
                        AppUtils.dpToPx(11),
                    )
                    // A polite live region lets screen readers announce banner text changes
                    // without interrupting current speech.
                    accessibilityLiveRegion = android.view.View.ACCESSIBILITY_LIVE_REGION_POLITE
                }
            val bannerTextCol = LinearLayout(themed).apply { orientation = LinearLayout.VERTICAL }
            if (err != null) {
                // Any non-null failure other than MISMATCH gets the offset message.
                bannerTextCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        themed.getText(
                            if (err == LiveMotionRepairSheet.Failure.MISMATCH)
                                R.string.import_motion_failure_mismatch
                            else R.string.import_motion_failure_offset
                        ),
                        13f,
                        t.dangerInk,
                        500,
                    )
                )
            } else if (showProgress) {
                banner.addView(
                    ImageView(themed).apply {
                        background = CacheStorageHelper.roundedRect(t.primaryFill, 9)
                        setImageResource(R.drawable.ic_auto_fix_high_24)
                        imageTintList = ColorStateList.valueOf(t.primaryInk)
                        setPadding(
                            AppUtils.dpToPx(2),
                            PreferenceFactory.dp(2),
                            PreferenceFactory.dp(2),
                            AppUtils.dpToPx(2),
                        )
                        importantForAccessibility =
                            android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    },
                    LinearLayout.LayoutParams(PreferenceFactory.dp(18), PreferenceFactory.dp(18)).apply {
                        marginEnd = AppUtils.dpToPx(8)
                    },
                )
                // The preparing title embeds done, the count of items already handled. Tabular
                // figures keep digit widths steady as the number changes.
                bannerTextCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        themed.getString(R.string.import_motion_preparing_title, done),
                        14f,
                        t.text,
                        600,
                    ).apply { fontFeatureSettings = "'tnum'" }
                )
                bannerTextCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        countText,
                        13f,
                        t.secondaryText,
                        400,
                    ),
                    LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = PreferenceFactory.dp(3)
                    },
                )
            } else {
                bannerTextCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        themed.getText(R.string.import_motion_popup_body),
                        13f,
                        t.secondaryText,
                        400,
                    )
                )
            }
            // The text column takes the width left after the optional 18dp icon and its 8dp
            // margin.
            banner.addView(bannerTextCol, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            content.addView(
                banner,
                LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = PreferenceFactory.dp(4)
                },
            )

            val guarantee = LinearLayout(themed).apply {
                gravity = Gravity.CENTER_VERTICAL
                isBaselineAligned = false
            }
            guarantee.addView(
                CacheStorageHelper.createLabel(
                    themed,
                    themed.getText(R.string.import_motion_guarantee_body),
                    12f,
                    t.secondaryText,
                    400,
                ),
                LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f),
            )
            // The pos-of-total counter appears only when there is more than one importable item.
            // Both labels have weight 1, so they split the row equally and the counter is
            // right-aligned in its half.
            if (hasMultiple) {
                guarantee.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        themed.getString(R.string.live_motion_dialog_count_n_vertical, pos, total),
                        12f,
                        t.text,
                        600,
                    ).apply {
                        gravity = Gravity.END
                        fontFeatureSettings = "'tnum'"
                    },
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginStart = AppUtils.dpToPx(8)
                    },
                )
            }
            content.addView(
                guarantee,
                LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = PreferenceFactory.dp(16)
                },
            )

            val media = LinearLayout(themed).apply {
                gravity = Gravity.CENTER_VERTICAL
                isBaselineAligned = false
            }
            val thumb = ImageView(themed).apply {
                background = CacheStorageHelper.roundedRect(t.neutralFill, 12)
                // clipToOutline clips the loaded image to the outline of the rounded background,
                // and CENTER_CROP fills the 110 by 130 dp box.
                clipToOutline = true
                scaleType = ImageView.ScaleType.CENTER_CROP
                importantForAccessibility =
                    android.view.View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
            media.addView(thumb, LinearLayout.LayoutParams(PreferenceFactory.dp(110), PreferenceFactory.dp(130)))
            // Loads the asset's still file into the thumbnail. Passing the view to Glide.with ties
            // the request's lifetime to that view.
            Glide.with(thumb).load(file).c().into(thumb)
            if (taken != null) {
                val creationDate = Date(taken)
                // The date and the time are formatted separately with the first configured locale:
                // a medium date above a short time.
                val locale = themed.resources.configuration.locales[0]
                val metaCol = LinearLayout(themed).apply { orientation = LinearLayout.VERTICAL }
                metaCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(creationDate),
                        13f,
                        t.text,
                        500,
                    ).apply { fontFeatureSettings = "'tnum'" }
                )
                metaCol.addView(
                    CacheStorageHelper.createLabel(
                        themed,
                        DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(creationDate),
                        12f,
                        t.secondaryText,
                        400,
                    ).apply { fontFeatureSettings = "'tnum'" },
                    LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        topMargin = PreferenceFactory.dp(3)
                    },
                )
                media.addView(
                    metaCol,
                    LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f).apply {
                        marginStart = AppUtils.dpToPx(12)
                    },
                )
            }
            content.addView(
                media,
                LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    topMargin = PreferenceFactory.dp(10)
                },
            )
            // Only the body scrolls. The header above it and the buttons added after it stay
            // directly in root.
            val scroll = ScrollView(themed).apply {
                addView(content, FrameLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT))
            }
            // Weight 1 lets the scroll area take the height left over by the header and the
            // buttons, so a tall body scrolls instead of pushing the buttons away.
            root.addView(scroll, LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // The label follows the same order as the banner, so an error wins over progress. With
            // an error and several items the label includes pos. With progress the label repeats
            // countText.
            val primaryText = when {
                err != null && hasMultiple -> themed.getString(R.string.live_motion_dialog_use_original_n, pos)
                err != null -> themed.getString(R.string.live_motion_dialog_use_original)
                showProgress -> countText
                else -> themed.getString(R.string.live_motion_dialog_use_original)
            }

            // The primary button and the choose-another-photo button use the same PickMotionAction
            // type and differ only in its third argument, 0 or 1.
            CacheStorageHelper.addActionButton(
                root, themed, k,
                primaryText,
                t.primaryFill, t.primaryInk,
                PickMotionAction(k, dialog, 0),
                128,
            )
            CacheStorageHelper.addActionButton(
                root, themed, k,
                themed.getText(R.string.common_choose_another_photo),
                t.neutralFill, t.secondaryText,
                PickMotionAction(k, dialog, 1),
                192,
            )
            // Shown only when at least one item follows the current one. Its confirmation action
            // receives the same skipText used as the button label.
            if (skipCount > 1) {
                val skipText = themed.getString(R.string.import_selection_skip_remaining, skipCount)
                CacheStorageHelper.addActionButton(
                    root, themed, k, skipText,
                    0, t.secondaryText,
                    ConfirmDialogAction(skipText, themed, k, dialog, selfRef, activity),
                    64,
                )
            }
            // The dialog's back dispatcher is given a BackPressCallback that wraps
            // BackPressHandler. That handler gets the same continuation, dialog and selfRef as the
            // close button.
            dialog.onBackPressedDispatcher.b(
                BackPressCallback(
                    6,
                    BackPressHandler(themed, k, dialog, selfRef, activity),
                )
            )
            dialog.setContentView(root)
            // requireNotNull throws if the dialog has no window.
            val window = requireNotNull(dialog.window)
            // The window sits at the bottom center, and the y offset lifts it 12dp off the screen
            // edge.
            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.attributes = window.attributes.apply { y = PreferenceFactory.dp(12) }
            // The width is 420dp or the screen width minus 20dp, whichever is smaller: a 360dp
            // screen gives 340dp and a 480dp screen gives 420dp. coerceAtLeast(1) keeps the width
            // positive on screens 20dp wide or less.
            window.setLayout(
                kotlin.math.min(AppUtils.dpToPx(420), AppUtils.dpToPx((themed.resources.configuration.screenWidthDp - 20).coerceAtLeast(1))),
                ViewGroup.LayoutParams.WRAP_CONTENT,
            )
            // Cancellation of the waiting coroutine is routed to ErrorCallback together with the
            // activity and the dialog.
            k.invokeOnCancellation(ErrorCallback(activity, 2, dialog))
            // Window setup runs last, after the view tree, the back handling and the cancellation
            // hook are in place. Its BackgroundTask shares selfRef and k.
            AppDialogs.setupDialogWindow(
                activity, dialog, 0, false, false,
                BackgroundTask(1, selfRef, k, false),
                28,
            )
        } else {
            // A finishing or destroyed activity cannot host the dialog, so the call resumes at
            // once with null and nothing is shown.
            k.resume(null)
        }
    }
}
