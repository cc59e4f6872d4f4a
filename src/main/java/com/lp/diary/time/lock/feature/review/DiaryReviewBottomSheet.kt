/*
 * Shows a themed review sheet as a modal bottom sheet. onCreateView inflates the layout and builds
 * the binding, onViewCreated colors every view from the current palette and wires the three
 * buttons, and onStart sizes and expands the sheet and styles the dialog window. The binding is
 * the state these methods share: it exists from onCreateView until onDestroyView clears it, and
 * each method that reads it checks for null first. The sheet's height starts at the cap from
 * computeSheetHeight, and adjustSheetHeight can shrink it to the measured height of four sections
 * but never raises it above that cap.
 */
package com.lp.diary.time.lock.feature.review

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.widget.NestedScrollView
import com.google.android.gms.internal.measurement.D1_2
import androidx.core.view.WindowCompat
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.button.MaterialButton
import app.databinding.EditorLayoutBinding
import app.util5.AppUtils.Companion.dpToPx
import app.diary.importer.CommonUtils
import app.common.util.CollectionUtils
import app.ui.delegate.CallbackAdapter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.math.min
import app.mood.MoodBitmapRenderer
import mood.loader.MoodLoaderManager
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

class DiaryReviewBottomSheet : BottomSheetDialogFragment() {
    /**
     * Non-null only between a successful onCreateView and onDestroyView, so readers must not
     * assume it is set.
     */
    var binding: EditorLayoutBinding? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Builds the dialog with a fixed style resource, and a tap outside the sheet cancels it.
        return BottomSheetDialog(requireContext(), 2132017907).apply {
            setCanceledOnTouchOutside(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflates without attaching to container. The root is later cast to LinearLayout, so a
        // different root type fails with ClassCastException rather than with the missing-view
        // message.
        val view = inflater.inflate(2131558519, container, false)
        // Id of the required child view that is looked up next; reported if it is missing.
        var missingId = 2131361856
        // Required views are looked up in a fixed order, and missingId is updated before each
        // lookup. A null result leaves the run block through return@run with that id still
        // recorded, and control falls through to the throw below. Only a complete set of lookups
        // returns from onCreateView.
        run {
            val contentLayout = D1_2.n(2131361856, view) as LinearLayout? ?: return@run
            missingId = 2131362110
            val titleText = D1_2.n(2131362110, view) as TextView? ?: return@run
            missingId = 2131362111
            val iconFrame = D1_2.n(2131362111, view) as FrameLayout? ?: return@run
            missingId = 2131362112
            val subtitleText = D1_2.n(2131362112, view) as TextView? ?: return@run
            missingId = 2131362191
            val closeButton = D1_2.n(2131362191, view) as AppCompatImageButton? ?: return@run
            missingId = 2131362192
            val dividerView = D1_2.n<View>(2131362192, view) ?: return@run
            missingId = 2131362249
            // Looked up only to require that it exists; the result is not kept.
            D1_2.n(2131362249, view) as NestedScrollView? ?: return@run
            missingId = 2131362347
            val captionText = D1_2.n(2131362347, view) as TextView? ?: return@run
            val rootLayout = view as LinearLayout
            missingId = 2131362351
            val actionText = D1_2.n(2131362351, view) as TextView? ?: return@run
            missingId = 2131362388
            val confirmButton = D1_2.n(2131362388, view) as MaterialButton? ?: return@run
            missingId = 2131362454
            val columnLayout = D1_2.n(2131362454, view) as LinearLayout? ?: return@run
            missingId = 2131362455
            val iconImage = D1_2.n(2131362455, view) as AppCompatImageView? ?: return@run
            missingId = 2131362456
            val labelText = D1_2.n(2131362456, view) as TextView? ?: return@run
            missingId = 2131362457
            val badgeFrame = D1_2.n(2131362457, view) as FrameLayout? ?: return@run
            missingId = 2131362458
            val valueText = D1_2.n(2131362458, view) as TextView? ?: return@run
            missingId = 2131362459
            val detailText = D1_2.n(2131362459, view) as TextView? ?: return@run
            missingId = 2131362460
            val chevronImage = D1_2.n(2131362460, view) as AppCompatImageView? ?: return@run
            missingId = 2131362461
            val rowLayout = D1_2.n(2131362461, view) as LinearLayout? ?: return@run
            missingId = 2131362462
            val nameText = D1_2.n(2131362462, view) as TextView? ?: return@run
            missingId = 2131362463
            val infoText = D1_2.n(2131362463, view) as TextView? ?: return@run
            missingId = 2131362464
            val innerLayout = D1_2.n(2131362464, view) as LinearLayout? ?: return@run
            missingId = 2131362465
            val arrowImage = D1_2.n(2131362465, view) as AppCompatImageView? ?: return@run
            missingId = 2131362466
            val summaryText = D1_2.n(2131362466, view) as TextView? ?: return@run
            missingId = 2131362467
            // Required like the others but not passed to the binding.
            D1_2.n(2131362467, view) as FrameLayout? ?: return@run
            missingId = 2131362468
            val imageView = D1_2.n(2131362468, view) as ImageView? ?: return@run
            missingId = 2131362469
            val topIcon = D1_2.n(2131362469, view) as ImageView? ?: return@run
            missingId = 2131362470
            val bottomIcon = D1_2.n(2131362470, view) as AppCompatImageView? ?: return@run
            missingId = 2131362471
            val tagText = D1_2.n(2131362471, view) as TextView? ?: return@run
            missingId = 2131362472
            val hintText = D1_2.n(2131362472, view) as TextView? ?: return@run
            missingId = 2131362536
            val closeIcon = D1_2.n(2131362536, view) as AppCompatImageView? ?: return@run
            missingId = 2131362537
            val overlayFrame = D1_2.n(2131362537, view) as FrameLayout? ?: return@run
            missingId = 2131362538
            val statusText = D1_2.n(2131362538, view) as TextView? ?: return@run
            missingId = 2131362630
            val secondaryLayout = D1_2.n(2131362630, view) as LinearLayout? ?: return@run
            missingId = 2131363245
            val pillText = D1_2.n(2131363245, view) as TextView? ?: return@run
            missingId = 2131363396
            val tertiaryLayout = D1_2.n(2131363396, view) as LinearLayout? ?: return@run
            missingId = 2131363457
            val separatorView = D1_2.n<View>(2131363457, view) ?: return@run
            missingId = 2131363805
            val footerFrame = D1_2.n(2131363805, view) as FrameLayout? ?: return@run
            missingId = 2131363966
            val saveButton = D1_2.n(2131363966, view) as MaterialButton? ?: return@run
            // Assigned only after every lookup has succeeded, so a partly built binding is never
            // stored.
            binding = EditorLayoutBinding(
                rootLayout, contentLayout, titleText, iconFrame,
                subtitleText, closeButton, dividerView, captionText, rootLayout,
                actionText, confirmButton, iconImage, labelText, badgeFrame,
                valueText, detailText, chevronImage, rowLayout, nameText,
                infoText, innerLayout, arrowImage, summaryText, imageView,
                topIcon, bottomIcon, tagText, hintText, closeIcon,
                overlayFrame, statusText, secondaryLayout, pillText,
                tertiaryLayout, separatorView, footerFrame, saveButton, columnLayout, labelText,
            )
            return rootLayout
        }
        // Reached only when a lookup returned null. The numeric id is converted to its resource
        // name so the exception names the view.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onDestroyView() {
        // Once cleared, onViewCreated, adjustSheetHeight and computeSheetHeight's inset lookup no
        // longer reach the destroyed views.
        binding = null
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // Leaves the default sheet sizing in place if the dialog is not a BottomSheetDialog or the
        // sheet view is not found.
        val dialog = dialog as? BottomSheetDialog ?: return
        val sheet = dialog.findViewById<View>(2131362336) ?: return
        // Uses the theme from ThemeTransitionManager when it is a ThemeColors and otherwise falls
        // back to ThemeManager.currentTheme. onViewCreated chooses its palette the same way.
        val currentTheme = ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.currentTheme
        val palette = ReviewSheetPalette.from(currentTheme)

        // The fixed height is written before the behavior is configured, so the sheet first lays
        // out at the cap.
        val maxSheetHeight = computeSheetHeight()
        sheet.layoutParams = sheet.layoutParams.apply {
            height = maxSheetHeight
        }
        // Opens straight to expanded, and skipCollapsed keeps a downward drag from stopping at a
        // collapsed state. peekHeight is set equal to the cap.
        val behavior = BottomSheetBehavior.from(sheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        behavior.skipCollapsed = true
        behavior.isFitToContents = true
        behavior.peekHeight = maxSheetHeight

        dialog.window?.apply {
            // Draws edge to edge: the decor stops fitting system windows, the navigation bar takes
            // sheetBackground, and the dim is heavier on dark palettes (0.65 against 0.54).
            WindowCompat.setDecorFitsSystemWindows(this, false)
            addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            setDimAmount(if (palette.isDark) 0.65f else 0.54f)
            navigationBarColor = palette.sheetBackground
            // Navigation bar icons are dark only on light palettes, so they contrast with
            // sheetBackground.
            WindowInsetsControllerCompat(this, decorView).isAppearanceLightNavigationBars = !palette.isDark
            // From API 29 this turns off the system's contrast scrim, so the bar shows exactly the
            // color set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) isNavigationBarContrastEnforced = false
            // From API 30 a fitInsetsTypes of 0 stops the window from fitting any inset types. The
            // attributes object has to be assigned back for the change to apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val layoutAttributes = attributes
                layoutAttributes.fitInsetsTypes = 0
                attributes = layoutAttributes
            }
        }

        // The safe call skips either view if it is absent; turning off fitsSystemWindows stops
        // them from padding themselves for the system bars.
        dialog.findViewById<View>(2131362239)?.fitsSystemWindows = false
        dialog.findViewById<View>(2131362264)?.fitsSystemWindows = false

        // Passes the sheet, this fragment, the behavior and the cap to the pre-draw listener;
        // these are the same values adjustSheetHeight takes.
        sheet.viewTreeObserver.addOnPreDrawListener(
            SheetHeightPreDrawListener(sheet, this, behavior, maxSheetHeight)
        )
        // Requests a new insets pass after the window changes above; nothing is requested while
        // the binding is null.
        binding?.rootLayout?.let(ViewCompat::requestApplyInsets)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returns before any styling if onCreateView did not store a binding.
        val ui = binding ?: return
        val currentTheme = ThemeTransitionManager.instance.currentTheme as? ThemeColors ?: ThemeManager.currentTheme
        val themeColors = ReviewSheetPalette.from(currentTheme)

        // GradientDrawable's cornerRadii takes four x/y pairs starting at top-left. The four 30dp
        // values round the top-left and top-right corners, and the zeros keep the bottom edge
        // square.
        ui.footerLayout.background = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                30.dpToPx().toFloat(), 30.dpToPx().toFloat(), 30.dpToPx().toFloat(), 30.dpToPx().toFloat(),
                0f, 0f, 0f, 0f,
            )
            setColor(themeColors.sheetBackground)
        }

