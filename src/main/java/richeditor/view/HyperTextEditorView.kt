/*
 * Lays out a rich-text editor as a vertical list of item views held in allRichItemLayout, with an
 * optional title view above them. The items are text boxes, image, sound and video layouts, and
 * to-do lists. Style commands first pass through getValidatedSelectedEditText, which accepts a box
 * only when its live selection still equals the lastSelection snapshot and it is lastFocusEdit.
 * Each media removal sets lastRemovedIndex, tells listeners the media path, removes the view,
 * merges the text boxes that are now adjacent, and then recounts content in onParseFinished.
 * Layout, hint and title styling are computed from textEditorStateModel. Every scroll passes
 * through the canRunScroll gate.
 */
package richeditor.view

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.Parcelable
import android.text.Editable
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import richeditor.ContentChangeListener
import richeditor.view.InfoGetter
import editor.RichEditorCallback
import com.dylanc.longan.mainThreadHandler
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.feature.title.RichTitleView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import com.ns.yc.yccustomtextlib.edit.state.TextEditorState
import com.ns.yc.yccustomtextlib.edit.style.BoldStyle
import com.ns.yc.yccustomtextlib.edit.style.ItalicStyle
import com.ns.yc.yccustomtextlib.edit.style.StrikeThroughStyle
import com.ns.yc.yccustomtextlib.edit.style.TextBackgroundColorStyle
import com.ns.yc.yccustomtextlib.edit.style.TextRelativeSizeStyle
import com.ns.yc.yccustomtextlib.edit.style.UnderlineStyle
import app.dispatch5.MultiTypeHandler
import text.align.EditTextEffectHelper
import app.common.util.createEditText
import app.diary.importer.CommonUtils
import com.blankj.utilcode.util.ActivityUtils
import richtext.RichItemInserter
import richeditor.item.RichItem
import line.LineRange
import app.diary.util2.DiaryUtils
import app.calveno.CalveNoListLayoutView
import app.sound.SoundItem
import app.text.state.EditorStateModel as TextEditorStateModel
import app.util5.AppUtils.Companion.dpToPx
import app.htmlvideo.HtmlVideoInserter
import app.wrapper.TaggedWrapper
import java.io.File

/**
 * 富文本编辑器 (HyperTextEditor) 的具体 View 实现
 * 
 * 该类是富文本编辑器的核心视图容器，负责：
 * 1. 管理内容视图（EditText, ImageView, VideoView 等）
 * 2. 处理焦点流转和事件分发
 * 3. 提供插入、删除、合并等编辑操作接口
 */
