// Stand-in for DateTimePicker (com.loper7.date_time_picker), which no registry here serves: a
// dialog holding a DateTimePicker with a title and cancel and choose buttons; choosing passes the
// time picked, in ms, to the choose listener. Built with CardDatePickerDialog.builder(context).
package com.loper7.date_time_picker.dialog

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.loper7.date_time_picker.DateTimePicker

/**
 * Builds its content in code as a vertical stack: an optional title, the DateTimePicker, then a
 * row of cancel and choose buttons. Each button calls its listener and then dismisses the dialog.
 * The library's styled card layout is not drawn here.
 */
class CardDatePickerDialog private constructor(context: Context, private val builder: Builder) : Dialog(context) {

    init {
        val picker = DateTimePicker(context).apply {
            setDisplayType(builder.displayTypes.toIntArray())
            builder.minTime?.let { setMinMillisecond(it) }
            builder.maxTime?.let { setMaxMillisecond(it) }
            setDefaultMillisecond(builder.defaultTime)
        }
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (builder.backgroundRes != 0) root.setBackgroundResource(builder.backgroundRes)
        builder.title?.let { root.addView(TextView(context).apply { text = it }) }
        root.addView(picker)
        val buttons = LinearLayout(context)
        buttons.addView(Button(context).apply {
            text = builder.cancelText
            setOnClickListener {
                builder.onCancel?.invoke()
                dismiss()
            }
        })
        buttons.addView(Button(context).apply {
            text = builder.chooseText
            setOnClickListener {
                builder.onChoose?.invoke(picker.getMillisecond())
                dismiss()
            }
        })
        root.addView(buttons)
        setContentView(root, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    class Builder(private val context: Context) {
        internal var title: String? = null
        internal var displayTypes: List<Int> = listOf(0, 1, 2, 3, 4)
        internal var backgroundRes = 0
        internal var defaultTime = System.currentTimeMillis()
        internal var minTime: Long? = null
        internal var maxTime: Long? = null
        internal var cancelText: String? = null
        internal var chooseText: String? = null
        internal var onCancel: (() -> Any?)? = null
        internal var onChoose: ((Long) -> Any?)? = null

        fun setTitle(title: String) = apply { this.title = title }
        fun setDisplayType(types: List<Int>) = apply { displayTypes = types }
        fun setBackGroundModel(resId: Int) = apply { backgroundRes = resId }
        /** The back arrow is drawn by the library only. */
        fun showBackNow(show: Boolean) = this
        fun setDefaultTime(millisecond: Long) = apply { defaultTime = millisecond }
        /**
         * Unlike the library, which colours its dialog with the theme colour, this stub ignores
         * the colour.
         */
        fun setThemeColor(color: Int) = this
        /** Field labels are drawn by the library only. */
        fun showDateLabel(show: Boolean) = this
        /** The summary line of the date picked is drawn by the library only. */
        fun showFocusDateInfo(show: Boolean) = this
        fun setOnCancel(text: String, listener: () -> Any?) = apply { cancelText = text; onCancel = listener }
        fun setOnChoose(text: String, listener: (Long) -> Any?) = apply { chooseText = text; onChoose = listener }
        fun setMinTime(millisecond: Long) = apply { minTime = millisecond }
        fun setMaxTime(millisecond: Long) = apply { maxTime = millisecond }
        fun build(): CardDatePickerDialog = CardDatePickerDialog(context, this)
    }

    companion object {
        @JvmStatic
        fun builder(context: Context): Builder = Builder(context)
    }
}
