package app.calveno

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.view.isVisible
import app.common.util.ColorResolver
import app.common.util.bindEditTextState
import app.theme.transition.ThemeTransitionManager
import app.util5.AppUtils.Companion.dpToPx
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setImageTint
import app.util5.AppUtils.Companion.setVisible
import app.theme.ThemeColors
import com.lp.diary.time.lock.R
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType
import databinding.ItemBinding
import layout.PreferenceFactory
import line.LineRange
import richeditor.item.RichItem
import ui.base.BaseViewInitData
import ui.base.BindingConstraintLayout
import androidx.work.impl.model.x_2 as DeleteHandler

class CalveNoItemView : BindingConstraintLayout<ItemBinding>, RichItem {

    internal var calveNoItemListener: DeleteHandler? = null
    /**
     * Panel that holds this row. The delete-key handler removes the row from it, and does nothing
     * while it is still null.
     */
    internal var pannelView: CalveNoListLayoutView? = null

    constructor(context: Context, initData: CalveNoItemViewInitData) : super(
        context,
        initData
    )

    override fun getViewBinding(): ItemBinding = ItemBinding.inflate(LayoutInflater.from(context), this, true)

    companion object {
        var sharedId: Long = 0L
        // Subtracts a 30 dp reserve from pannelWidth, combines that with 10 through the imported
        // helper and floors the result at 1, so even a panel narrower than the reserve gives a
        // positive maxWidth. At density 3, a 300 px panel passes 210 to the helper.
        private fun computeMaxWidth(initData: CalveNoItemViewInitData): Int = dpToPx(30).let { reserve ->
            com.tencent.mm.opensdk.modelbiz.a_2.b(10, initData.pannelWidth - reserve).coerceAtLeast(1)
        }
    }

    fun getTodoEditText(): EditText? = mViewBinding?.todoEdit

    fun getPannelView(): CalveNoListLayoutView? = pannelView

    fun getCalveNoItemViewInitData(): CalveNoItemViewInitData? = calveNoItemViewInitData

    /**
     * The checked state is stored only in this visibility pair. After this call exactly one
     * container is visible, and every reader checks checkedContainer.
     */
    fun setCheckVisible(isChecked: Boolean) {
        if (isChecked) {
            mViewBinding?.checkedContainer?.setVisible()
            mViewBinding?.uncheckedContainer?.setGone()
        } else {
            mViewBinding?.checkedContainer?.setGone()
            mViewBinding?.uncheckedContainer?.setVisible()
        }
    }

    /**
     * Set by initWithData or by its setter. While it is null, getHtml and getStr fall through to
     * their bullet forms.
     */
    internal var calveNoItemViewInitData: CalveNoItemViewInitData? = null
    private var editable = true
    private val textRect = RectF()
    private val otherRect = RectF()

    override fun dispatchDraw(canvas: Canvas) {
        mViewBinding?.let {
            val todoEdit = it.todoEdit
            val alignmentView = it.alignmentView

            // 使用可复用的 RectF 对象，避免每次新建
            val todoRect = textRect
            val titleRect = otherRect

            // The `and` operator evaluates both sides, so both rects get filled even when the
            // first call reports false. An offset is computed only if both calls report true.
            val hasValidRects = todoEdit.getTextBounds(todoRect) and
                    it.titleEdit.getTextBounds(titleRect)

            val offsetY = if (hasValidRects) {
                // 垂直居中补偿计算
                val todoTextCenter = todoEdit.top + todoRect.centerY()
                val titleAlignCenter = it.titleEdit.top + titleRect.centerY()
                todoTextCenter - titleAlignCenter
            } else 0f

            // 差值大于 0.5 时才更新，避免无意义的重绘
            if (kotlin.math.abs(alignmentView.translationY - offsetY) > 0.5f) {
                alignmentView.translationY = offsetY
            }
        }
        // The offset is set before the children draw, so this frame already uses it.
        super.dispatchDraw(canvas)
    }

