/*
 * A formatting toolbar for a rich text editor: it inflates its own layout, wires the style buttons
 * and the size and colour pickers to debounced click handlers, and switches between the item list
 * and the size, colour and highlight panels. Tinting and panel switching act through mViewBinding
 * and do nothing while it is null. The focused edit text's selection is captured as a
 * SelectionSnapshot and checked again later with isSelectionValid, because the user may have moved
 * the cursor in between. Hiding the keyboard through attachToActivity hands the finishing work to
 * decorCallback, run either from a global layout listener on the decor view or before the next
 * draw. onDetachedFromWindow clears that listener, the lifecycle observer and any tasks still
 * posted on the handler.
 */
package com.lp.diary.time.lock.feature.toolbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ui.base.BindingFrameLayout
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.chart.ActionDispatcher
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import databinding.InputToolbarBinding
import app.textpanel.ColorPalette
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.util6.ErrorReporter
import app.common.util.ColorResolver
import freeedit.FreeEditSession
import app.textpanel.TextColorData
import tools.ToolsListener
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setGone
import app.util5.AppUtils.Companion.setVisible

class InputToolBar(
    context: Context,
    attrs: AttributeSet
) : BindingFrameLayout<InputToolbarBinding>(context, attrs) {

    // Runs before the properties below are initialized.
    init {
        // Since this block comes before the property initializers, every field initBinding reads
        // still holds its JVM default here; for example, textColor is 0 and handler is null.
        initBinding()
    }

    /**
     * Panel codes for showPanel; any other value, MODE_NONE included, shows the item list.
     */
    @JvmField
    val MODE_SIZE = 1
    val MODE_COLOR = 2
    val MODE_HIGHLIGHT = 3
    /**
     * The setter gets another JVM name because the default setTextColorMode(TextColorMode) would
     * clash with the function of the same name and signature below.
     */
    @set:JvmName("setTextColorModeValue")
    var textColorMode: TextColorMode = TextColorMode.TEXT_COLOR
    /**
     * Number of items per row in itemList; while it is 0, updateItemWidth returns at once, which
     * also keeps it from dividing by zero.
     */
    @JvmField
    var columnCount = 0
    var itemWidth = 0
    /**
     * Bound to the main looper so delayed selection tasks run on the UI thread; removeCallbacks
     * only works on this same handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Delay in milliseconds before the EditorFocusTask posted by schedulePendingSelection runs.
     */
    val clickDelayMillis = 200L
    var selectionRunnable: EditorFocusTask? = null
    var layoutRunnable: InputToolBarTask? = null
    var pendingSelection: SelectionSnapshot? = null
    var toolbarView: View? = null
    @JvmField
    var editorView: RichTextEditorView? = null
    var visibilityListener: (() -> Unit)? = null
    /**
     * Only tested for null, in onKeyboardVisibilityChanged, to decide whether the visibility
     * listener is called.
     */
    var pendingState: Pair<*, *>? = null
    /**
     * Tint for every toolbar icon and for the size preview texts, applied by applyIconTint.
     */
    var textColor = ColorResolver.resolveColor(R.color.toolbar_icon)

    // The icons are tinted again now that textColor holds its colour.
    init {
        applyIconTint()
    }
    var colorHelper: ToolsListener? = null
    @JvmField
    var decorCallback: (() -> Unit)? = null
    var decorView: View? = null
    var layoutListener: ToolBarLayoutListener? = null
    @JvmField
    var pendingSizeRange: Pair<Int, Int>? = null
    var lifecycle: androidx.lifecycle.Lifecycle? = null
    /**
     * Removed from lifecycle in onDetachedFromWindow, so the owner no longer holds this view once
     * it is off the window.
     */
    val lifecycleObserver = ToolbarLifecycleObserver(2, this)

    /** The view drawn behind the navigation bar below the toolbar. */
    var navigationBarBgArea: View? = null
    /** Where the toolbar's panels (backgrounds, to-do list, fun page) are shown. */
    var panelContainer: ViewGroup? = null
    var funPagePresenter: funpanel.FunPagePresenter? = null
    // The names the editor screen uses for the toolbar's own state.
    var boundLifecycle: androidx.lifecycle.Lifecycle? by this::lifecycle
    var pendingInsertion: SelectionSnapshot? by this::pendingSelection
    var pendingRunnable: InputToolBarTask? by this::layoutRunnable
    /**
     * The same handler that carries the delayed tasks, so callers can remove what the toolbar has
     * posted.
     */
    val uiHandler: Handler get() = handler

    /** The editor the toolbar formats; the lock check and the effects go to it. */
    val lockTarget: RichTextEditorView? get() = editorView
    val richEditor: RichTextEditorView? get() = editorView

    /** True when the format update is taken over (locked), as in ToolbarItemSetup.applyColor. */
    fun isLocked(editor: RichTextEditorView?): Boolean = tryApplyFormatUpdate(editor)

    /** The toolbar's text size button. */
    val textSizeView: View? get() = mViewBinding?.btnTextSize

    fun selectItem(view: View?) {
        view?.isSelected = true
    }

    /** A pending selection that no longer matches the edited text is dropped. */
    fun onEditorContentChanged() {
        // For example, a snapshot taken for 2..5 is dropped once the field's selection becomes
        // 2..6 or another field takes focus.
        pendingSelection?.let { if (!isSelectionValid(it)) cancelPendingSelection() }
    }

    /** Back to the item list, with the open panel page closed. */
    fun closePanels() {
        // Any posted selection task is cancelled first; code 0 matches no mode and falls through
        // to the item list.
        cancelPendingSelection()
        funPagePresenter?.hide()
        showPanel(0)
    }

    fun releaseResources() {
        // Clearing decorCallback first keeps a pending pre-draw action from running the old
        // callback.
        decorCallback = null
        removeLayoutListener()
    }

    fun onHostResume() {
        applyIconTint()
        updateHintVisibility()
    }

    /**
     * Forwards to onKeyboardVisibilityChanged under the name callers use.
     */
    fun updateKeyboardState(visible: Boolean) = onKeyboardVisibilityChanged(visible)

    override fun getViewBinding(): InputToolbarBinding {
        // Inflating with attachToRoot false and then adding the view gives it layout params built
        // from this FrameLayout.
        val v = LayoutInflater.from(context).inflate(R.layout.input_toolbar, this, false)
        addView(v)
        // The first child that cannot be found aborts with its resource name.
        fun missing(id: Int): Nothing =
            throw NullPointerException("Missing required view with ID: ".plus(v.resources.getResourceName(id)))
        // Each result is cast to the view type the binding expects, and a null result goes to
        // missing, so a layout without any one of these views fails while the toolbar is being
        // built.
        val btnBold = D1_2.n(2131362004, v) as ImageView? ?: missing(2131362004)
        val btnColor = D1_2.n(2131362013, v) as ImageView? ?: missing(2131362013)
        val btnDeleteLine = D1_2.n(2131362022, v) as ImageView? ?: missing(2131362022)
        val btnItalic = D1_2.n(2131362039, v) as ImageView? ?: missing(2131362039)
        val btnTextHighlight = D1_2.n(2131362092, v) as ImageView? ?: missing(2131362092)
        val btnTextSize = D1_2.n(2131362093, v) as ImageView? ?: missing(2131362093)
        val btnUnderline = D1_2.n(2131362097, v) as ImageView? ?: missing(2131362097)
        val closeColorListBtn = D1_2.n(2131362193, v) as ImageView? ?: missing(2131362193)
        val closeSizeListBtn = D1_2.n(2131362196, v) as ImageView? ?: missing(2131362196)
        val colorList = D1_2.n(2131362219, v) as RecyclerView? ?: missing(2131362219)
        val colorPanel = D1_2.n(2131362222, v) as ConstraintLayout? ?: missing(2131362222)
        val hintView = D1_2.n(2131363244, v) as ImageView? ?: missing(2131363244)
        // The inflated root itself serves as the binding's root view.
        val root = v as FrameLayout
        val textSizeBody = D1_2.n(2131363470, v) as TextView? ?: missing(2131363470)
        val textSizeExtraLarge = D1_2.n(2131363471, v) as TextView? ?: missing(2131363471)
        val textSizeLarge = D1_2.n(2131363472, v) as TextView? ?: missing(2131363472)
        val highlightPanel = D1_2.n(2131363475, v) as ConstraintLayout? ?: missing(2131363475)
        val textSizeSmall = D1_2.n(2131363474, v) as TextView? ?: missing(2131363474)
        val toolbarCard = D1_2.n(2131363795, v) as MaterialCardView? ?: missing(2131363795)
        val toolbarHighlight = D1_2.n(2131363796, v) as EditorToolbarHighlightView? ?: missing(2131363796)
        val itemList = D1_2.n(2131363801, v) as RecyclerView? ?: missing(2131363801)
        val sizePanel = D1_2.n(2131363802, v) as ConstraintLayout? ?: missing(2131363802)
        // Arguments are positional, so this order has to match the binding constructor.
        return InputToolbarBinding(
            root, btnBold, btnColor, btnDeleteLine, btnItalic, btnTextHighlight, btnTextSize,
            btnUnderline, closeColorListBtn, closeSizeListBtn, colorList, colorPanel, hintView,
            textSizeBody, textSizeExtraLarge, textSizeLarge, highlightPanel, textSizeSmall,
            toolbarCard, toolbarHighlight, itemList, sizePanel
        )
    }

    override fun initBinding() {
        super.initBinding()
        // The colour list starts with the shared presets; setTextColorMode later swaps in the
        // highlight palette.
        val colors = ColorPalette.getPresetColors()
        mViewBinding?.apply {
            colorList.apply {
                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                adapter = ToolbarItemSetup(this@InputToolBar, 0).also { it.submitList(colors.toList()) }
            }

            // Each size button shows its preview text at that level's own size with an
            // accessibility label, and clicks on it are debounced by 500 ms.
            listOf(
                RichTextSizeLevel.SMALL to textSizeSmall,
                RichTextSizeLevel.BODY to textSizeBody,
                RichTextSizeLevel.LARGE to textSizeLarge,
                RichTextSizeLevel.EXTRA_LARGE to textSizeExtraLarge
            ).forEach { (level, view) ->
                view.text = level.previewText
                view.textSize = level.previewTextSizeSp.toFloat()
                view.contentDescription = context.getString(level.accessibilityLabelRes)
                setDebouncedClickListener(view, 500L, ActionDispatcher(this@InputToolBar, 22, level))
            }
        }

        // View.post runs the task after the current message and, while the view is still detached,
        // waits until it is attached.
        post(InputToolBarTask(this, 1))

        mViewBinding?.apply {
            // Each button gets its own ToolbarItemHandler code and a 500 ms debounce, so fast
            // repeated taps count once.
            btnBold.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    6
                ))
            }
            btnItalic.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    7
                ))
            }
            btnDeleteLine.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    8
                ))
            }
            btnUnderline.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    9
                ))
            }
            btnColor.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    10
                ))
            }
            btnTextHighlight.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    0
                ))
            }
            btnTextSize.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    1
                ))
            }
            closeColorListBtn.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    2
                ))
            }
            closeSizeListBtn.run {
                setDebouncedClickListener(this, 500L, ToolbarItemHandler(this@InputToolBar,
                    3
                ))
            }

            // During construction textColor is still 0 here, which is why the later init block
            // tints the icons again.
            applyIconTint()
        }
    }

    fun cancelPendingSelection() {
        // The callback is removed before the fields are cleared, so a cancelled snapshot can never
        // reach the editor.
        selectionRunnable?.let { handler.removeCallbacks(it) }
        selectionRunnable = null
        pendingSelection = null
    }

    // Returns true when the format update was taken over by the coroutine below.
    fun tryApplyFormatUpdate(editor: RichTextEditorView?): Boolean {
        // Returns false in the bypass cases; in every other case it returns true, whether or not a
        // snapshot was taken.
        if (ErrorReporter.getInstance().shouldBypassInit()) return false
        if (FreeEditSession.bypassed || FreeEditSession.freeSessionActive) return false
        if (ErrorReporter.getInstance().shouldBypassInit() && NativeLib.isTextFormattingReady()) return false
        var selection: SelectionSnapshot? = null
        val editText = editor?.lastFocusEditText
        if (editor != null && editText != null) {
            // A snapshot is taken only for a non-empty, in-range selection on an attached field
            // that belongs to this editor; a cursor at 4..4 gives none.
            val existsInEditor = editor.isTitleEditText(editText) || editor.getAllEditText().any { it === editText }
            val start = editText.selectionStart
            val end = editText.selectionEnd
            if (existsInEditor && editText.isAttachedToWindow && start >= 0 &&
                end > start && end <= editText.length()
            ) {
                selection = SelectionSnapshot(editText, start, end)
            }
        }
        // The launch is dispatched to a later main-thread turn, so the snapshot is checked again
        // before the toolbar is hidden and colorHelper is dismissed.
        MainScope().launch {
            selection?.let {
                if (isSelectionValid(it)) {
                    visibility = View.GONE
                    colorHelper?.onDismiss()
                }
            }
        }

        return true
    }

    /**
     * Nothing happens when willAnimate is false; when it is true, the listener is called whatever
     * forceCallback says.
     */
    fun dispatchVisibilityCallback(willAnimate: Boolean, forceCallback: Boolean) {
        if (willAnimate) {
            if (forceCallback) visibilityListener?.invoke()
            else visibilityListener?.invoke()
        }
    }

    fun onKeyboardVisibilityChanged(hasKeyboard: Boolean) {
        // With a listener set, a visible keyboard calls it only while pendingState is non-null,
        // and a hidden keyboard drops the bottom margin to 0.
        val keyboardCallback = visibilityListener
        if (keyboardCallback != null) {
            if (hasKeyboard) {
                if (pendingState != null) {
                    dispatchVisibilityCallback(true, false)
                }
            } else {
                (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
                requestLayout()
            }
        }

        requestLayout()

        // When an attach is waiting and the keyboard is now gone, the decor listener is removed,
        // the margin reset, and decorCallback run before the next draw.
        if (!hasKeyboard && decorCallback != null) {
            removeLayoutListener()
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
            requestLayout()
            doOnPreDraw {
                decorCallback?.invoke()
            }
        }
    }

    /**
     * Valid only if the field still belongs to the editor, is attached, still has focus and has
     * exactly the stored selection within its text; for example, 2..5 stays valid only while the
     * field's selection is still 2..5.
     */
    fun isSelectionValid(selectionInfo: SelectionSnapshot): Boolean {
        val editor = editorView ?: return false
        val editText = selectionInfo.editText
        val existsInEditor = editor.isTitleEditText(editText) || editor.getAllEditText().any { it === editText }
        return existsInEditor && editText.isAttachedToWindow && editor.lastFocusEditText === editText &&
                editText.selectionStart == selectionInfo.start && editText.selectionEnd == selectionInfo.end &&
                selectionInfo.end <= editText.length()
    }

    fun schedulePendingSelection() {
        // Runs only during an active, unused free session that is not bypassed.
        if (ErrorReporter.getInstance().shouldBypassInit()) return
        if (FreeEditSession.bypassed || !FreeEditSession.freeSessionActive || FreeEditSession.sessionUsed) return
        val editor = editorView ?: return
        val editText = editor.lastFocusEditText ?: return
        val start = editText.selectionStart
        val end = editText.selectionEnd
        // Empty, reversed or out-of-range selections are skipped; for example, 3..3 or 0..20 on a
        // 10-character field.
        if (start < 0 || end <= start || end > editText.length()) return
        val selection = SelectionSnapshot(editText, start, end)
        pendingSelection = selection
        val runnable = EditorFocusTask(this, selection, 0)
        selectionRunnable = runnable
        handler.postDelayed(runnable, clickDelayMillis)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Only width changes repost the task; a change in height alone does not.
        if (w != oldw) {
            post(InputToolBarTask(this, 2))
        }
    }

    fun updateHintVisibility() {
        // INVISIBLE keeps the hint's space, so the toolbar's height does not change when it hides.
        mViewBinding?.hintView?.visibility =
            if (ErrorReporter.getInstance().shouldBypassInit()) View.INVISIBLE
            else View.VISIBLE
    }

    /**
     * Called from initBinding, the second init block and onHostResume, so each icon and preview
     * follows the current textColor.
     */
    fun applyIconTint() {
        mViewBinding?.apply {
            btnBold.setTintedIcon(R.drawable.toolbar_btn_bold, textColor)
            btnItalic.setTintedIcon(R.drawable.toolbar_btn_italic, textColor)
            btnDeleteLine.setTintedIcon(R.drawable.toolbar_btn_strikethrough, textColor)
            btnUnderline.setTintedIcon(R.drawable.toolbar_btn_underline, textColor)
            btnColor.setTintedIcon(R.drawable.toolbar_btn_text_color, textColor)
            btnTextHighlight.setTintedIcon(R.drawable.toolbar_btn_highlighter, textColor)
            btnTextSize.setTintedIcon(R.drawable.toolbar_btn_text_size, textColor)
            closeColorListBtn.setTintedIcon(R.drawable.ic_close, textColor)
            closeSizeListBtn.setTintedIcon(R.drawable.ic_close, textColor)
            textSizeSmall.setTextColor(textColor)
            textSizeBody.setTextColor(textColor)
            textSizeLarge.setTextColor(textColor)
            textSizeExtraLarge.setTextColor(textColor)
        }
    }

    override fun onDetachedFromWindow() {
        // The pending selection and the posted tasks are cleared before super, so none of them
        // runs against a detached view.
        cancelPendingSelection()
        decorCallback = null
        removeLayoutListener()
        lifecycle?.removeObserver(lifecycleObserver)
        lifecycle = null
        layoutRunnable?.let { handler.removeCallbacks(it) }
        layoutRunnable = null
        super.onDetachedFromWindow()
    }

    fun removeLayoutListener() {
        decorView?.let { view ->
            layoutListener?.let { listener ->
                if (view.viewTreeObserver.isAlive) {
                    view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
                }
            }
        }
        decorView = null
        layoutListener = null
    }

    fun showSizeModeIfAvailable() {
        val range = pendingSizeRange
        // With no range set, or with equal ends, the item list is shown.
        if (range != null && range.second != range.first) showPanel(MODE_SIZE)
        else showPanel(0)
    }

    /**
     * Text color uses the shared presets. Highlight uses a fixed palette whose first entry clears
     * the highlight and the rest are colours.
     */
    fun setTextColorMode(mode: TextColorMode) {
        // The mode is stored before the list is swapped, so adapter callbacks see the new mode.
        textColorMode = mode
        mViewBinding?.apply {
            val colors = if (mode == TextColorMode.TEXT_COLOR)
                ColorPalette.getPresetColors()
            else listOf(
                TextColorData(isClear = true),
                TextColorData("#F7E7A9"),
                TextColorData("#F6D0B4"),
                TextColorData("#F3C4CE"),
                TextColorData("#C5E4D5"),
                TextColorData("#C9DDF2"),
                TextColorData("#DCCFED")
            )
            (colorList.adapter as ToolbarItemSetup).submitList(colors)
        }
        showPanel(MODE_COLOR)
    }

    fun attachToActivity(activity: androidx.appcompat.app.AppCompatActivity, callback: () -> Unit) {
        // Only the first call sets up the hide sequence; later calls while a callback is pending
        // only replace it.
        val hasCallback = decorCallback != null
        decorCallback = callback
        if (hasCallback) return

        val window = activity.window
        val decorView = window.decorView

        // Missing root insets count as no keyboard, so the callback runs before the next draw.
        val hasKeyboard = ViewCompat.getRootWindowInsets(decorView)?.isVisible(WindowInsetsCompat.Type.ime()) == true

        if (hasKeyboard) {
            this.decorView = decorView
            // The listener is kept so removeLayoutListener can detach it from this same decor
            // view.
            val listener = ToolBarLayoutListener(decorView, this)
            decorView.viewTreeObserver.addOnGlobalLayoutListener(listener)
            layoutListener = listener

            // The layout listener takes over once the keyboard has gone.
            WindowInsetsControllerCompat(window, decorView).hide(WindowInsetsCompat.Type.ime())
        } else {
            // With no keyboard to wait for, the margin is reset and decorCallback runs just before
            // the next draw.
            removeLayoutListener()
            (layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin = 0
            requestLayout()
            doOnPreDraw {
                decorCallback?.invoke()
            }
        }
    }

    fun showPanel(mode: Int) {
        // Every panel needs hasPremiumFeature; without it, any mode falls to the item list.
        when {
            mode == MODE_SIZE && ErrorReporter.getInstance().hasPremiumFeature() -> {
                mViewBinding?.apply {
                    sizePanel.setVisible()
                    colorPanel.setGone()
                    highlightPanel.setGone()
                    itemList.setGone()
                }
            }
            mode == MODE_COLOR && ErrorReporter.getInstance().hasPremiumFeature() -> {
                mViewBinding?.apply {
                    colorPanel.setVisible()
                    highlightPanel.setGone()
                    sizePanel.setGone()
                    itemList.setGone()
                }
            }
            mode == MODE_HIGHLIGHT && ErrorReporter.getInstance().hasPremiumFeature() -> {
                mViewBinding?.apply {
                    highlightPanel.setVisible()
                    colorPanel.setGone()
                    sizePanel.setGone()
                    itemList.setGone()
                }
            }
            else -> {
                mViewBinding?.apply {
                    itemList.setVisible()
                    colorPanel.setGone()
                    highlightPanel.setGone()
                    sizePanel.setGone()
                }
            }
        }
        // The hint is re-evaluated after every switch, whatever panel is shown.
        updateHintVisibility()
    }

    fun updateItemWidth(forceRebind: Boolean) {
        if (columnCount == 0) return
        mViewBinding?.apply {
            val margins = itemList.layoutParams as? ViewGroup.MarginLayoutParams
            val horizontalMargins = (margins?.leftMargin ?: 0) + (margins?.rightMargin ?: 0)
            val availableWidth =
                (width - paddingLeft - paddingRight - horizontalMargins).takeIf { it > 0 } ?: return
            // For example, width 1080, no padding and margins of 24 + 24 leave 1032, which over 4
            // columns gives an item width of 258.
            val newItemWidth = availableWidth / columnCount
            if (newItemWidth == itemWidth) return
            itemWidth = newItemWidth
            if (forceRebind) {
                // Only the first columnCount positions are rebound, enough for a single row.
                itemList.adapter?.notifyItemRangeChanged(0, columnCount)
            }
        }
    }

    companion object {
        /**
         * Matches no mode branch in showPanel, so passing it shows the item list.
         */
        const val MODE_NONE = 0
    }
}