        ui.contentLayout.setBackgroundColor(themeColors.sheetBackground)
        applyRoundedBackground(ui.separatorView, themeColors.handleColor, 100.dpToPx().toFloat())
        applyRoundedBackground(ui.footerDivider, themeColors.surfaceColor, 18.dpToPx().toFloat())
        applyRoundedBackground(ui.overlayFrame, themeColors.chipBackground, 12.dpToPx().toFloat())
        applyRoundedBackground(ui.footerText, themeColors.chipBackground, 100.dpToPx().toFloat())
        applyRoundedBackground(ui.badgeFrame, themeColors.badgeBackground, 20.dpToPx().toFloat())
        applyRoundedBackground(ui.innerLayout, themeColors.panelBackground, 24.dpToPx().toFloat())
        applyRoundedBackground(ui.rowLayout, themeColors.surfaceColor, 14.dpToPx().toFloat())
        applyRoundedBackground(ui.iconFrame, themeColors.chipBackground, 100.dpToPx().toFloat())
        ui.actionText.setTextColor(themeColors.primaryText)
        ui.captionText.setTextColor(themeColors.secondaryText)
        ui.statusText.setTextColor(themeColors.tertiaryText)
        ui.footerText.setTextColor(themeColors.chipText)
        ui.summaryText.setTextColor(themeColors.tertiaryText)
        ui.subtitleText.setTextColor(themeColors.secondaryText)
        ui.titleText.setTextColor(themeColors.chipText)
        ui.buttonView.setTextColor(themeColors.secondaryText)
        ui.saveButton.backgroundTintList = ColorStateList.valueOf(themeColors.buttonBackground)
        ui.saveButton.setTextColor(themeColors.buttonText)
        ui.closeButton.imageTintList = ColorStateList.valueOf(themeColors.secondaryText)
        ui.closeIcon.imageTintList = ColorStateList.valueOf(themeColors.chipText)
        ui.infoText.setTextColor(themeColors.primaryText)
        ui.hintText.setTextColor(themeColors.primaryText)
        // Alpha fades the shared primary color to mark lower emphasis: 60% here and 75% on
        // labelText.
        ui.hintText.alpha = 0.6f
        ui.tagText.setTextColor(themeColors.primaryText)
        ui.labelText.setTextColor(themeColors.primaryText)
        ui.labelText.alpha = 0.75f
        ui.detailText.setTextColor(themeColors.secondaryText)
        ui.nameText.setTextColor(themeColors.accentText)
        ui.valueText.setTextColor(themeColors.primaryText)
        listOf(ui.chevronImage, ui.arrowImage, ui.iconImage, ui.bottomIcon).forEach { iconView ->
            iconView.imageTintList = ColorStateList.valueOf(themeColors.secondaryText)
        }

