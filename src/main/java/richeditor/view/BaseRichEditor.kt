/*
 * Builds the editor's view tree during construction: a vertical root layout that fills this view,
 * an optional head view from the subclass, then a vertical item panel with a hidden title view at
 * index 0. The concrete subclass must be HyperTextEditorView, because the constructor casts this
 * and writes the editor's title, focus and selection state. The item panel is the shared source
 * for every query method, and each call walks its direct children afresh and filters them by type.
 * A change of selection in the title records a snapshot of the last focused edit. Focus changes in
 * the title go through RichFocusChangeListener kind 0.
 */
package richeditor.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common2.HtmlParserView
import app.diary.importer.NotebookImportUtils
import logging.LogUtils
import app.notebook.filter.TextWatcherAdapter
import richeditor.item.RichItem
import app.calveno.CalveNoItemView
import app.calveno.CalveNoListLayoutView
import app.util5.AppUtils
import com.lp.diary.time.lock.R
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView
import com.ns.yc.yccustomtextlib.edit.parser.ViewType

abstract class BaseRichEditor(context: Context, attrs: AttributeSet?) :
    HtmlParserView(context, attrs) {

    /**
     * Volatile, so a write on one thread is visible to reads on another.
     */
    @Volatile
    var canRunScroll = false

    @Volatile
    var delayScrollTime = 0L

    var contentLength = 0
    var imageLength = 0
    val imagePaths = ArrayList<String>()
    /**
     * Outermost vertical child of this view. It holds the head view first, then the item panel.
     */
    var rootLayout: LinearLayout? = null
    /**
     * Panel whose direct children are the rich items. The query methods return empty lists, or
     * null, while it is null.
     */
    var allRichItemLayout: LinearLayout? = null

    var keywords: String? = null
    var inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Called from init, so implementations must not depend on the subclass's own property
     * initializers.
     */
    abstract fun getRichScrollViewBottomPadding(): Int
    abstract fun getHeadLayout(): View?

    init {
        val ta = context.obtainStyledAttributes(attrs, R.styleable.BaseRichEditor)
        ta.recycle()

        rootLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            // -1 is MATCH_PARENT, so the root fills this frame in both directions.
            layoutParams = FrameLayout.LayoutParams(-1, -1)
        }
        rootLayout?.let { addView(it) }

        rootLayout?.let { root ->
            val headView: View? = getHeadLayout()
            headView?.let {
                it.id = R.id.rich_head_layout
                // -2 is WRAP_CONTENT, so the head spans the full width at its own height. It sits
                // above the item panel because it is added first.
                root.addView(it, LinearLayout.LayoutParams(-1, -2))
            }
        }

        // Throws ClassCastException unless the concrete class is HyperTextEditorView, and
        // everything below relies on this.
        val editor = this as HyperTextEditorView
        allRichItemLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        val allRichParams = FrameLayout.LayoutParams(-1, -2)

        editor.refreshBottomPaddingOnLayoutChange(editor.getRichScrollViewBottomPadding())
        // Added after the head view, so the items appear below it.
        rootLayout?.addView(allRichItemLayout, allRichParams)

        // The title view is created hidden and always sits at index 0 of the item list
        val titleView = RichTitleView(context)
        titleView.id = View.generateViewId()
        titleView.visibility = View.GONE
        editor.titleView = titleView
        val titleParams = LinearLayout.LayoutParams(-1, -2)
        allRichItemLayout!!.addView(editor.titleView, 0, titleParams)
        editor.titleView?.titleEditText?.addTextChangedListener(TextWatcherAdapter(7, editor))
        val titleEditText: LPEditText? = editor.titleView?.titleEditText
        titleEditText?.onLPEditTextCallBack = object : textedit.SelectionCallBack {
            override fun onSelectionChanged(selectionStart: Int, selectionEnd: Int) {
                val edit = editor.lastFocusEdit
                // Keeps a snapshot only for a non-empty range in the editor's last focused edit. A
                // caret at (3,3) or a missing focused edit gives null, while (2,5) keeps the edit
                // with 2 and 5.
                editor.lastSelection = if (edit != null && selectionStart >= 0 && selectionEnd > selectionStart)
                    ActiveSelectionSnapshot(edit, selectionStart, selectionEnd) else null
            }
        }
        // Kind 0 makes the title's EditText the editor's lastFocusEdit when it gains focus.
        editor.titleView?.titleEditText?.onFocusChangeListener = RichFocusChangeListener(0, editor)
        LogUtils.d(
            "HyperTextEditor",
            Thread.currentThread().name +
            ":initRichItemListView: \u6807\u9898\u7ec4\u4ef6\u5df2\u521b\u5efa\u5e76\u63d2\u5165\u5230index=0"
        )

        // The id is set once the panel's children are in place.
        allRichItemLayout?.id = getRichItemPannelId()
    }

    private fun getRichItemPannelId(): Int = R.id.rich_item_panel

    /**
     * JvmName avoids a JVM signature clash, since this property's default getter would also be
     * named getAllEditText.
     */
    @get:JvmName("allEditTextList") val allEditText: List<EditText> get() = getAllEditText()
    @get:JvmName("allRichItemList") val allRichItem: List<RichItem> get() = getAllRichItem()
    @get:JvmName("lastItemOrNull") val lastItem: Any? get() = getLastItem()

    fun getAllEditText(): List<EditText> {
        val allEditText = ArrayList<EditText>()
        allRichItemLayout?.let { layout: LinearLayout ->
            val count = layout.childCount
            for (index in (0) until (count)) {
                val childView = layout.getChildAt((index))
                if (childView is LPEditText) {
                    allEditText.add(childView)
                } else if (childView is CalveNoListLayoutView) {
                    val allItem: List<CalveNoItemView> = childView.getAllTodoListItem()
                    for (item in allItem) {
                        val editText = item.getTodoEditText()
                        editText?.let { allEditText.add(it) }
                    }
                }
            }
        }
        return allEditText
    }

    /**
     * Only direct children of the panel that implement RichItem are returned, and nested views are
     * not searched.
     */
    fun getAllRichItem(): List<RichItem> {
        val allChild = ArrayList<RichItem>()
        allRichItemLayout?.let { layout: LinearLayout ->
            val count = layout.childCount
            for (index in (0) until (count)) {
                val childView = layout.getChildAt(index)
                if (childView is RichItem) {
                    allChild.add(childView)
                }
            }
        }
        return allChild
    }

    fun getLastItem(): Any? {
        // Null when the panel is null, otherwise the result of the AppUtils extension on the
        // panel.
        return allRichItemLayout?.let { layout: LinearLayout ->
            with(AppUtils) { layout.getLastChild() }
        }
    }

    /**
     * Appends to the last item when it is a TextView. Otherwise it inserts a new text item at the
     * end, so with three children ending in an ImageView it inserts at position 3.
     */
    override fun insertText(curTextSequence: CharSequence) {
        getLastItem()?.let {
            if (it is TextView) {
                it.append(curTextSequence)
                return
            }
        }
        // Falls back to position 0 when the panel is null.
        val curPosition = allRichItemLayout?.childCount ?: 0
        NotebookImportUtils.insertText(this as HyperTextEditorView, curPosition, curTextSequence, false, false, 60)
    }

    fun getViewsByType(viewType: ViewType): ArrayList<View> {
        val arrayList = ArrayList<View>()
        allRichItemLayout?.let { layout: LinearLayout ->
            val childCount = layout.childCount
            for (index in (0) until (childCount)) {
                val childViewAt = layout.getChildAt((index))
                if (viewType == ViewType.TEXT && childViewAt is RichItem) {
                    val allEdits = childViewAt.getTextViews(false)
                    arrayList.addAll(allEdits)
                } else if (viewType == ViewType.IMAGE && childViewAt is ImageView) {
                    arrayList.add(childViewAt)
                } else if (viewType == ViewType.TODOLIST && childViewAt is CalveNoListLayoutView) {
                    arrayList.add(childViewAt)
                }
            }
        }
        return arrayList
    }
}
