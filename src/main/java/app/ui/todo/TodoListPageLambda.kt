package app.ui.todo

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.actions.IndexedAction
import app.util6.ErrorReporter
import app.databinding.TodoListBinding
import tools.ToolsListener as EditorToolsListener
import app.common.util.ColorResolver as ResUtils
import contexts.ContextUtils
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.dialog.DialogLauncher
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.lp.diary.time.lock.feature.panel.todo.TodoListPageView
import com.lp.diary.time.lock.feature.toolbar.ToolbarAction
import com.ns.yc.yccustomtextlib.edit.feature.todolist.TodoType

class TodoListPageLambda(
    val view: TodoListPageView,
    val kind: Int
) : (Any?) -> Any {
    override fun invoke(obj: Any?): Any {
        when (this.kind) {
            0 -> {
                val layout = obj as FrameLayout
                TodoListPageView.defaultValue
                val toolbarActionListener = view.toolsListener
                // With no tools listener set, nothing happens.
                if (toolbarActionListener != null) {
                    val action = ToolbarAction(TodoType.DOT)
                    (toolbarActionListener as EditorToolsListener).onAction(action)
                }
                return Unit
            }
            1 -> {
                val layout = obj as FrameLayout
                TodoListPageView.defaultValue
                // Once both checks pass, the method returns here whether or not a listener is set;
                // in every other case it falls through to the dialog below.
                if (ErrorReporter.getInstance().shouldBypassInit()) {
                    if (NativeLib.isTextFormattingReady()) {
                        val toolbarActionListener = view.toolsListener
                        if (toolbarActionListener != null) {
                            val action = ToolbarAction(TodoType.NORMAL_CHECKBOX)
                            (toolbarActionListener as EditorToolsListener).onAction(action)
                        }
                        return Unit
                    }
                }
                // The dialog needs an activity, found by walking the view's context.
                val context: Context? = view.context
                val activity: Activity? = if (context != null) ContextUtils.findActivity(context) else null
                val appCompatActivity: AppCompatActivity? = if (activity is AppCompatActivity) activity else null
                // Nothing is shown when the view's context does not resolve to an AppCompatActivity activity.
                if (appCompatActivity != null) {
                    DialogLauncher.show(6, appCompatActivity, IndexedAction(13), null)
                }
                return Unit
            }
            else -> {
                val background = obj as BackgroundItem?
                TodoListPageView.defaultValue
                // A null background leaves the page unchanged.
                if (background != null) {
                    val primaryColor: String? = background.primaryColor
                    // The icons start from a resource colour and switch to the background's
                    // primary colour when that is non-empty and parses. A missing '#' is added
                    // first, so "FF8800" becomes "#FF8800". An unparsable string keeps the
                    // default, and its stack trace is printed.
                    var primaryColorInt: Int = ResUtils.getColor(2131100632)
                    if (primaryColor != null && primaryColor.length != 0) {
                        val colorStr =
                            if (!primaryColor.startsWith("#")) "#$primaryColor" else primaryColor
                        try {
                            primaryColorInt = Color.parseColor(colorStr)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    (view.mViewBinding as TodoListBinding?)?.let { ImageTints.tint(it.firstIcon, primaryColorInt) }
                    (view.mViewBinding as TodoListBinding?)?.let { ImageTints.tint(it.secondIcon, primaryColorInt) }
                    (view.mViewBinding as TodoListBinding?)?.let { ImageTints.tint(it.thirdIcon, primaryColorInt) }
                    val secondaryColor: String? = background.secondaryColor
                    // The dividers follow the same rule, using the secondary colour and their own
                    // default.
                    var secondaryColorInt: Int = ResUtils.getColor(2131100616)
                    if (secondaryColor != null && secondaryColor.length != 0) {
                        val colorStr3 =
                            if (!secondaryColor.startsWith("#")) "#$secondaryColor" else secondaryColor
                        try {
                            secondaryColorInt = Color.parseColor(colorStr3)
                        } catch (e2: Exception) {
                            e2.printStackTrace()
                        }
                    }
                    (view.mViewBinding as TodoListBinding?)?.firstDivider?.setBackgroundColor(secondaryColorInt)
                    (view.mViewBinding as TodoListBinding?)?.secondDivider?.setBackgroundColor(secondaryColorInt)
                    (view.mViewBinding as TodoListBinding?)?.thirdDivider?.setBackgroundColor(secondaryColorInt)
                    (view.mViewBinding as TodoListBinding?)?.fourthDivider?.setBackgroundColor(secondaryColorInt)
                    (view.mViewBinding as TodoListBinding?)?.fifthDivider?.setBackgroundColor(secondaryColorInt)
                    (view.mViewBinding as TodoListBinding?)?.sixthDivider?.setBackgroundColor(secondaryColorInt)
                    // Dark backgrounds give both containers their own mutated copy of the card
                    // drawable, tinted with a resource colour at alpha 8 of 255, which is nearly
                    // transparent. mutate() keeps these changes off other users of the same
                    // drawable.
                    if (background.translucentCards) {
                        val secondDrawable =
                            view.resources.getDrawable(2131230877).mutate() as GradientDrawable
                        secondDrawable.setColor(ResUtils.getColor(2131100728))
                        secondDrawable.alpha = 8
                        (view.mViewBinding as TodoListBinding?)?.let { it.firstContainer.background = secondDrawable }
                        val tertDrawable =
                            view.resources.getDrawable(2131230877).mutate() as GradientDrawable
                        tertDrawable.setColor(ResUtils.getColor(2131100728))
                        tertDrawable.alpha = 8
                        (view.mViewBinding as TodoListBinding?)?.let { it.secondContainer.background = tertDrawable }
                    } else {
                        // Otherwise both containers get the card drawable at full alpha 255.
                        val secondDrawable =
                            view.resources.getDrawable(2131230877) as GradientDrawable
                        secondDrawable.alpha = 255
                        (view.mViewBinding as TodoListBinding?)?.let { it.firstContainer.background = secondDrawable }
                        val tertDrawable =
                            view.resources.getDrawable(2131230877) as GradientDrawable
                        tertDrawable.alpha = 255
                        (view.mViewBinding as TodoListBinding?)?.let { it.secondContainer.background = tertDrawable }
                    }
                }
                return Unit
            }
        }
    }
}

/** Inserts an empty to-do list of the action's type into the editor the tools serve. */
private fun EditorToolsListener.onAction(action: ToolbarAction) {
    // Adds a single empty-text item of the action's to-do type to the editor behind the listener.
    editor.addTodoList(arrayListOf(app.calveno.CalveNoItemData("", action.todoType, false)))
}

/** Tints an icon of the page. */
private object ImageTints {
    fun tint(view: android.widget.ImageView, color: Int) {
        // Replaces the icon's tint with a single-colour list, so every state draws in that colour.
        androidx.core.widget.ImageViewCompat.setImageTintList(view, android.content.res.ColorStateList.valueOf(color))
    }
}

// The page's colours from the editor background: icons take the background's toolbar colour,
// dividers its colour for unavailable items, and dark backgrounds get the faint translucent cards.
private val BackgroundItem.primaryColor: String? get() = curRecToolBarColor
private val BackgroundItem.secondaryColor: String? get() = curRecUnableColorInEditPage
private val BackgroundItem.translucentCards: Boolean get() = isDark