        // A fixed date built from the calendar; only its abbreviated weekday ("EEE") is shown,
        // formatted for the device locale.
        val date = GregorianCalendar(2024, Calendar.NOVEMBER, 18).time
        ui.infoText.typeface = CommonUtils.createTypeface(550, false)
        ui.tagText.typeface = CommonUtils.createTypeface(550, false)
        ui.hintText.text = SimpleDateFormat("EEE", Locale.getDefault()).format(date)
        // The quantity 1 selects the plural form, and the second 1 fills the string's format
        // argument.
        ui.detailText.text = resources.getQuantityString(2131820544, 1, 1)

        MoodBitmapRenderer.bindFace(
            ui.imageView,
            Color.parseColor("#BCEBD8"),
            MoodLoaderManager.fillFaceIconPath,
        )
        // The asset path is made by appending a relative file name to assetBasePath, so the base
        // needs a trailing separator.
        CollectionUtils.loadImage(
            ui.topIcon,
            MoodLoaderManager.assetBasePath + "tiny/tiny_line_core_mood_1.png",
            null,
        )

        ViewCompat.setAccessibilityHeading(ui.actionText, true)
        // One listener class serves all three buttons, and its first argument (0, 1 or 2) tells
        // them apart.
        ui.closeButton.setOnClickListener(DialogButtonClickListener(0, this))
        ui.buttonView.setOnClickListener(DialogButtonClickListener(1, this))
        ui.saveButton.setOnClickListener(DialogButtonClickListener(2, this))
        // Bottom padding is read before any insets arrive and is given to the insets callback as
        // its base value.
        val initialPadding = ui.contentLayout.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(ui.contentLayout, CallbackAdapter(initialPadding, this))
    }

    fun adjustSheetHeight(
        maxHeight: Int,
        container: View,
        behavior: BottomSheetBehavior<*>,
    ): Boolean {
        // Returns true only when it changed the container's height. It returns false when the
        // binding is gone, when nothing has been measured yet, or when the height already matches.
        val ui = binding ?: return false

        // Adds the measured heights of four sections. These are 0 before the first measure pass,
        // and a total of 0 changes nothing.
        val consumedHeight = ui.footerFrame.measuredHeight +
                ui.secondaryLayout.measuredHeight +
                ui.tertiaryLayout.measuredHeight +
                ui.contentLayout.measuredHeight
        if (consumedHeight <= 0) {
            return false
        }

        // With a cap of 1440px, sections totaling 900px give 900, and a total of 2000px gives
        // 1440. The equality check keeps repeated calls from resizing the sheet again once the
        // height is already set.
        val newHeight = min(consumedHeight, maxHeight)
        if (container.layoutParams.height == newHeight) {
            return false
        }

        container.layoutParams = container.layoutParams.apply {
            height = newHeight
        }
        // peekHeight and the state follow the new height so the sheet stays expanded at that size,
        // and requestLayout applies the new params.
        behavior.peekHeight = newHeight
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
        container.requestLayout()
        return true
    }

    fun computeSheetHeight(): Int {
        // Takes the top inset that covers both the status bar and any display cutout. It is 0
        // while the binding or the root's insets are unavailable.
        val topInset = binding?.rootLayout?.let(ViewCompat::getRootWindowInsets)
            ?.getInsets(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.displayCutout())
            ?.top ?: 0
        // At density 3, 720dp is 2160px. On a 2400px display with a 120px top inset, 2400 − 120 −
        // 36 = 2244, so the cap is 2160. On short displays the second term is the smaller one.
        val maxHeight = min(
            720.dpToPx(),
            resources.displayMetrics.heightPixels - topInset - 12.dpToPx(),
        )
        // Keeps the result at least 1px, because a height of −1 or −2 in layoutParams would be
        // read as MATCH_PARENT or WRAP_CONTENT.
        return maxHeight.coerceAtLeast(1)
    }

    companion object {
        @JvmStatic
        fun applyRoundedBackground(target: View, backgroundColor: Int, cornerRadius: Float) {
            target.background = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                setCornerRadius(cornerRadius)
                setColor(backgroundColor)
            }
        }
    }
}
