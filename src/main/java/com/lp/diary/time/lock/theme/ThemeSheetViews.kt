package com.lp.diary.time.lock.theme

import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.util5.AppUtils
import kotlin.jvm.internal.Ref

/**
 * The views of ThemeDesignActivity's "use this theme" bottom sheet, built in code: texts, rounded
 * backgrounds, the option rows and their dividers. A row tap stores the row's action in the
 * sheet's shared holder and closes the sheet; the sheet's dismiss callback then runs the action
 * (BoundActionDispatcher kind 2), so every action runs after the sheet is gone.
 */
object ThemeSheetViews {

    /** A text of [textRes] at [sizeSp] sp in [color]. */
    @JvmStatic
    fun F(context: Context, textRes: Int, sizeSp: Float, color: Int): TextView =
        TextView(context).apply {
            setText(textRes)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
        }

    /** A rectangle filled with [color], its corners rounded by [radiusDp] dp. */
    @JvmStatic
    fun G(color: Int, radiusDp: Int): GradientDrawable =
        GradientDrawable().apply {
            setColor(color)
            cornerRadius = AppUtils.dpToPxFloat(radiusDp)
        }

    /**
     * Makes [view] a sheet button: a rounded [backgroundColor] background that ripples in
     * [pressedColor], read out as [description]; a tap keeps [action] in [actionRef] and closes
     * [dialog].
     */
    @JvmStatic
    fun C(
        view: View,
        pressedColor: Int,
        actionRef: Ref.ObjectRef<Any?>,
        dialog: Dialog,
        description: CharSequence,
        backgroundColor: Int,
        action: () -> Any?,
    ) {
        val shape = G(backgroundColor, 12)
        view.background = RippleDrawable(ColorStateList.valueOf(pressedColor), shape, G(Color.WHITE, 12))
        view.contentDescription = description
        view.isClickable = true
        view.isFocusable = true
        view.setOnClickListener {
            actionRef.element = action
            dialog.dismiss()
        }
    }

    /**
     * Adds to [root] an option row: the icon [iconRes] tinted in [iconColor] and the title
     * [titleRes] in [titleColor]; a tap runs [action] once the sheet is closed (see [C]).
     */
    @JvmStatic
    fun D(
        context: Context,
        root: LinearLayout,
        iconColor: Int,
        titleColor: Int,
        pressedColor: Int,
        actionRef: Ref.ObjectRef<Any?>,
        dialog: Dialog,
        titleRes: Int,
        iconRes: Int,
        action: () -> Any?,
    ) {
        val row = LinearLayout(context)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.minimumHeight = AppUtils.dpToPx(52)
        row.setPaddingRelative(AppUtils.dpToPx(12), AppUtils.dpToPx(8), AppUtils.dpToPx(12), AppUtils.dpToPx(8))
        val icon = ImageView(context)
        icon.setImageResource(iconRes)
        icon.imageTintList = ColorStateList.valueOf(iconColor)
        icon.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        row.addView(icon, AppUtils.dpToPx(22), AppUtils.dpToPx(22))
        val title = F(context, titleRes, 15.0f, titleColor)
        title.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        val titleParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f)
        titleParams.marginStart = AppUtils.dpToPx(12)
        row.addView(title, titleParams)
        C(row, pressedColor, actionRef, dialog, title.text, Color.TRANSPARENT, action)
        root.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /** Adds to [root] a hairline divider in [color], inset 12 dp on both sides. */
    @JvmStatic
    fun E(root: LinearLayout, context: Context, color: Int) {
        val divider = View(context)
        divider.setBackgroundColor(color)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
        params.marginStart = AppUtils.dpToPx(12)
        params.marginEnd = AppUtils.dpToPx(12)
        root.addView(divider, params)
    }
}

/** The sheet's cancel row: the tap has already closed the sheet, so there is nothing left to do. */
class SheetDismissAction(@Suppress("unused") private val kind: Int) : () -> Any? {
    override fun invoke(): Any? = Unit
}
