package app.tag

import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.dialog.AppDialogs
import com.lp.diary.time.lock.feature.dialog.DialogButton
import com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity
import contexts.ContextUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// The rows of TagListAdapter (layout_tag_list_adapter_f8: a tag; layout_tag_list_adapter: the
// "add new tag" row), their holders and their listeners.

/** The views of a tag row. */
class TagRowBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val checkBox: MaterialCheckBox,
    @JvmField val secondaryIcon: ImageView,
    @JvmField val primaryIcon: ImageView,
    @JvmField val nameText: TextView,
)

/** The views of the "add new tag" row; [container] is the row's root. */
class TagAddRowBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val subtitleText: TextView,
    @JvmField val titleText: TextView,
    @JvmField val iconView: ImageView,
    @JvmField val container: ConstraintLayout,
)

class TagListHolder(@JvmField val adapter: TagListAdapter, @JvmField val binding: TagRowBinding) :
    RecyclerView.ViewHolder(binding.root)

class AddNewHolder(@JvmField val adapter: TagListAdapter, @JvmField val binding: TagAddRowBinding) :
    RecyclerView.ViewHolder(binding.root)

/**
 * A tag row's checkbox (kind 2, the only kind built): the new state is stored in the adapter's
 * checkedMap under the tag's uuid and reported to the adapter's listeners, onItemClicked for a
 * checked tag and onAddClicked for an unchecked one (TagItemClickHandler kinds 0 and 1).
 */
class TagCheckListener(
    private val adapter: TagListAdapter,
    private val kind: Int,
    private val item: TagListItem,
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        when (kind) {
            2 -> {
                adapter.checkedMap[item.uuid] = isChecked
                if (isChecked) adapter.onItemClicked?.invoke(item) else adapter.onAddClicked?.invoke(item)
            }
            else -> error("TagCheckListener: kind $kind is built nowhere")
        }
    }
}

/**
 * Clicks on a tag row: [code] 0 is the primary (edit) icon, which asks for a new name; 1 is the
 * secondary (delete) icon, which asks before deleting the tag; 2 is the row itself, which in the
 * picker (checkbox rows) toggles the tag. Both icons are shown only in the tag manager, whose
 * "tags changed" flag is set after a rename or a delete so that leaving it starts a sync.
 */
class RowClickListener(
    private val adapter: TagListAdapter,
    private val item: TagItem,
    private val code: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val tag = item as? TagListItem ?: return
        when (code) {
            0 -> rename(view, tag)
            1 -> delete(view, tag)
            else -> {
                if (!adapter.isSelectMode) {
                    val checked = !(adapter.checkedMap[tag.uuid] ?: false)
                    adapter.checkedMap[tag.uuid] = checked
                    if (checked) adapter.onItemClicked?.invoke(tag) else adapter.onAddClicked?.invoke(tag)
                    val position = adapter.items.indexOf(tag)
                    if (position >= 0) adapter.notifyItemChanged(position)
                }
            }
        }
    }

    private fun rename(view: View, tag: TagListItem) {
        val activity = ContextUtils.findActivity(view.context) ?: return
        var input: EditText? = null
        AppDialogs.showGlassAlert(
            activity,
            activity.getString(R.string.search_tag_manger),
            null,
            DialogButton(activity.getString(android.R.string.ok), onClick = {
                val newName = input?.text?.toString()?.trim().orEmpty()
                // A blank name or an unchanged one saves nothing.
                if (newName.isNotEmpty() && newName != tag.name) {
                    save(activity) { old -> old.copy(name = newName, lastUpdateTime = System.currentTimeMillis()) }
                }
            }),
            DialogButton(activity.getString(android.R.string.cancel)),
        ) { content -> input = AppDialogs.inputFieldStyle().addField(activity, content, tag.name) }
    }

    private fun delete(view: View, tag: TagListItem) {
        val activity = ContextUtils.findActivity(view.context) ?: return
        AppDialogs.showConfirmDialog(tag.name, activity, { save(activity, null) }, { Unit })
    }

    /** Updates the tag with [change], or deletes it when [change] is null, on the IO dispatcher. */
    private fun save(activity: android.app.Activity, change: ((TagLab) -> TagLab)?) {
        val uuid = (item as TagListItem).uuid
        GlobalScope.launch(Dispatchers.IO) {
            val dao = AppBridge.getDatabase().entryDao()
            val old = dao.findByUuid(uuid).firstOrNull() ?: return@launch
            if (change != null) dao.update(change(old)) else dao.delete(old)
            (activity as? TagLabMangerActivity)?.hadUpdateTag = true
        }
    }
}
