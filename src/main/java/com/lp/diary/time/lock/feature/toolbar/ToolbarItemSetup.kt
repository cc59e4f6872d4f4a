package com.lp.diary.time.lock.feature.toolbar

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.textpanel.TextColorData
import com.ns.yc.yccustomtextlib.edit.EffectScope
import freeedit.FreeEditSession

/**
 * The lists of the formatting toolbar. [kind] 0 is the colour strip: one swatch per TextColorData
 * (a clear entry removes the highlight); a tap colours the selected text or its background,
 * after the toolbar's free-session check (tryApplyFormatUpdate). [kind] 1 is the tool row: one
 * icon per ToolBarItem; the colour and highlight tools open the colour strip in their mode, the
 * add and font tools open the fun page and the text page in the editor's panel.
 */
class ToolbarItemSetup(private val toolBar: InputToolBar, private val kind: Int) :
    ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
        override fun areItemsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
        override fun areContentsTheSame(oldItem: Any, newItem: Any): Boolean = oldItem == newItem
    }) {

    private class Holder(val image: ImageView) : RecyclerView.ViewHolder(FrameLayout(image.context).apply {
        addView(image, FrameLayout.LayoutParams(-1, -1))
    })

    /** Java callers set the list through here. */
    fun setItems(items: List<Any>) = submitList(items)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val density = parent.resources.displayMetrics.density
        val size = (if (kind == 0) 32 else 44) * density
        val image = ImageView(parent.context)
        val holder = Holder(image)
        holder.itemView.layoutParams = RecyclerView.LayoutParams(
            if (kind == 1 && toolBar.itemWidth > 0) toolBar.itemWidth else size.toInt(), size.toInt()
        )
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image = (holder as Holder).image
        when (val item = getItem(position)) {
            is TextColorData -> {
                image.background = GradientDrawable().apply {
                    shape = GradientDrawable.OVAL
                    if (item.isClear) setStroke(2, toolBar.textColor) else setColor(Color.parseColor(item.color))
                }
                image.setImageDrawable(null)
                holder.itemView.setOnClickListener { applyColor(item) }
            }
            is ToolBarItem -> {
                val pad = item.padding.toInt()
                image.setPadding(pad, pad, pad, pad)
                image.setTintedIcon(item.icon, toolBar.textColor)
                holder.itemView.contentDescription = holder.itemView.context.getString(item.accessibilityLabelRes)
                holder.itemView.setOnClickListener {
                    when (item.type) {
                        is FontColorToolType -> toolBar.setTextColorMode(TextColorMode.TEXT_COLOR)
                        is HighlightToolType -> toolBar.setTextColorMode(TextColorMode.BACKGROUND_COLOR)
                        is AddToolType -> toolBar.funPagePresenter?.showFunPage()
                        is FontToolType -> toolBar.funPagePresenter?.showTextPage()
                        else -> {}
                    }
                }
                holder.itemView.visibility = if (item.type.showIcon) View.VISIBLE else View.INVISIBLE
            }
        }
    }

    private fun applyColor(item: TextColorData) {
        val editor = toolBar.editorView ?: return
        if (toolBar.tryApplyFormatUpdate(editor)) return
        val effect = when {
            toolBar.textColorMode == TextColorMode.TEXT_COLOR ->
                TextForegroundColorEffect(Color.parseColor(item.color), EffectScope.SELETED)
            item.isClear -> RemoveEffect(15, EffectScope.SELETED)
            else -> TextBackgroundColorEffect(Color.parseColor(item.color), EffectScope.SELETED)
        }
        editor.applyEffect(effect)
        if (FreeEditSession.freeSessionActive) FreeEditSession.sessionUsed = true
    }
}