abstract class HyperTextEditorView(context: Context, attrs: AttributeSet?) : 
    BaseRichEditor(context, attrs), RichEditorHost {

    /**
     * Each listener gets onContentLengthChanged from onParseFinished and onMediaRemoved with the
     * path of every image, sound or video view removed through the remove methods.
     */
    val listeners = ArrayList<ContentChangeListener>()

    /** Told after each parse of the content, once the content length has been reported. */
    val contentListeners = ArrayList<() -> Unit>()

    /** Run after each layout change, so the empty area below the content is measured again. */
    fun setEmptyAreaTouchPosRefreshCallback(callback: () -> Unit) {
        // Each call registers one more layout-change listener and nothing here removes it, so
        // calling this twice runs both callbacks on every layout pass.
        addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> callback() }
    }

    // 内部使用的 RichEditor 回调
    val innerCallback: TaggedWrapper = TaggedWrapper(29, this)
    
    // 图片插入器
    private val listTextInserter: RichItemInserter = RichItemInserter(context, this, innerCallback, 0)
    
    // 视频插入器
    private val sectionInserter: HtmlVideoInserter = HtmlVideoInserter(context, this, innerCallback)
    
    // 音频插入器
    private val headerInserter: RichItemInserter = RichItemInserter(context, this, innerCallback, 1)
    
    // Todo 列表管理器
    private val richItemManager: MultiTypeHandler = MultiTypeHandler(context, 18, this)

    /**
     * 标题视图
     */
    var titleView: RichTitleView? = null
    
    /**
     * 内容列表的底部内边距
     */
    private var bottomPadding: Int = 0

    /**
     * 上次安排光标滚动检查的时间
     */
    private var lastScrollCheckTime: Long = 0L

    /**
     * Supplies the input-bar offset used by isCursorInBottomScreen; while it is null the cursor
     * never counts as covered and no scroll happens.
     */
    var outInfoGetter: InfoGetter? = null

    /**
     * Returned by getLastFocusEditText, used for the soft-input window token and for current-line
     * geometry, and required to be the same box as the snapshot before any selection style
     * applies.
     */
    var lastFocusEdit: EditText? = null
        set(value) {
            // Logs on every assignment, including re-assigning the same box.
            Log.i("HyperTextEditor", "${Thread.currentThread().name}:reset lastFocusEdit text:${value?.getText()}")
            // Only a switch to a different box drops the snapshot, because a snapshot taken in the
            // old box could not match the new box's selection.
            if (field != value) {
                // 焦点切换，清空选择快照
                lastSelection = null
            }
            // The backing field is written whether or not the box changed.
            field = value
        }

    /**
     * Box plus start and end of the selection last recorded; read only through
     * getValidatedSelectedEditText and cleared by a focus switch or notifyItemsUnfocused.
     */
    var lastSelection: ActiveSelectionSnapshot? = null

    /**
     * Child index the removed media view occupied, written by the remove methods before the view
     * leaves the layout; it is -1 when the view was not a child.
     */
    private var lastRemovedIndex: Int = 0

    /**
     * When true, refreshHintColor and focusNearestEditText return at once; setting it does not
     * restyle views that are already shown.
     */
    private var previewMode: Boolean = false


    override fun getAllItemLayout(): LinearLayout? {
        return allRichItemLayout
    }

    /**
     * Null until some box has been focused; the log line shows the box and its text for every
     * call.
     */
    override fun getLastFocusEditText(): EditText? {
        val curEdit = lastFocusEdit
        Log.i("HyperTextEditor", "${Thread.currentThread().name}:getLastFocusEditText lastFocusEdit:$curEdit content:${curEdit?.getText()}")
        return lastFocusEdit;
    }

    override fun getInfoGetter(): InfoGetter? {
        return outInfoGetter
    }

    override fun getRichEditorInnerCallback(): RichEditorCallback {
        return innerCallback
    }

    override fun getStateModel(): TextEditorStateModel {
        return textEditorStateModel
    }

    /**
     * Zero while the item layout does not exist, so inserts that use this as a position append at
     * index 0.
     */
    override fun getItemCount(): Int {
        return allRichItemLayout?.childCount ?: 0
    }

    /**
     * Returns the value last stored, which refreshBottomPaddingOnLayoutChange clamps to zero or
     * more.
     */
    fun getCurRichItemListPaddingBottom(): Int {
        return bottomPadding
    }

    /**
     * Only stores the value; the layout keeps its padding until refreshBottomPaddingOnLayoutChange
     * applies it.
     */
    fun setCurRichItemListPaddingBottom(padding: Int) {
        bottomPadding = padding
    }

    /**
     * Affects only later calls that check previewMode; nothing already displayed is refreshed.
     */
    fun setPreviewMode(preview: Boolean) {
        this.previewMode = preview
    }

    fun isPreviewMode(): Boolean = previewMode

    /** A tap on the empty area below or between the items focuses the nearest text box. */
    override fun onEmptyAreaClick(x: Float, y: Float) = focusNearestEditText(x, y)

    /**
     * 返回当前选区仍然有效的编辑框：选区快照与编辑框的实际选区一致，且编辑框仍在编辑器中并持有焦点
     */
    private fun getValidatedSelectedEditText(): EditText? {
        // Without a snapshot every selection-based style call becomes a no-op.
        val selection = lastSelection ?: return null
        val editText = selection.editText
        // The box must still be the title box or one of allEditText, compared by identity, so a
        // snapshot left behind by a removed box yields null.
        if (!isTitleEditText(editText) && allEditText.none { it === editText }) {
            return null
        }
        // A box that is detached, or that is no longer the last focused one, is rejected even if
        // its selection is unchanged.
        if (editText.isAttachedToWindow && lastFocusEdit === editText) {
            val text = editText.text ?: return null
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            // Snapshot 3..7 with the box at 3..7 and text length 10 passes; a collapsed cursor at
            // 5..5 fails selectEnd > selectStart; a moved selection at 3..8 fails the equality
            // check.
            if (selectStart == selection.start && selectEnd == selection.end && selectStart >= 0 &&
                selectEnd > selectStart && selectEnd <= text.length
            ) {
                return editText
            }
        }
        return null
    }

    fun isTitleEditText(editText: EditText): Boolean {
        // False whenever there is no title view, because null is never equal to a real box.
        return titleView?.titleEditText == editText
    }

    /**
     * True when the box belongs to this editor: the title box, or a text box of any item in the
     * list (plain text items, to-do rows and the text boxes items expose). Compared by identity.
     */
    fun containsEditText(editText: EditText): Boolean {
        // The title box is checked first, then items of ViewType.TEXT, then allEditText; all three
        // checks compare by identity.
        if (isTitleEditText(editText)) return true
        if (getViewsByType(ViewType.TEXT).any { it === editText }) return true
        return allEditText.any { it === editText }
    }

    /**
     * Takes focus away from every text box of the items (title included) before items are moved
     * or after a batch insert, so a later focus request lands where the caller puts it. The
     * selection snapshot is dropped, since no box holds a live selection any more.
     */
    fun notifyItemsUnfocused() {
        // The title box is cleared first, then every item box that currently has focus; boxes
        // without focus are left alone.
        titleView?.titleEditText?.let { if (it.hasFocus()) it.clearFocus() }
        for (editText in allEditText) {
            if (editText.hasFocus()) {
                editText.clearFocus()
            }
        }
        // Dropped even when no box had focus, so a style call made after this returns early until
        // a new selection is recorded.
        lastSelection = null
    }

    /**
     * 最后一项是 EditText 时直接返回，否则在末尾新建一个 EditText
     */
    fun getOrCreateLastEditText(): EditText {
        // lastItem comes from the base class; when it is already a box, no view is created and
        // focus is left unchanged.
        val item = lastItem
        if (item is EditText) {
            return item
        }
        // Full width and content height, so the new box spans the list like the other text items.
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val editText = createEditText(context, this)
        // The not-null assertion throws when the item layout has not been created yet.
        allRichItemLayout!!.addView(editText, params)
        // Focus is requested only for a newly created box, never for an existing last box.
        editText.requestFocus()
        return editText
    }

    /**
     * 重新计算 EditText 的 hint 颜色
     */
    fun refreshHintColor(customHintColor: Int?) {
        // In preview mode the hint text and colour stay as they are.
        if (previewMode) return
        
        // A colour given by the caller is used as is; otherwise the hint colour is derived from
        // the model text colour.
        val hintColor = customHintColor ?: run {
            val textColor = textEditorStateModel.textColor
            val textColorInt = if (!textColor.isNullOrEmpty()) {
                try { 
                    // Accepts values with or without a leading '#', so "FF0000" is parsed as
                    // "#FF0000"; a value that cannot be parsed falls back to black.
                    if (textColor.startsWith("#")) Color.parseColor(textColor) else Color.parseColor("#$textColor")
                } catch (e: Exception) { 
                    e.printStackTrace(); 
                    Color.BLACK 
                }
            } else Color.BLACK
            
            val r = Color.red(textColorInt)
            val g = Color.green(textColorInt)
            val b = Color.blue(textColorInt)
            // Weighted brightness from 0 to 1 with weights 0.299, 0.587 and 0.114; white gives 1.0
            // and black gives 0.0.
            val brightness = (b * 0.114 + (g * 0.587 + r * 0.299)) / 255.0
            // Light text gets a 50% hint alpha and dark text 30%, so white gives 255 * 0.5 = 127
            // and opaque black gives 76.
            val hintAlpha = if (brightness > 0.5) 0.5f else 0.3f
            // toInt truncates, so 255 * 0.3 = 76.5 becomes 76; a text colour that is already
            // translucent scales down further.
            val alphaPart = (Color.alpha(textColorInt) * hintAlpha).toInt()
            Color.argb(alphaPart, r, g, b)
        }
        
        // Stops at the first LPEditText that is not a title view; only that box gets the hint
        // string and colour, and later boxes keep whatever hint they had.
        allRichItemLayout?.let { layout ->
            for (i in 0 until layout.childCount) {
                val child = layout.getChildAt(i)
                if (child !is RichTitleView && child is LPEditText) {
                    // The hint text is the app string resource with this id.
                    child.hint = context.getString(2131952529)
                    child.setHintTextColor(hintColor)
                    break
                }
            }
        }
    }

    /**
     * Moves the gap under the title between the title box's bottom padding and the title view's
     * bottom margin, based on the model line spacing.
     */
    fun refreshTitleMargin() {
        val tv = titleView ?: return
        val paint = tv.titleEditText.getPaint()
        val metrics = paint.fontMetrics
        // Height of one title line from the font metrics, bottom minus top.
        val titleHeight = metrics.bottom - metrics.top
        // With lineSpacing 1.5, a line height of 40 and density 3, the offset is 20 - 15 = 5; with
        // lineSpacing 1.0 it is 0 - 15 = -15.
        val offset = ((textEditorStateModel.lineSpacing - 1) * titleHeight).toInt() +
            (resources.displayMetrics.density * -5.0f).toInt()
        val editText = tv.titleEditText
        val lp = tv.layoutParams
        // Layout params that are not LinearLayout params leave the title untouched.
        val lpl = lp as? LinearLayout.LayoutParams ?: return
        
        // An offset of zero or more goes into bottom padding with no margin; a negative offset
        // zeroes the padding and becomes a negative margin that pulls the next item up, for
        // example -15 px.
        if (offset >= 0) {
            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), offset)
            lpl.bottomMargin = 0
        } else {
            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(), editText.getPaddingRight(), 0)
            lpl.bottomMargin = offset
        }
        // The params are set again so the margin change takes effect in layout.
        tv.layoutParams = lpl
    }

    /**
     * With pauseOthers, every RichSoundLayoutView except the one with this uuid is paused.
     * Otherwise, and for items that are not RichSoundLayoutView, any SoundItem with a different
     * uuid has its playback reset.
     */
    fun updateSoundPlayback(uuid: String, pauseOthers: Boolean) {
        allRichItem.forEach {
            if (pauseOthers && it is RichSoundLayoutView) {
                if (it.uuid != uuid) {
                    it.pause()
                }
            } else if (it is SoundItem) {
                 if (uuid != it.uuid) {
                    it.resetPlayback()
                }
            }
        }
    }


    /**
     * @param scope 作用范围
     */
    fun applyColorEffect(textColor: Int, scope: EffectScope) {
        // The ALL scope lets every item recolour itself; the other scopes only touch the validated
        // selection.
        if (scope == EffectScope.ALL) {
            allRichItem.forEach {
                it.applyColor(textColor, scope)
            }

        } else {
            // Without a valid selection the method returns before any change.
            val editText = getValidatedSelectedEditText() ?: return
            // The helper instance is created lazily under a class lock and only gates the call;
            // the colour itself is applied through the static EditTextEffectHelper.applyColor.
            if (EditTextEffectHelper.instance == null) {
                synchronized(
                    EditTextEffectHelper::class.java
                ) {
                    if (EditTextEffectHelper.instance == null) {
                        EditTextEffectHelper.instance = EditTextEffectHelper()
                    }
                }
            }
            EditTextEffectHelper.instance?.let {
                EditTextEffectHelper.applyColor(editText, textColor, scope)
            }
        }
        // The title and hint are recomputed from textEditorStateModel.textColor, not from the
        // textColor argument, so the model must already hold the new colour for them to match.
        if (scope == EffectScope.ALL) {
            refreshTitleStyle()
            refreshHintColor(null)
        }


    }


    /**
     * @param scope 作用范围
     */
    fun applyTextEffect(textSize: Int, scope: EffectScope) {
        // The ALL scope resizes every item; other scopes resize only the validated selection and
        // do nothing without one.
        if (scope == EffectScope.ALL) {
            allRichItem.forEach {
                it.applySize(textSize, scope)
            }
        } else {
            val editText = getValidatedSelectedEditText()
            if (editText != null) {
                if (EditTextEffectHelper.instance == null) {
                    synchronized(
                        EditTextEffectHelper::class.java
                    ) {
                        if (EditTextEffectHelper.instance == null) {
                            EditTextEffectHelper.instance = EditTextEffectHelper()
                        }
                    }
                }
                EditTextEffectHelper.instance?.let {
                    EditTextEffectHelper.applySize(editText, textSize, scope)
                }
            }
        }
        // Runs for every scope, even when no selection was found, since the title gap depends on
        // the title font metrics.
        refreshTitleMargin()
    }


    /**
     * Walks all children and keeps the last one that is an EditText, so it is null when the layout
     * is missing or holds no box.
     */
    open val endEditText: EditText?
        /**
         * 获取布局中最后一个 EditText
         */
        get() {
            var last: View? = null
            allRichItemLayout?.let { layout ->
                for (child in layout.children) {
                    if (child is EditText) {
                        last = child
                    }
                }
            }
            return last as EditText?
        }

    /**
     * 统计内容长度并通知监听器
     */
    override fun onParseFinished() {
        // While HTML is being parsed in a batch no count is made, so listeners hear nothing until
        // a later call.
        if (batchParsingHtml) return
        // Only contentLength is passed on; the media count is computed but not reported here.
        val (contentLength, imageLength) = buildEditData()
        for (el in listeners) {
            el.onContentLengthChanged(contentLength)
        }
        // Plain callbacks run after every length listener, in the order they were added.
        contentListeners.forEach { it() }
    }

    fun refreshTopPadding() {
        // With a visible title the full model top padding is used; otherwise a third of it with
        // integer division, so 40 becomes 13.
        val tPadding = if (titleView?.visibility == View.VISIBLE) {
            textEditorStateModel.topPadding
        } else {
            textEditorStateModel.topPadding / 3
        }
        allRichItemLayout?.let { lay ->
            lay.setPadding(lay.paddingLeft, tPadding, lay.paddingRight, lay.paddingBottom)
        }
    }

    /**
     * 设置标题可见性
     */
    fun setTitleVisibility(visible: Boolean) {
        // A missing title view changes nothing here, but the top padding is still recomputed.
        titleView?.visibility = if (visible) View.VISIBLE else View.GONE
        refreshTopPadding()
        Log.i("HyperTextEditor", "${Thread.currentThread().name}:setTitleVisibility: visible=$visible")
    }


    /**
     * Screen rect of the cursor line in the focused box, or null when that box is not an
     * LPEditText or nothing is focused.
     */
    private val curEditLineInScreen: Rect?
        get() {
            val lastFocusEditText = getLastFocusEditText()
            return if (lastFocusEditText is LPEditText) lastFocusEditText.curLineRectInScreen else null
        }

    /**
     * Falls back to 50dp when the focused box cannot estimate its own line height.
     */
    private val focusGuessLineHeight: Int
        get() {
            val lastFocusEditText = getLastFocusEditText()
            return if (lastFocusEditText is LPEditText) lastFocusEditText.getGuessLineHeight() else 50.dpToPx()
        }


    /**
     * Uses the same colour parsing and 50%/30% alpha rule as refreshHintColor, then passes the
     * resulting hint colour on so the first body box matches the title hint.
     */
    fun refreshTitleStyle() {
        val textColor = textEditorStateModel.textColor
        val textColorInt = if (!textColor.isNullOrEmpty()) {
            try { if (textColor.startsWith("#")) Color.parseColor(textColor) else Color.parseColor("#$textColor") } catch (e: Exception) { e.printStackTrace(); Color.BLACK }
        } else Color.BLACK
        val r = Color.red(textColorInt)
        val g = Color.green(textColorInt)
        val b = Color.blue(textColorInt)
        val brightness = (b * 0.114 + (g * 0.587 + r * 0.299)) / 255.0
        val hintAlpha = if (brightness > 0.5) 0.5f else 0.3f
        val alphaPart = (Color.alpha(textColorInt) * hintAlpha).toInt()
        val hintColor = Color.argb(alphaPart, r, g, b)
        
        titleView?.let { title ->
            val baseSize = textEditorStateModel.baseSize
            // Title size follows the model base size each time the style is refreshed.
            RichTitleView.applyTitleSize(title, baseSize)
            title.titleEditText.setTextColor(textColorInt)
            title.titleEditText.setHintTextColor(hintColor)
            title.titleEditText.setGravity(textEditorStateModel.gravity)
            Log.i("HyperTextEditor", "${Thread.currentThread().name}:refreshTitleStyle: baseSize=$baseSize, textColor=$textColorInt, hintColor=$hintColor, gravity=${textEditorStateModel.gravity}")
        }
        // In preview mode the title is still restyled, but refreshHintColor returns before
        // touching the body hint.
        refreshHintColor(hintColor)
        refreshTitleMargin()
    }

    /**
     * Counts are taken over allRichItem by view type.
     */
    fun getSoundCount(): Int = allRichItem.count { it is RichSoundLayoutView }

    fun getImageCount(): Int = allRichItem.count { it is RichImageLayoutView }

    fun getVideoCount(): Int = allRichItem.count { it is RichVideoLayoutView }
    

    /**
     * Negative heights are clamped, so -12 stores 0; the top padding is refreshed first, then both
     * side paddings come from the model and the bottom from the clamped value.
     */
    fun refreshBottomPaddingOnLayoutChange(height: Int) {
        Log.i("windowinset", "${Thread.currentThread().name}:refreshBottomPaddingOnLayoutChange bottomPadding:$height topPadding:${textEditorStateModel.topPadding} bottomPadding:$bottomPadding")
        bottomPadding = height.coerceAtLeast(0)
        refreshTopPadding()
        allRichItemLayout?.setPadding(
            textEditorStateModel.sidePadding,
            allRichItemLayout!!.paddingTop,
            textEditorStateModel.sidePadding,
            bottomPadding
        )
    }


    /**
     * Bold is applied only to the validated selection, using the selection read at this moment,
     * which has just been checked to equal the snapshot.
     */
    fun applyBoldToSelection() {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val editable: Editable = editText.editableText
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            Log.i("SpanTextHelper", "${Thread.currentThread().name}:bold select  Start:$selectStart   end:  $selectEnd")
            // A collapsed or reversed range adds no span.
            if (selectStart < selectEnd) {
                val s = BoldStyle()
                s.applyStyle(editable, selectStart, selectEnd)
            }
        }
        // The title box additionally gets a whole-view typeface from CommonUtils.createTypeface
        // with these arguments, on top of the span.
        if (isTitleEditText(editText)) {
            editText.setTypeface(CommonUtils.createTypeface(550, false))
        }
    }

    /**
     * Same flow as bold: validated selection, lazily created helper, ItalicStyle on the range,
     * then the typeface step for the title box.
     */
    fun applyItalicToSelection() {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val editable: Editable = editText.editableText
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd

            Log.i("SpanTextHelper", "${Thread.currentThread().name}:italic select  Start:$selectStart   end:  $selectEnd")
            if (selectStart < selectEnd) {
                val s = ItalicStyle()
                s.applyStyle(editable, selectStart, selectEnd)
            }
        }
        if (isTitleEditText(editText)) {
            editText.setTypeface(CommonUtils.createTypeface(550, false))
        }
    }

    /**
     * Same flow as bold, but the title box gets no typeface change.
     */
    fun applyUnderlineToSelection() {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val editable: Editable = editText.editableText
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            Log.i("SpanTextHelper", "${Thread.currentThread().name}:underline select  Start:$selectStart   end:  $selectEnd")
            if (selectStart < selectEnd) {
                val s = UnderlineStyle()
                s.applyStyle(editable, selectStart, selectEnd)
            }
        }
    }

    /**
     * Same flow as underline, using StrikeThroughStyle over the validated range.
     */
    fun applyStrikeThroughToSelection() {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val editable: Editable = editText.editableText
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            Log.i("SpanTextHelper", "${Thread.currentThread().name}:strikeThrough select  Start:$selectStart   end:  $selectEnd")
            if (selectStart < selectEnd) {
                val s = StrikeThroughStyle()
                s.applyStyle(editable, selectStart, selectEnd)
            }
        }
    }

    /** Makes a toolbar style change on this editor. */
    fun applyEffect(effect: com.lp.diary.time.lock.feature.toolbar.ToolBarEffect) = effect.applyTo(this)

    /**
     * Adds a TextRelativeSizeStyle with the given factor over the validated selection; nothing
     * happens without one.
     */
    fun applyRelativeSize(relativeSize: Float) {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            if (selectStart < selectEnd) {
                val s = TextRelativeSizeStyle(relativeSize)
                s.applyStyle(editText.editableText, selectStart, selectEnd)
            }
        }
    }

    /**
     * Adds a background colour span over the validated selection, passing true as the extra
     * applyStyle argument.
     */
    fun applyBackgroundColorToSelection(color: Int) {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            if (selectStart < selectEnd) {
                val s: TextBackgroundColorStyle =
                    TextBackgroundColorStyle(color)
                s.applyStyle(editText.editableText, selectStart, selectEnd, true)
            }
        }
    }

    /**
     * The style is built with colour 0 only so that its clearStyle can remove background spans
     * over the validated range.
     */
    fun clearBackgroundColorOfSelection() {
        val editText = getValidatedSelectedEditText() ?: return
        if (EditTextEffectHelper.instance == null) {
            synchronized(
                EditTextEffectHelper::class.java
            ) {
                if (EditTextEffectHelper.instance == null) {
                    EditTextEffectHelper.instance = EditTextEffectHelper()
                }
            }
        }


        EditTextEffectHelper.instance?.run {
            val selectStart = editText.selectionStart
            val selectEnd = editText.selectionEnd
            if (selectStart < selectEnd) {
                val s: TextBackgroundColorStyle =
                    TextBackgroundColorStyle(0)
                s.clearStyle(editText.editableText, selectStart, selectEnd)
            }
        }
    }

    /**
     * Joins the str of every RichItem child in layout order; children that are not RichItem, or
     * whose str is null, add nothing.
     */
    fun getPlainText(): String {
        // The not-null assertion throws when the item layout does not exist.
        val count: Int = allRichItemLayout!!.childCount
        val plainTextBuffer = StringBuffer()

        for (i in 0 until count) {
            val child = allRichItemLayout!!.getChildAt(i) as? RichItem
            if (child != null) {
                val str = child.str
                if (str != null) {
                    // The separator depends on the child index, not on what was already written: a
                    // newline goes before every collected string whose index is above zero.
                    if (i > 0) {
                        plainTextBuffer.append('\n')
                    }
                    plainTextBuffer.append(str)
                }
            }
        }

        return plainTextBuffer.toString()
    }

    /**
     * Concatenates the html of every RichItem child in layout order with no separator; other
     * children are skipped.
     */
    fun getHtml2(): String {
        val count: Int = allRichItemLayout!!.childCount
        val jsonText = StringBuffer()

        for (i in 0 until count) {
            val child: View = allRichItemLayout!!.getChildAt(i)
            if (child is RichItem) {
                val json = child.html

                jsonText.append(json)
            }
        }
        return jsonText.toString()
    }

    /**
     * Resets the inherited contentLength and imageLength and recounts them from the children; the
     * pair it returns is what onParseFinished reports.
     */
    fun buildEditData(): Pair<Int,Int>{
        contentLength = 0
        imageLength = 0
        allRichItemLayout?.let {
            try {
                for (j in 0 until it.childCount) {
                    val view: View? =  it.getChildAt(j)
                    // Order matters: a title view counts as text before the EditText check, and an
                    // EditText that is also a RichItem counts as text, never as media.
                    if (view is RichTitleView) {
                        // Spaces and newlines are not counted, so "a b\nc" adds 3.
                        val text: String = view.titleText.replace(" ", "").replace("\n", "")
                        contentLength += text.length
                    } else if (view is EditText) {
                        val editText: EditText = view
                        if (editText.text != null) {
                            val lifeImgText = editText.getText().toString().replace(" ", "").replace("\n", "")
                            contentLength += lifeImgText.length
                        }
                    } else if (view is CalveNoListLayoutView) {
                        // A to-do list reports its own text length.
                        contentLength += view.getTextLength()
                    } else if (view is RichItem && view !is EditText) {
                        // Every other RichItem, such as an image, sound or video layout, adds one
                        // to the media count.
                        imageLength += 1
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Log.d("HyperLogUtils", "HyperTextEditor----buildEditData------dataList---")
        }

        return Pair(contentLength,imageLength)
    }

    /**
     * Uses the window token of the last focused box; with no such box the keyboard is left as is.
     */
    fun hideSoftInput() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        getLastFocusEditText()?.let { lastFocus ->
            imm.hideSoftInputFromWindow(lastFocus.windowToken, 0)
        }
    }

    override fun clearAll() {
        // Asks every item to clear itself; the item views stay in the layout.
        allRichItem.forEach { it.clear() }
    }

    override fun removeItem(itemView: View) {
        allRichItemLayout?.removeView(itemView)
    }

    override fun indexOfItem(view: CalveNoListLayoutView): Int {
        // -1 when the layout is missing or the view is not one of its children.
        return allRichItemLayout?.indexOfChild(view) ?: -1
    }

    /**
     * Delegates to the to-do handler so the given box loses its to-do styling.
     */
    override fun handleEditText(text: LPEditText) {
        richItemManager.cancelTodoStyle(text)
    }

    /**
     * 删除媒体组件后，合并其前后相邻的两个 EditText
     */
    fun mergeEditTextsAtRemovedIndex() {
        // Example: children [A "hi", image, B "there"] with the image at 1 removed leave [A, B];
        // index 0 is A and index 1 is B. The result is A "hi\nthere", B removed and the cursor at
        // 2. An index out of range makes getChildAt return null, and then nothing merges.
        try {
            val previous = allRichItemLayout!!.getChildAt(lastRemovedIndex - 1)
            val next = allRichItemLayout!!.getChildAt(lastRemovedIndex)
            if (previous is EditText && next is EditText) {
                val previousText = previous.text
                val nextText: CharSequence? = next.text
                // The length is taken before appending, so the cursor lands where the old text of
                // A ended.
                val length = previousText.length
                // A newline is added only when A is non-empty and does not already end with one,
                // so an empty A simply takes B's text.
                if (previousText.length > 0 && !previousText.endsWith("\n")) {
                    previousText.append("\n")
                }
                if (nextText!!.length > 0) {
                    previousText.append(nextText)
                }
                // B is removed only after its text has been copied into A.
                allRichItemLayout!!.removeView(next)
                previous.requestFocus()
                previous.setSelection(length, length)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The index is recorded before removal so the merge can find the neighbours that become
     * adjacent; listeners get the path before the view goes, and the length is recounted last.
     */
    fun removeImageView(richImageLayoutView: RichImageLayoutView) {
        try {
            allRichItemLayout?.let { layout ->
                lastRemovedIndex = layout.indexOfChild(richImageLayoutView)
                val imagePath = richImageLayoutView.getImagePath()
                if (imagePath != null) {
                    for (listener in listeners) {
                        listener.onMediaRemoved(imagePath)
                    }
                }
                layout.removeView(richImageLayoutView)
                mergeEditTextsAtRemovedIndex()
                onParseFinished()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same order as removeImageView: record index, report the sound path, remove, merge
     * neighbours, recount.
     */
    fun removeSoundView(richSoundLayoutView: RichSoundLayoutView) {
        try {
            allRichItemLayout?.let { layout ->
                lastRemovedIndex = layout.indexOfChild(richSoundLayoutView)
                val soundPath = richSoundLayoutView.getSoundPath()
                if (soundPath != null) {
                    for (listener in listeners) {
                        listener.onMediaRemoved(soundPath)
                    }
                }
                layout.removeView(richSoundLayoutView)
                mergeEditTextsAtRemovedIndex()
                onParseFinished()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same order as removeImageView, reporting the video path when it is not null.
     */
    fun removeVideoView(richVideoLayoutView: RichVideoLayoutView) {
        try {
            allRichItemLayout?.let { layout ->
                lastRemovedIndex = layout.indexOfChild(richVideoLayoutView)
                val videoPath = richVideoLayoutView.videoPath
                if (videoPath != null) {
                    for (listener in listeners) {
                        listener.onMediaRemoved(videoPath)
                    }
                }
                layout.removeView(richVideoLayoutView)
                mergeEditTextsAtRemovedIndex()
                onParseFinished()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Moves the text of a box into the last row of a to-do list and places the cursor at the join
     * point, which is the old end of that row. Example: row "buy" and box "milk\neggs" give row
     * "buymilk" and box "eggs" with the cursor at 0.
     */
    fun mergeTextToLastTodoItem(todoView: CalveNoListLayoutView, editText: LPEditText) {
        try {
            val lastItem = todoView.getAllTodoListItem().lastOrNull()?.getTodoEditText()

            // A list with no rows cannot take text, so only clearAll runs and the list focuses its
            // last item.
            if (lastItem == null) {
                clearAll()
                todoView.focusLastItem()
                return
            }
            val lastPosition = lastItem.text?.length ?: 0

            val editTextContent = editText.text ?: ""
            // An empty box is removed outright and the cursor goes to the end of the row.
            if (editTextContent.isEmpty()) {
                allRichItemLayout!!.removeView(editText)
                clearAll()

                lastItem.setSelection(lastPosition)
                lastItem.requestFocus()
                return
            }

            // Only the first newline matters; later ones stay in the remaining text.
            var newlineIndex = -1
            for (i in editTextContent.indices) {
                if (editTextContent[i] == '\n') {
                    newlineIndex = i
                    break
                }
            }

            val firstLine: CharSequence?
            val remainingText: CharSequence?

            if (newlineIndex == -1) {
                firstLine = editTextContent
                remainingText = null
            } else {
                firstLine = editTextContent.subSequence(0, newlineIndex)
                // A newline at the very end leaves no remainder, so "milk\n" is handled like text
                // without a newline.
                remainingText = if (newlineIndex + 1 < editTextContent.length) {
                    editTextContent.subSequence(newlineIndex + 1, editTextContent.length)
                } else {
                    null
                }
            }

            // The first line is appended directly, with no space or newline between it and the
            // row's text.
            lastItem.text?.append(firstLine)

            if (remainingText != null && remainingText.isNotEmpty()) {
                // 有换行符：把第一段合并到todo，保留后续文本在原组件
                editText.setText(remainingText)
                editText.setSelection(0)
                editText.requestFocus()
                Log.i("HyperTextEditor", "${Thread.currentThread().name}:mergeTextToLastTodoItem: 合并第一段到todo，剩余文本保留在原组件，第一段长度：${firstLine.length}，剩余长度：${remainingText.length}")
            } else {
                // 无换行符：检查下方兄弟组件
                val todoIndex = allRichItemLayout?.indexOfChild(todoView) ?: -1

                // When the to-do list is not a child of the layout, the box is removed without
                // looking at siblings.
                if (todoIndex == -1) {
                    allRichItemLayout!!.removeView(editText)
                    clearAll()
                    lastItem.setSelection(lastPosition)
                    lastItem.requestFocus()
                    return
                }

                val nextIndex = todoIndex + 1
                var nextSibling: View? = null
                if (nextIndex < allRichItemLayout!!.childCount) {
                    nextSibling = allRichItemLayout!!.getChildAt(nextIndex)
                }

                // The identity check keeps the box from counting as its own lower neighbour; with
                // another box below, this one is removed, otherwise it is emptied and kept as a
                // place to type.
                if (nextSibling is EditText && nextSibling !== editText) {
                    // 下方已有文本组件，移除当前组件
                    allRichItemLayout!!.removeView(editText)
                    Log.i("HyperTextEditor", "${Thread.currentThread().name}:mergeTextToLastTodoItem: 合并全部文本到todo，下方已有文本组件，移除当前组件")
                } else {
                    // 下方无文本组件，清空当前组件内容并保留
                    editText.setText("")
                    Log.i("HyperTextEditor", "${Thread.currentThread().name}:mergeTextToLastTodoItem: 合并全部文本到todo，下方无文本组件，清空当前组件内容并保留")
                }
                clearAll()

                // The cursor goes back to where the row's text ended before the merge.
                lastItem.setSelection(lastPosition)
                lastItem.requestFocus()
                Log.i("HyperTextEditor", "${Thread.currentThread().name}:mergeTextToLastTodoItem: 合并全部文本到todo（无换行符），光标位置：$lastPosition")
            }
        } catch (e: Exception) {
            // Any exception is logged and the layout is left in whatever state the steps so far
            // produced.
            Log.i("HyperTextEditor", "${Thread.currentThread().name}:mergeTextToLastTodoItem error: ${e.message} localizedMessage:null")
            e.printStackTrace()
        }
    }

    /**
     * 判断光标所在行是否会被输入栏遮挡，返回是否遮挡以及需要滚动的距离
     */
    private fun isCursorInBottomScreen(): Pair<Boolean, Int> {
        // Returns (false, 0) when there is no cursor line rect or no info getter.
        val lineRect = curEditLineInScreen
        val getter = outInfoGetter
        if (lineRect == null || getter == null) {
            return Pair(false, 0)
        }
        val lineHeight = focusGuessLineHeight
        // A 20dp margin is added under the line bottom so the line clears the input bar with some
        // space.
        val margin = 20.dpToPx()
        val offset = getter.getOffsetBelowInputBar(lineRect.bottom + margin)
        // A positive offset is the distance the line would sit under the input bar and becomes the
        // scroll amount; the line height is only logged.
        if (offset <= 0) {
            return Pair(false, 0)
        }
        val msg = "isCursorWillBelowInputBar  当前行的底部:${lineRect.bottom} lineHeight:$lineHeight offset:$offset"
        Log.i("HyperTextEditor", "${Thread.currentThread().name}:$msg")
        return Pair(true, offset)
    }

    /**
     * 光标所在行会被输入栏遮挡时向上滚动
     */
    fun scrollCursorAboveInputBar() {
        // Skipped once the hosting activity is gone or finishing.
        val activity = ActivityUtils.getActivityByContext(context)
        if (activity != null && !activity.isFinishing) {
            val (willBeCovered, offset) = isCursorInBottomScreen()
            if (willBeCovered) {
                Log.i("HyperTextEditor", "${Thread.currentThread().name}:isCursorInBottomScreen  onActionDone!!!!!")
                // The gate opens only around this call. With delayScrollTime at 20, scrollBy posts
                // super.scrollBy to run 20ms later, and both values are reset right after, since
                // scrollBy reads them at once.
                canRunScroll = true
                delayScrollTime = 20L
                scrollBy(0, offset)
                delayScrollTime = 0L
                canRunScroll = false
            }
        }
    }

    /**
     * 50ms 内只安排一次光标滚动检查
     */
    fun scheduleScrollCursorAboveInputBar() {
        // Calls within 50ms of the last scheduled one are dropped, not deferred: a call at 0ms
        // runs its check at 50ms, one at 30ms is dropped, one at 60ms schedules another; abs keeps
        // a backward clock jump from blocking calls.
        if (Math.abs(System.currentTimeMillis() - lastScrollCheckTime) < 50L) {
            return
        }
        lastScrollCheckTime = System.currentTimeMillis()
        // The check runs 50ms later on the main thread, through scrollCursorAboveInputBar.
        mainThreadHandler.postDelayed({ scrollCursorAboveInputBar() }, 50L)
    }

    /**
     * Synchronized on the editor. Unless onlyInsert is set, it looks for existing boxes at
     * position and position - 1 and merges the text into them; position 0 looks up index -1, which
     * gives null.
     */
    @Synchronized
    override fun insertText(position: Int, editStr: CharSequence, onlyInsert: Boolean, requestFocus: Boolean, split: Boolean) {
        try {
            var newEditText: EditText? = null

            var existingEditText: EditText? = null
            var existingEditText2: EditText? = null

            if (!onlyInsert) {
                // Both lookups return only an existing EditText child at that index; nothing is
                // created here.
                existingEditText = createTypedView(ViewType.TEXT, position) as? EditText
                existingEditText2 = createTypedView(ViewType.TEXT, position - 1) as? EditText
            }

            // Example with split: box 1 "ab", box 2 "cd", text "XY" at position 2 gives box 1
            // "ab\nXY\ncd", and box 2 is removed.
            if (existingEditText2 != null && existingEditText != null) {
                val editable1 = existingEditText2.text
                val editable2 = existingEditText.text
                if (split) {
                    editable1.append("\n")
                }
                editable1.append(editStr)
                val endPosition = editable1.length
                if (split) {
                    editable1.append("\n")
                }

                editable1.append(editable2)

                allRichItemLayout?.removeView(existingEditText)
                newEditText = existingEditText2
            } else if (existingEditText2 == null && existingEditText != null) {
                val editable2 = existingEditText.text
                editable2.insert(0, editStr)
                newEditText = existingEditText
                val endPosition = editStr.length
                if (split) {
                    editable2.insert(endPosition, "\n")
                }
            } else if (existingEditText2 != null && existingEditText == null) {
                val editable1: Editable = existingEditText2.text
                if (split) {
                    editable1.append("\n")
                }
                editable1.append(editStr)
                newEditText = existingEditText2
                val endPosition: Int = editable1.length
            } else if (existingEditText2 == null && existingEditText == null) {
                val editText = createEditText(context, this)
                editText.setText(editStr)

                // The not-null assertion throws when the item layout is missing; a position beyond
                // the child count makes addView throw, and the catch logs it.
                allRichItemLayout!!.addView(editText, position)
                newEditText = editText
                val editable1 = newEditText.text
                val endPosition = editable1?.length ?: 0
            }

            val text = newEditText?.text
            Log.i("HyperTextEditor", "${Thread.currentThread().name}:addEditTextAtIndex 期望插入文本:$editStr 文本:$text ")
            if (requestFocus) {
                // Focus is posted so it is requested after the pending layout change.
                newEditText?.let { it.post { it.requestFocus() } }
            }
        } catch (e: Exception) {
            Log.i("HyperTextEditor", "${Thread.currentThread().name}:addEditTextAtIndex e:$e")
            e.printStackTrace()
        }
    }

    /**
     * Returns the existing child at index only when its type matches the requested ViewType; an
     * index out of range or any other pairing gives null.
     */
    override fun createTypedView(viewType: ViewType, index: Int): View? {
        if (index < (allRichItemLayout?.childCount ?: 0) && index >= 0) {
            val child = allRichItemLayout?.getChildAt(index)
            if (viewType == ViewType.TEXT && child is EditText) {
                return child
            }
            if (viewType == ViewType.IMAGE && child is ImageView) {
                return child
            }
            if (viewType == ViewType.TODOLIST && child is CalveNoListLayoutView) {
                return child
            }
        }
        return null
    }

    /**
     * Returns the last text view, in getViewsByType order, whose Y lies above the item's Y, or
     * null if there is none; getY is relative to the parent, so both views need the same parent
     * for the comparison to hold.
     */
    override fun createItemView(item: CalveNoListLayoutView): View? {
        val y = item.getY()
        val allTextEdits = getViewsByType(ViewType.TEXT)
        var previous: View? = null
        for (el in allTextEdits) {
            val currentY = el.getY()
            if (y > currentY) {
                previous = el
            }
        }
        return previous
    }

    override fun createContentView(item: CalveNoListLayoutView): View? {
        val y = item.getY()
        val allTextEdits = getViewsByType(ViewType.TEXT)
        var next: View? = null
        // Returns the first text view, in the order getViewsByType gives them, whose Y is below the
        // item's. It is null if there is none.
        for (el in allTextEdits) {
            val currentY = el.getY()
            if (y < currentY) {
                next = el
                break
            }
        }
        return next
    }

    /**
     * 聚焦到纵向距离点击位置最近的 EditText，并弹出软键盘
     */
    override fun focusNearestEditText(x: Float, y: Float) {
        // In preview mode taps on empty space do nothing.
        if (previewMode) return
        var location = IntArray(2)
        var nearest: View? = null
        // Start value for the search; a box farther than this is never chosen, and then
        // endEditText is the fallback.
        var minDistance = 999999.0f
        for (view in getViewsByType(ViewType.TEXT)) {
            if (view is EditText) {
                val viewLocation = IntArray(2)
                view.getLocationInWindow(viewLocation)
                // Only the vertical distance between y and the top of the box in window
                // coordinates decides; x plays no part in the choice.
                val distance = Math.abs(viewLocation[1] - y)
                if (distance < minDistance) {
                    nearest = view
                    location = viewLocation
                    minDistance = distance
                }
            }
        }
        // With no text views found, the last EditText child is used instead, and location stays at
        // 0,0.
        val editText = nearest as EditText? ?: endEditText
        if (editText != null) {
            // A tap to the right of the box's right edge puts the cursor at the end of its text;
            // otherwise the selection is kept.
            if (editText.width + location[0] < x) {
                editText.setSelection(editText.text.length)
            }
            editText.requestFocus()
            val imm = editText.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            editText.requestFocus()
            // Flags 0 asks for the keyboard with no extra options.
            imm.showSoftInput(editText, 0)
        }
    }

    /**
     * Lists vertical segments from top to bottom: the editor's top padding, root margin plus
     * padding, head layout height plus margins, item layout top margin plus padding, each item's
     * own ranges, then bottom padding plus margin.
     */
    fun getLineRangeList(): List<LineRange> {
        val ranges = mutableListOf<LineRange>()


        // The editor and root entries, and the bottom entry, are added only when non-zero; the
        // head and item-layout-top entries are added even when zero.
        if (this@HyperTextEditorView.paddingTop > 0) {
            ranges.add(0, LineRange(this@HyperTextEditorView.paddingTop, "HyperTextEditor顶部间距", ""))
        }

        // RootLayout 顶部间距
        rootLayout?.let { root ->
            if (((root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + root.paddingTop > 0) {
                ranges.add(
                    LineRange(
                        ((root.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + root.paddingTop,
                        "RootLayout 顶部间距",
                        ""
                    )
                )
            }
        }


        // HeadLayout 高度
        getHeadLayout()?.let { head ->
            ranges.add(
                LineRange(
                    head.height + ((head.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((head.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0),
                    "HeadLayout",
                    ""
                )
            )
        }


        // allRichItemLayout 顶部间距
        allRichItemLayout?.let { allItems ->
            ranges.add(
                LineRange(
                    ((allItems.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + allItems.paddingTop,
                    "allRichItemLayout顶部间距",
                    ""
                )
            )
        }

        // Item ranges follow allRichItem order.
        allRichItem.forEach { item ->
            ranges.addAll(item.getLineRangeList())
        }


        // allRichItemLayout 底部间距
        allRichItemLayout?.let { allItems ->
            if (allItems.paddingBottom > 0 || ((allItems.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0) > 0) {
                ranges.add(
                    LineRange(
                        allItems.paddingBottom + ((allItems.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0),
                        "allRichItemLayout底部部间距",
                        ""
                    )
                )
            }
        }

        return ranges
    }

    /**
     * Inserts at the current child count, so the image goes at the end of the list.
     */
    override fun addImage(path: String) {
        val position = allRichItemLayout?.childCount ?: 0
        listTextInserter.insertTextAt(position, path)
    }

    override fun addSound(jsonStr: String) {
        val position = allRichItemLayout?.childCount ?: 0
        headerInserter.insertTextAt(position, jsonStr)
    }

    override fun addVideo(jsonStr: String, autoPlay: Boolean) {
        // The flag stays on the shared inserter, so later videos inserted through it keep this
        // setting until it is set again.
        sectionInserter.autoPlay = autoPlay
        val position = allRichItemLayout?.childCount ?: 0
        sectionInserter.insertTextAt(position, jsonStr)
    }

    /**
     * Collects image names, skipping null ones, and the file name of each video path in item
     * order; an exception ends the walk and returns the names gathered so far.
     */
    val allPicAndVideoNameLis: List<String>
        /**
         * 获取当前编辑器中所有图片和视频的文件名
         */
        get() {
            val fileNames: MutableList<String> = mutableListOf()
            try {
                for (child in allRichItem) {
                    if (child is RichImageLayoutView){
                        val name = child.getImageName() ?: continue
                        fileNames.add(name)
                    }else if (child is RichVideoLayoutView){
                        val path = child.videoPath
                        val fileName: String = File(path).getName()
                        fileNames.add(fileName)
                    }



                }
            } catch (_: Exception) {
            }
            return fileNames
        }

    /**
     * Like getPlainText but skips title views, and a newline goes only between collected strings,
     * so items "a", null, "b" give "a\nb" with no leading newline.
     */
    fun getBodyStr(): String {
        val count: Int = allRichItemLayout!!.childCount
        val jsonText = StringBuffer()
        var ignoreEnter = true
        for (i in 0 until count) {
            val view: View = allRichItemLayout!!.getChildAt(i)
            if (view !is RichTitleView && view is RichItem) {
                val json = view.str
                if (json != null) {
                    if (!ignoreEnter) {
                        jsonText.append('\n')
                    }
                    jsonText.append(json)
                    ignoreEnter = false
                }
            }
        }
        return jsonText.toString()
    }


    /**
     * Loads the title HTML, makes the title visible, reapplies the model base size and recomputes
     * the top padding; without a title view it only logs.
     */
    override fun addTitle(richText: String) {
        DiaryUtils.logWarning("HyperTextEditor", "appendTitleView: 加载标题内容, titleHtml=$richText")
        
        if (titleView != null) {
            val title = titleView

            title!!.visibility = VISIBLE
            title.loadFromHtml(richText)
            // 重新应用当前基础字体大小到标题控件
            val baseSize = textEditorStateModel.baseSize
            RichTitleView.applyTitleSize(title, baseSize)
            refreshTopPadding()
            DiaryUtils.logWarning("HyperTextEditor", "appendTitleView: 标题加载完成")
        } else {
            DiaryUtils.logException(null, "HyperTextEditor", "appendTitleView: titleView为null,无法加载标题")
        }
    }


    /**
     * Appends the to-do list after the last current item.
     */
    override fun addTodoList(todoList: ArrayList<app.calveno.CalveNoItemData>) {
        val imageIndex = getItemCount()
        richItemManager.addImageViewAtIndex(imageIndex, todoList, false, false)
    }

    /**
     * Casting fails with a ClassCastException for any state other than TextEditorState; the
     * model's saved value is restored before the view's own state, and a layout pass is requested.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val editorState = state as TextEditorState
        textEditorStateModel.savedState = editorState.a
        super.onRestoreInstanceState(editorState.superState)
        requestLayout()
    }

    /**
     * Wraps the view's state and carries the model's saved value alongside it, the same field
     * restore reads back.
     */
    override fun onSaveInstanceState(): Parcelable {
        val parcelable = super.onSaveInstanceState()
        val state = TextEditorState(parcelable)
        state.a = textEditorStateModel.savedState
        return state
    }

    /**
     * Blocked unless canRunScroll is set. With a positive delayScrollTime the scroll is posted,
     * and the posted call runs super.scrollBy directly, so the gate is checked only when it is
     * posted.
     */
    override fun scrollBy(x: Int, y: Int) {
        if (canRunScroll) {

            if (delayScrollTime <= 0L) {
                super.scrollBy(x, y)
            } else {

                Log.i("HyperTextEditor", "${Thread.currentThread().name}:scrollBy y:$y")
                postDelayed({ super.scrollBy(x, y) }, delayScrollTime)
            }
        }
    }

    /**
     * Absolute scrolls are blocked by the same gate and are never delayed.
     */
    override fun scrollTo(x: Int, y: Int) {
        if (canRunScroll) {
            super.scrollTo(x, y)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    companion object {
        @JvmField
        val DEFAULT_VALUE: Int = 0

        /**
         * Enter (any action) in a text item. The box itself inserts the newline (the key listener
         * returns false) and to-do rows are split by their input filter, so nothing is split here:
         * the new cursor line may now sit under the input bar, so a throttled check scrolls it up.
         */
        @JvmStatic
        fun handleEnterKey(editor: HyperTextEditorView) {
            editor.scheduleScrollCursorAboveInputBar()
        }

        /**
         * 用字符串替换编辑框当前选区；没有有效选区时追加到末尾
         */
        @JvmStatic
        fun insertTextAtSelection(text: EditText, s: String) {
            // Example: "abcdef" with selection 2..4 and s "XY" becomes "abXYef" with the cursor at
            // 4.
            val selectionStart = text.selectionStart
            val selectionEnd = text.selectionEnd
            if (selectionStart >= 0 && selectionEnd >= 0) {
                text.text.replace(selectionStart, selectionEnd, s)
                text.setSelection(s.length + selectionStart)
                return
            }
            // Reached only when a selection index is negative, that is, when the box has no
            // selection; the text is then appended at the end.
            text.append(s)
        }
    }

}
