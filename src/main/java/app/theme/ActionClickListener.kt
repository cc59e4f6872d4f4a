package app.theme

import android.view.View
import app.mood2.ColorAdapter
import app.mood2.ColorItem
import app.mood2.ColorViewHolder
import app.mood2.IconAdapter
import app.mood2.IconItem
import app.mood2.IconViewHolder
import app.onboarding.OnboardingFragment
import app.onboarding.PlanAdapter
import app.onboarding.PlanViewHolder

/**
 * A click listener that dispatches on [tag]; each branch is the lambda of the call site that
 * builds it, with what that site captured in [a], [b] and [c]:
 *  1 - PlanAdapter (onboarding options): the clicked option is selected or unselected.
 *  3 - ColorAdapter (custom mood colours): the clicked colour becomes the selected one and is
 *      passed to the adapter's onSelect.
 *  4 - IconAdapter (custom mood icons): likewise for the clicked icon.
 *  5 - PhotoWallAdapter (a photo card of the wall): [b] is the adapter, [c] the card's item; the
 *      wall's photos and videos open in MediaPreviewActivity at the tapped one.
 * 10 - the clear button of the editor's notebook selector (MetaLayoutClickHandler): [a] is the
 *      selected ids, [b] the list, [c] the sheet. The selection is emptied, as a row tap toggles
 *      one (StyleOptionAdapter): the count in the header, confirming enabled, the rows redrawn.
 * 11 - the mood entry of the editor's date header (DispatchingAction 16, HeadLayoutView): [b] is
 *      the HeadLayoutView; its view model's mood is picked in the mood sheet (StylePanel).
 * 12 - a background of the editor's background page (LambdaDispatcher 26): [a] is the BgItem, [b]
 *      the BgSelectPage. The background is tried (previewBackground); a premium one, for a user
 *      who is not, opens the premium page, any other becomes the entry's (CloudSwitchTask 16).
 * 14 - a timeline card rebound for a favourite or comment change (DiaryTimelineAdapter): [a] is the
 *      adapter, [b] the card's item, [c] its holder. The tap goes to the adapter's listener as the
 *      holder's full bind sends it: onItemOpen for a compact card, onItemPreview for the others.
 */
class ActionClickListener(
    private val tag: Int,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (tag) {
            1 -> {
                val holder = a as PlanViewHolder
                val fragment = b as OnboardingFragment
                val adapter = c as PlanAdapter
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                val selected = if (fragment.selectedItems.contains(position)) {
                    fragment.selectedItems.remove(position)
                    false
                } else {
                    fragment.selectedItems.add(position)
                    true
                }
                adapter.applySelectionStyle(holder, selected)
            }
            3 -> {
                val adapter = a as ColorAdapter
                val holder = b as ColorViewHolder
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                val old = adapter.selectedIndex
                adapter.selectedIndex = position
                adapter.notifyItemChanged(old)
                adapter.notifyItemChanged(position)
                adapter.onSelect(c as ColorItem)
            }
            4 -> {
                val adapter = a as IconAdapter
                val position = (b as IconViewHolder).bindingAdapterPosition
                if (position == -1) return
                val old = adapter.selectedIndex
                adapter.selectedIndex = position
                adapter.notifyItemChanged(old)
                adapter.notifyItemChanged(position)
                adapter.onSelect(c as IconItem)
            }
            5 -> {
                val photos = (b as app.diary.dispatch.PhotoWallAdapter).items.filter { it.type != 0 }
                app.util4.AppUtils.sharedList = photos.map {
                    com.lp.diary.time.lock.feature.preview.PreviewItem(if (it.isVideo) 1 else 0,
                        (if (it.isVideo) it.videoPath else it.photoUrl).orEmpty(), it.photoUrl, it.diaryIntId)
                }
                v.context.startActivity(android.content.Intent(v.context, com.lp.diary.time.lock.feature.preview.MediaPreviewActivity::class.java)
                    .putExtra("extra_pos", photos.indexOf(c)))
            }
            10 -> {
                val sheet = c as com.lp.diary.time.lock.feature.editor.style.DiaryAttributeDialog
                if (sheet.busy) return
                (a as MutableSet<*>).clear()
                sheet.headerLeft.text = sheet.context.getString(com.lp.diary.time.lock.R.string.selected_notebook_count, 0)
                sheet.setSaveEnabled(true)
                (b as androidx.recyclerview.widget.RecyclerView).adapter?.notifyDataSetChanged()
            }
            11 -> {
                val head = b as com.lp.diary.time.lock.feature.editor.view.HeadLayoutView
                val activity = head.hostActivity ?: return
                val model = head.viewModel ?: return
                com.lp.diary.time.lock.feature.editor.style.StylePanel(activity, model, com.lp.diary.time.lock.feature.editor.style.DiaryMetadataField.MOOD).dialog.show()
            }
            12 -> {
                val item = (a as com.lp.diary.time.lock.feature.panel.background.BgItem).bgParam
                val page = b as com.lp.diary.time.lock.feature.panel.background.BgSelectPage
                page.viewModel.previewBackground.value = item
                if (item.isPremium && !app.util6.ErrorReporter.getInstance().shouldBypassInit()) {
                    app.callbacks2.Closeables.findActivity(page.context)?.let { com.lp.diary.time.lock.feature.list.PremiumGate.startPerActivity(it) }
                } else {
                    com.lp.diary.time.lock.data.cloud.CloudSwitchTask(16, page).invoke()
                    page.selectedBg = item
                }
            }
            14 -> {
                val listener = (a as app.diary.timeline.DiaryTimelineAdapter).itemListener
                val item = b as app.diary.timeline.DiaryItem
                val holder = c as androidx.recyclerview.widget.RecyclerView.ViewHolder
                if (holder is app.timeline.ui.DiaryCompactViewHolder) listener.onItemOpen(item, holder.itemView)
                else listener.onItemPreview(item, holder.itemView)
            }
            else -> throw IllegalStateException("ActionClickListener: no branch for tag $tag")
        }
    }
}