    /**
     * The return statements inside run exit getHtml itself. Checkbox rows emit an input element
     * whose checked attribute follows checkedContainer. Other types, or missing init data, emit a
     * plain li with checked="false".
     */
    override fun getHtml(): String =
            run {
            val todoHtml = mViewBinding?.todoEdit?.html ?: ""
            if (calveNoItemViewInitData?.todoType == TodoType.NORMAL_CHECKBOX) {
                val isChecked = mViewBinding?.checkedContainer?.isVisible == true
                if (isChecked) {
                    return """<li><input type="checkbox" checked>$todoHtml</li>"""
                }
                return """<li><input type="checkbox">$todoHtml</li>"""
            }
            return """<li checked="false">$todoHtml</li>"""
        }

    override fun getStr(): String? {
        // Returns null only when the binding or the text is missing. Empty text is returned as it
        // is, without any marker.
        val text = mViewBinding?.todoEdit?.text?.toString() ?: return null
        if (text.isEmpty()) return text
        if (calveNoItemViewInitData?.todoType == TodoType.NORMAL_CHECKBOX) {
            val isChecked = mViewBinding?.checkedContainer?.isVisible == true
            // A checked row with the text "milk" gives "✓ milk". Dot rows get a bullet followed by
            // two spaces instead.
            val prefix = if (isChecked) "✓ " else "□ "
            return "$prefix$text"
        }
        val bullet = "•  "
        return "$bullet$text"
    }

    override fun getLineRangeList(): List<LineRange> {
        val rangeList = ArrayList<LineRange>()
        val selfLp = this.layoutParams as? ViewGroup.MarginLayoutParams
        val selfTopMargin = selfLp?.topMargin ?: 0
        if (selfTopMargin > 0) rangeList.add(LineRange(selfTopMargin, "CalveNoItemView marginTop:$selfTopMargin"))
        val todoEditTexts = ArrayList<LPEditText>()
        mViewBinding?.let {
            todoEditTexts.add(it.todoEdit)
        }
        todoEditTexts.forEach { editText ->
            val lineRanges = editText.getLineRangeList()
            val contentHeight = lineRanges.sumOf { it.height }
            val editLp = editText.layoutParams as? ViewGroup.MarginLayoutParams
            val contentTopMargin = editLp?.topMargin ?: 0
            val contentBottomMargin = editLp?.bottomMargin ?: 0
            val totalContentHeight = contentHeight + contentTopMargin + contentBottomMargin
            // When the lines plus the field margins are shorter than the row, a single segment of
            // the full row height replaces the margins and lines. For example, lines of 40 and 40
            // with margins of 4 and 4 total 88, so a 120 px row adds one segment of 120.
            if (totalContentHeight < this@CalveNoItemView.height) {
                rangeList.add(
                    LineRange(
                        this@CalveNoItemView.height,
                        "TodoItemHeight totalTodoContentHeight:$contentHeight 小于this@CalveNoItemView.height ${this@CalveNoItemView.height}"
                    )
                )
                return@forEach
            }
            if (contentTopMargin > 0) rangeList.add(
                LineRange(
                    contentTopMargin,
                    "CalveNoItemView todoContent marginTop:$contentTopMargin"
                )
            )
            lineRanges.forEach { lineRange ->
                rangeList.add(
                    LineRange(
                        lineRange.height,
                        "TodoItemView line ${editText.text} height:${lineRange.height}", lineRange.content
                    )
                )
            }
            if (contentBottomMargin > 0) rangeList.add(
                LineRange(
                    contentBottomMargin,
                    "CalveNoItemView todoContent marginBottom:$contentBottomMargin"
                )
            )
        }
        val selfBottomMargin = selfLp?.bottomMargin ?: 0
        if (selfBottomMargin > 0) rangeList.add(
            LineRange(
                selfBottomMargin,
                "CalveNoItemView marginBottom:$selfBottomMargin"
            )
        )
        // This sum is only logged and is never compared with the view height.
        val totalHeight = rangeList.sumOf { it.height }

        log(
            message = "CalveNoItemView getLineRangeList $rangeList totalHeight:$totalHeight viewHeight:${this.height} marginTop:$selfTopMargin marginBottom:$selfBottomMargin ",
        )
        return rangeList
    }


    override fun setEditable(editable: Boolean) {
        this.editable = editable
        val allEditTexts = getAllEditTexts(false)
        allEditTexts.forEach {
            it.isEnabled = editable
            it.isClickable = editable
            it.isFocusableInTouchMode = editable
            it.isFocusable = editable
        }
    }

    fun setContentText(styledText: CharSequence?) {
        mViewBinding?.todoEdit?.setText(styledText ?: "")
    }

