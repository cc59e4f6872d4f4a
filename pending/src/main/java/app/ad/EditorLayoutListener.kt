/*
 * Runs once after a layout pass and then unregisters itself, doing one of two jobs picked by mode.
 * Mode 0 reads the rich editor's current width, subtracts the horizontal padding, and updates each
 * rich item for that width. Image and video items get a DispatchTask posted to their container
 * view, carrying the item, its last size and its image view. List items get their stored panel
 * width and their rows' text and checkbox maximum widths rewritten. Any other mode stretches the
 * title's touch area to the full height of its row.
 */
package app.ad

import android.graphics.Rect
import android.view.TouchDelegate
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.dispatch.DispatchTask
import app.calveno.ItemGroup
import app.calveno.CalveNoItemView
import app.calveno.CalveNoItemViewInitData
import app.calveno.CalveNoListLayoutView
import databinding.ItemBinding
import app.util6.ArchiveUtils
import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageLayoutView
import com.ns.yc.yccustomtextlib.edit.feature.image.RichImageView
import com.ns.yc.yccustomtextlib.edit.feature.video.RichVideoLayoutView

class EditorLayoutListener(
    val activity: DiaryEditorActivity,
    val mode: Int,
) : View.OnLayoutChangeListener {
    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int,
    ) {
        // Mode 0 sizes the rich items to the editor's width. Every other value, not just 1, takes
        // the touch-delegate branch.
        when (mode) {
            0 -> {
                // Removing itself first makes each branch a one-shot. Without it, the maxWidth
                // changes below would trigger another layout and run this again.
                v.removeOnLayoutChangeListener(this)
                val binding = activity.binder

                val editorView = binding.richEditor
                val rootLayout = editorView.allRichItemLayout
                val layoutWidth = rootLayout?.width ?: 0
                // A negative padding counts as 0. For example, a 1080 px layout with padding 48
                // gives an itemWidth of 1080 - 96 = 984. A null root layout gives 0 - 2 * padding,
                // which the clamp below raises to 1.
                val padding = editorView.textEditorStateModel.horizontalPadding.let { if (it >= 0) it else 0 }
                // Width left for the rich items after the padding on both sides, at least 1
                val itemWidth =
                    ArchiveUtils
                        .coerceInLong((layoutWidth - 2L * padding).toLong(), 1L, 2147483647L)
                        .toInt()

                val allRichItem = editorView.allRichItem
                for (richItem in allRichItem) {
                    // An image item is skipped unless it has a last size, an image view, an item
                    // view and that constraint layout.
                    if (richItem is RichImageLayoutView) {
                        val richImageLayoutView = richItem
                        val lastSize = richImageLayoutView.lastSize
                        if (lastSize != null) {
                            val imageView = richImageLayoutView.imageView
                            if (imageView != null) {
                                val itemView = richImageLayoutView.itemView
                                if (itemView != null) {
                                    // The continue moves on to the next rich item when the item
                                    // view lacks this layout.
                                    val binding =
                                        itemView.findViewById<ConstraintLayout>(2131363199)
                                            ?: continue
                                    // Posting runs the task on the UI thread after the current
                                    // layout pass, not inside onLayoutChange.
                                    binding.post(
                                        DispatchTask(
                                            binding,
                                            richImageLayoutView,
                                            lastSize,
                                            imageView,
                                            6,
                                        ),
                                    )
                                }
                            }
                        }
                    } else if (richItem is RichVideoLayoutView) {
                        val richVideoLayoutView = richItem
                        val lastSize = richVideoLayoutView.lastSize
                        if (lastSize != null) {
                            val binding = richVideoLayoutView.binding
                            if (binding != null) {
                                // Only the player container is required. The cover image may be
                                // null and is passed on as it is.
                                val richimage = binding.coverImage as RichImageView?
                                val player = binding.playerContainer as ConstraintLayout?
                                if (player != null) {
                                    player.post(
                                        DispatchTask(
                                            player,
                                            richVideoLayoutView,
                                            lastSize,
                                            richimage,
                                            16,
                                        ),
                                    )
                                }
                            }
                        }
                    } else if (richItem is CalveNoListLayoutView) {
                        val calveNoListLayoutView = richItem
                        val init = calveNoListLayoutView.dataInit ?: continue
                        if (itemWidth <= 0) continue
                        // The list's dataInit is rebuilt only when the width changed. stateModel
                        // and supporter carry over, so an unchanged width leaves it as it is.
                        if (init.pannelWidth != itemWidth) {
                            calveNoListLayoutView.dataInit =
                                ItemGroup(
                                    init.stateModel,
                                    init.supporter,
                                    itemWidth,
                                )
                        }
                        val todoList = calveNoListLayoutView.allTodoListItem

                        for (todoItem2 in todoList) {
                            val cache = todoItem2.calveNoItemViewInitData
                            // Rows with no init data, or already at this width, keep their cache
                            // and their current maxWidth.
                            if (cache != null && itemWidth > 0 && cache.pannelWidth != itemWidth) {
                                // 更新 calveNoItemViewInitData 的 pannelWidth
                                val newWidth = itemWidth
                                val supporter = cache.supporter
                                val listLayoutView = cache.calveNoListLayoutView
                                val todoType = cache.todoType
                                val isChecked = cache.isChecked
                                // Every field except the width is copied from the old cache, so
                                // only the panel width changes.
                                val updatedCache =
                                    CalveNoItemViewInitData(
                                        newWidth,
                                        supporter,
                                        listLayoutView,
                                        todoType,
                                        isChecked,
                                    )
                                todoItem2.calveNoItemViewInitData = updatedCache
                                // The row's maximum width comes from the updated cache, so it
                                // reflects the new itemWidth.
                                val todoListItemWidth =
                                    CalveNoItemView.computeMaxWidth(updatedCache)

                                // With no view binding, both maxWidth updates are skipped.
                                val viewBinding = todoItem2.mViewBinding as ItemBinding?
                                viewBinding?.editText?.maxWidth = todoListItemWidth

                                val viewBinding2 = todoItem2.mViewBinding as ItemBinding?
                                viewBinding2?.editCheckBox?.maxWidth = todoListItemWidth
                            }
                        }
                    }
                }
            }

            else -> {
                v.removeOnLayoutChangeListener(this)
                val binding = activity.binder

                // Stretch the title's touch area over the full height of its row
                val title = binding.titleText
                val width = title.width
                val height = title.height

                // The rect starts in the title's own coordinates, covering exactly its bounds.
                val outLocal = Rect(0, 0, width, height)
                // This converts the rect into contentRow's coordinates, which TouchDelegate
                // expects.
                binding.contentRow.offsetDescendantRectToMyCoords(title, outLocal)
                // The horizontal span stays the same while the vertical span becomes the whole
                // row. For example, a 40 px title at y 20 in an 80 px row goes from 20..60 to
                // 0..80.
                outLocal.apply {
                    top = 0
                    bottom = binding.contentRow.height
                }
                // contentRow now forwards touches in that rect to the title, replacing any
                // delegate the row already had.
                val delegate = TouchDelegate(outLocal, title)
                binding.contentRow.touchDelegate = delegate
            }
        }
    }
}
