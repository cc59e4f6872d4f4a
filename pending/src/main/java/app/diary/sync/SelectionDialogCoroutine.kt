/*
 * Builds a bottom sheet by hand inside the suspended coroutine; the sheet lists entries with a set
 * of checked ids and lets the user confirm or skip. The theme picks the panel, text and button
 * colors. The mutable selected set is handed to both the list adapter and the confirm task. The
 * continuation goes to the confirm task, the dismiss listener and the cancellation handler. The
 * sheet is shown only while the activity is alive; otherwise the call returns null at once.
 */
package app.diary.sync

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.account.form.ViewClickListener
import app.media.preview.DpUtil
import app.dispatch5.MultiTypeHandler
import app.media.preview.ActionClickListener
import app.media.preview.BackgroundTask
import app.media.preview.MaxHeightListLayout
import app.media.preview.PhotoWallAdapter
import app.media.preview.SheetDismissListener
import app.media.preview.SheetShowConfigurer
import app.notebook.ui.ErrorCallback
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.lp.diary.time.lock.R
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

/**
 * Shows a bottom sheet listing [items] and suspends until it is confirmed or dismissed.
 */
internal suspend fun DiaryRestoreHandler.showSelectionDialog(
    activity: Activity,
    items: List<Pair<Int, String>>,
    hasCache: Boolean
): Set<Int>? = suspendCancellableCoroutine { cont ->
    // Theme
    val theme: ThemeColors =
        (ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors)
            ?: ThemeManager.getCurrentTheme()
    // The panel color follows the dark-mode flag of the theme chosen above, which prefers the
    // transition manager's current theme when that theme is a ThemeColors.
    val panelColor = activity.getColor(
        if (theme.isDarkMode) R.color.white100_dark else R.color.white100
    )

    // Dialog
    val dialog = BottomSheetDialog(
        activity,
        R.style.Theme_MaterialComponents_BottomSheetDialog
    )
    // Back presses and touches outside the panel do not close the sheet, so it is answered through
    // its buttons.
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)

    // Every entry starts out selected
    val selected = items.map { it.first }.toMutableSet()

    // The same per-row height goes to both the container and the adapter.
    val itemHeightPx = DpUtil.dp(activity, 88)

    val container = MaxHeightListLayout(activity, items, itemHeightPx).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(
            DpUtil.dp(activity, 24),
            DpUtil.dp(activity, 20),
            DpUtil.dp(activity, 24),
            DpUtil.dp(activity, 20)
        )
        val panelBackground = GradientDrawable()
        panelBackground.setColor(panelColor)
        // cornerRadii takes x/y pairs clockwise from top-left, so the radius fills only the first
        // four slots.
        val radius = DpUtil.dp(activity, 28).toFloat()
        // Only the top corners are rounded
        panelBackground.cornerRadii = floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f)
        background = panelBackground
    }

    // Title row
    val titleRow = LinearLayout(activity)
    titleRow.gravity = Gravity.TOP
    val titleView = TextView(activity).apply {
        setText(R.string.text_estos_diario_titulo)
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22f)
        setTextColor(theme.subtitleColor)
        setPadding(0, DpUtil.dp(activity, 5), DpUtil.dp(activity, 12), 0)
    }
    // A width of zero with weight 1 lets the title take the row's remaining width.
    titleRow.addView(
        titleView,
        LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
    )
    container.addView(titleRow)

    // Message
    val messageView = TextView(activity)
    val cacheNotice = if (hasCache) activity.getString(2131953070) else null
    val hint = activity.getString(2131952696)
    // The notice and the hint are joined with a blank line between them. With a cache and no
    // items, only the notice remains; without a cache, only the hint shows.
    messageView.text = listOfNotNull(cacheNotice, if (hasCache && items.isEmpty()) null else hint)
        .joinToString("\n\n")
    messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    messageView.setTextColor(theme.secondaryTextColor)
    messageView.setPadding(0, DpUtil.dp(activity, 6), 0, DpUtil.dp(activity, 12))
    container.addView(messageView)

    // List
    val listView = RecyclerView(activity)
    listView.layoutManager = LinearLayoutManager(activity)
    listView.clipToPadding = false
    listView.isVerticalScrollBarEnabled = true
    // The adapter gets the same mutable set that the confirm task holds, not a copy.
    listView.adapter = PhotoWallAdapter(items, activity, itemHeightPx, theme, selected)
    container.addView(
        listView,
        LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
    )

    // Confirm button
    val confirmText = if (hasCache && items.isEmpty()) 2131953065 else 2131952695
    val onConfirm = BackgroundTask(cont, 0, selected)
    val confirmButton = MaterialButton(activity)
    confirmButton.setText(confirmText)
    confirmButton.setAllCaps(false)
    confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
    confirmButton.backgroundTintList = ColorStateList.valueOf(theme.accentColor)
    confirmButton.setTextColor(theme.dayTextColor)
    confirmButton.minHeight = DpUtil.dp(activity, 52)
    confirmButton.setOnClickListener(ActionClickListener(onConfirm, 0, dialog))
    val confirmParams = LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT
    )
    confirmParams.topMargin = DpUtil.dp(activity, 16)
    container.addView(confirmButton, confirmParams)

    // The borderless skip button exists only when there is a cache.
    if (hasCache) {
        val skipButton = Button(activity, null, android.R.attr.borderlessButtonStyle)
        skipButton.setText(2131951902)
        skipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        skipButton.setTextColor(theme.subtitleColor)
        skipButton.setAllCaps(false)
        skipButton.minHeight = DpUtil.dp(activity, 48)
        skipButton.setOnClickListener(ViewClickListener(3, dialog))
        container.addView(
            skipButton,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }

    dialog.setContentView(
        container,
        ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    )
    ViewCompat.setOnApplyWindowInsetsListener(container, MultiTypeHandler(container, 4, activity))
    // All listeners and the cancellation handler are attached before show, so no show, dismiss or
    // cancel event goes unhandled.
    dialog.setOnShowListener(SheetShowConfigurer(dialog, container, theme))
    dialog.setOnDismissListener(SheetDismissListener(cont))
    cont.invokeOnCancellation(ErrorCallback(activity, 1, dialog))

    // A finishing or destroyed activity cannot host the sheet, so the caller gets null right away.
    // The isActive check keeps an already cancelled continuation from being resumed.
    if (!activity.isFinishing && !activity.isDestroyed) {
        dialog.show()
    } else if (cont.isActive) {
        cont.resume(null)
    }
}
