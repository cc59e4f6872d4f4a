/*
 * Shows tag rows and add-new rows in a RecyclerView, picking the layout per position from the
 * item's class: TagListItem gives view type 1 and TagAddNewItem gives type 2. onCreateViewHolder
 * inflates the layout and finds each child view. onBindViewHolder then fills the row from the
 * adapter's public mode, colour and text fields, which it reads afresh on every bind. Checkbox
 * state is kept in checkedMap by uuid rather than in the views, so it survives view recycling.
 */
package app.tag

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionDispatcher
import app.tag.TagCheckListener as ToggleListener
import app.ui.click.ClickDispatcher
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.checkbox.MaterialCheckBox

class TagListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Backing list: RecyclerView position i shows items[i].
     */
    val items = ArrayList<TagItem>()

    // --- 所有自定义配置属性，统一在此 ---
    var isSelectMode = false
    /**
     * -1 means no colour resource, so select-mode icons are not tinted here; other values are
     * resolved through Context.getColor.
     */
    @ColorRes var checkedItemColor = -1

    // 选中框颜色（status）
    @ColorInt var checkedTintColor = 0
    // 未选中框颜色（status）
    @ColorInt var uncheckedTintColor = 0
    // “添加新项”按钮主题色
    @ColorInt var addIconColor = 0
    /**
     * Title of the add-new row; null shows an empty title.
     */
    var addText: String? = ""
    // “添加新项”文字颜色
    @ColorInt var addTitleColor = 0

    // “添加新项”说明色
    @ColorInt var addSubtitleColor = 0
    // 标签文字颜色
    @ColorInt var selectedTextColor: Int? = null

    /**
     * Maps a tag uuid to its checked state; a uuid not in the map reads as unchecked.
     */
    var checkedMap = LinkedHashMap<String, Boolean>()
    var onSelectionChanged: ActionDispatcher? = null
    var onItemClicked: TagItemClickHandler? = null
    var onAddClicked: TagItemClickHandler? = null

    /**
     * Each branch fetches its child views one by one and stops at the first that comes back null,
     * throwing a NullPointerException that names that view's resource.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(2131558648, parent, false)
                // Set to the id about to be looked up, so when that lookup returns null the
                // message below names exactly that view.
                var missingId = 2131362010
                val checkBox = D1_2.n(2131362010, view) as MaterialCheckBox?
                if (checkBox != null) {
                    missingId = 2131362020
                    val secondaryIcon = D1_2.n(2131362020, view) as ImageView?
                    if (secondaryIcon != null) {
                        missingId = 2131362065
                        val primaryIcon = D1_2.n(2131362065, view) as ImageView?
                        if (primaryIcon != null) {
                            missingId = 2131363614
                            val nameText = D1_2.n(2131363614, view) as TextView?
                            if (nameText != null) {
                                val binding = TagRowBinding(view as ConstraintLayout, checkBox, secondaryIcon, primaryIcon, nameText)
                                return TagListHolder(this, binding)
                            }
                        }
                    }
                }
                // Reached only after a failed lookup; getResourceName turns the id into a readable
                // resource name.
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: ".concat(resourceName))
            }
            2 -> {
                // Same lookup scheme for the add-new row: subtitle, then title, then icon.
                val view = LayoutInflater.from(parent.context).inflate(2131558647, parent, false)
                var missingId = 2131361885
                val subtitleText = D1_2.n(2131361885, view) as TextView?
                if (subtitleText != null) {
                    missingId = 2131361886
                    val titleText = D1_2.n(2131361886, view) as TextView?
                    if (titleText != null) {
                        missingId = 2131362571
                        val iconView = D1_2.n(2131362571, view) as ImageView?
                        if (iconView != null) {
                            val root = view as ConstraintLayout
                            val binding = TagAddRowBinding(root, subtitleText, titleText, iconView, root)
                            return AddNewHolder(this, binding)
                        }
                    }
                }
                val resourceName = view.resources.getResourceName(missingId)
                throw NullPointerException("Missing required view with ID: ".concat(resourceName))
            }
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Holder and item classes line up because getItemViewType derives the view type from the
        // item, and the casts below rely on that.
        val item = items[position]
        when (holder) {
            is TagListHolder -> {
                val binding = holder.binding
                val adapter = holder.adapter
                // A null selectedTextColor leaves the name's current colour unchanged.
                val nameText = binding.nameText as TextView
                // 绑定标签名
                nameText.text = (item as TagListItem).name
                // --- 应用颜色 ---
                adapter.selectedTextColor?.let {
                    nameText.setTextColor(it)
                }
                val cb = binding.checkBox as MaterialCheckBox

                // The checkbox shows only outside select mode; in select mode the two edit icons
                // appear instead.
                if (!adapter.isSelectMode) {
                    cb.visibility = View.VISIBLE
                    // 切断监听
                    cb.setOnCheckedChangeListener(null)
                    // Set custom colors for checked and unchecked states
                    val colorStates = arrayOf(
                        intArrayOf(android.R.attr.state_checked),
                        intArrayOf(-android.R.attr.state_checked)
                    )
                    val colors = intArrayOf(
                        adapter.checkedTintColor,
                        adapter.uncheckedTintColor
                    )
                    // Checked state is tinted checkedTintColor and unchecked state
                    // uncheckedTintColor, rebuilt on each bind from the current field values.
                    cb.buttonTintList = ColorStateList(colorStates, colors)

                    // Load checkbox state from map and set listener
                    val isChecked = adapter.checkedMap[item.uuid] ?: false
                    // Set while no listener is attached, so restoring a recycled row's state does
                    // not report a change; the new listener is added only afterwards.
                    cb.isChecked = isChecked
                    // A fresh listener on each bind carries this row's item, so a recycled
                    // checkbox never reports for the tag it showed before.
                    cb.setOnCheckedChangeListener(
                        ToggleListener(
                            adapter,
                            2,
                            item
                        )
                    )
                } else {
                    cb.visibility = View.GONE
                }

                val secondaryIcon = binding.secondaryIcon as ImageView
                val primaryIcon = binding.primaryIcon as ImageView
                val root: View = binding.root as ConstraintLayout
                // 控制编辑图标显示和点击
                if (adapter.isSelectMode) {
                    primaryIcon.visibility = View.VISIBLE
                    secondaryIcon.visibility = View.VISIBLE
                    if (adapter.checkedItemColor != -1) {
                        primaryIcon.setColorFilter(
                            root.context.getColor(adapter.checkedItemColor)
                        )
                        secondaryIcon.setColorFilter(
                            root.context.getColor(adapter.checkedItemColor)
                        )
                    }
                    // The two icons and the row share RowClickListener and are told apart by the
                    // codes 0, 1 and 2.
                    primaryIcon.setOnClickListener(
                        RowClickListener(
                            adapter,
                            item,
                            0
                        )
                    )
                    secondaryIcon.setOnClickListener(
                        RowClickListener(
                            adapter,
                            item,
                            1
                        )
                    )
                } else {
                    // Gone views take no clicks, so listeners left from a select-mode bind do
                    // nothing here.
                    primaryIcon.visibility = View.GONE
                    secondaryIcon.visibility = View.GONE
                }
                // 行点击
                root.setOnClickListener(
                    RowClickListener(
                        adapter,
                        item,
                        2
                    )
                )
            }
            is AddNewHolder -> {
                // addIconColor, addTitleColor and addSubtitleColor are used directly as colour
                // values, unlike checkedItemColor, which is a resource id.
                val binding = holder.binding
                val adapter = holder.adapter
                (binding.iconView as ImageView).setColorFilter(adapter.addIconColor)
                val titleText = binding.titleText as TextView
                titleText.text = adapter.addText
                titleText.setTextColor(adapter.addTitleColor)
                val subtitleText = binding.subtitleText as TextView
                // The subtitle is this item's own name, while the title is the adapter-wide
                // addText.
                subtitleText.text = (item as TagAddNewItem).name
                subtitleText.setTextColor(adapter.addSubtitleColor)
                // 整行点击
                (binding.container as ConstraintLayout).setOnClickListener(
                    ClickDispatcher(
                        adapter,
                        8,
                        item
                    )
                )
            }
        }
    }

    override fun getItemCount(): Int = items.size
    override fun getItemViewType(position: Int): Int {
        // Any other TagItem subclass also gets type 1, so the cast to TagListItem in
        // onBindViewHolder would then throw.
        return when (items[position]) {
            is TagListItem -> 1
            is TagAddNewItem -> 2
            else -> 1
        }
    }

}

// Java's String.concat, as the row lookups above build their messages.
private fun String.concat(other: String): String = this + other