    override fun initWithData(baseViewInitData: BaseViewInitData) {
        super.initWithData(baseViewInitData)
        // Any other init type leaves the row unconfigured after the base init.
        val initData = baseViewInitData as? CalveNoItemViewInitData ?: return
        calveNoItemViewInitData = initData

        when (initData.todoType) {
            TodoType.DOT -> {
                mViewBinding?.let {
                    it.dotIcon.setVisible()
                }
                mViewBinding?.let {
                    it.checkboxContainer.setGone()
                }
            }

            TodoType.NORMAL_CHECKBOX -> {
                mViewBinding?.let {
                    it.dotIcon.setGone()
                }
                mViewBinding?.let {
                    it.checkboxContainer.setVisible()
                }
                // Restores the stored checked state. DOT rows never touch the checked containers.
                setCheckVisible(isChecked = initData.hadChecked)

            }
        }

        val b = mViewBinding
        val richEditorSupporter = initData.supporter

        b?.titleEdit?.apply {
            // Both fields get the same width bounds: a 50 dp minimum and the panel-derived
            // maximum.
            maxWidth = computeMaxWidth(initData)
            minWidth = dpToPx(50)
            bindEditTextState(richEditorSupporter, false)
        }
        b?.todoEdit?.apply {
            maxWidth = computeMaxWidth(initData)
            minWidth = dpToPx(50)
            bindEditTextState(richEditorSupporter, false)
            // Assigning this array replaces any filters the field already had.
            filters = arrayOf<InputFilter>(
                // Enter splits the row at the cursor, or removes an empty row.
                RichTextEnterFilter(EnterKeyTarget(this, this@CalveNoItemView, initData))
            )
            // Backspace on an empty field removes the whole row from pannelView and consumes the
            // key; otherwise returning false lets the field handle it. Only ACTION_DOWN counts, so
            // one press removes one row.
            setOnKeyListener { _, keyCode, event ->
                // 内容为空时按删除键移除当前待办项
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN &&
                    getTodoEditText()?.text.isNullOrEmpty()
                ) {
                    pannelView?.removeView(this@CalveNoItemView)
                    true
                } else {
                    false
                }
            }
        }
        // Flips which container is visible, which toggles the checked state, with a 500 ms
        // debounce interval.
        b?.checkboxContainer?.setDebouncedClickListener(500L) {
            setCheckVisible(isChecked = mViewBinding?.checkedContainer?.isVisible != true)
        }
        // The text color from the editor state tints the dot. A value without "#" gets one added,
        // so "FF0000" becomes "#FF0000". An empty or unparsable value leaves the default black.
        val colorHex = richEditorSupporter.getStateModel().textColor
        var color = ColorResolver.resolveColor(R.color.black)
        if (!colorHex.isNullOrEmpty()) {
            val finalColorHex = if (colorHex.startsWith("#")) {
                colorHex
            } else {
                "#$colorHex"
            }
            try {
                color = Color.parseColor(finalColorHex)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        mViewBinding?.dotIcon?.setImageTint(color)
        b?.themeIcon?.setImageTint((ThemeTransitionManager.instance.getCurrentTheme() as ThemeColors).getBaseColor())
        PreferenceFactory.logTagged(
            message = "${Thread.currentThread().name}:CalveNoItemView----setOnKeyListener finish ",
            tag = "lucatime"
        )
    }

    override fun getAllEditTexts(includeTitleEdit: Boolean): List<EditText> {
        val list = mutableListOf<EditText?>()

        if (includeTitleEdit) {
            list.add(mViewBinding?.titleEdit)
        }
        list.add(mViewBinding?.todoEdit)
        return list.filterNotNull()
    }

    fun setCalveNoItemListener(listener: DeleteHandler) {
        calveNoItemListener = listener
    }

    /**
     * Replaces the init data without rerunning initWithData, so the markers, widths and listeners
     * stay as they were.
     */
    fun setCalveNoItemViewInitData(x: CalveNoItemViewInitData?) {
        calveNoItemViewInitData = x
    }

    fun setPannelView(v: CalveNoListLayoutView?) {
        pannelView = v
    }
}

/**
 * Sends this file's log output under the CalveNoItemView tag.
 */
private fun log(message: String) = PreferenceFactory.logTagged(message, "CalveNoItemView")
