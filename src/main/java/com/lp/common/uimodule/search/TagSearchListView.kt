/*
 * A searchable, reorderable tag list with a text field, a list and a "+" button. Typing filters
 * the master list `allItems` into the adapter's `items`, and `isFiltered` records whether a query
 * is active. Dragging reorders the adapter's items and copies the new order back into `allItems`;
 * while a query is active the drag predicate returns false. `initBinding` must run before
 * `setItems` or `bindData`, because both read the lateinit `tagListAdapter`. `bindData` stores the
 * selection map and callbacks, and `getAllSelectedItems` reads that map.
 */
package com.lp.common.uimodule.search

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.theme.transition.ThemeTransitionManager
import com.google.android.gms.internal.measurement.D1_2
import com.lp.common.uimodule.R
import databinding.SearchViewBinding
import app.callbacks.ActionDispatcher
import app.tag.TagAddNewItem
import app.tag.TagItemClickHandler
import app.tag.TagItem
import app.tag.TagItemTouchCallback
import app.tag.TagListAdapter
import app.tag.TagSelectionCallback
import app.theme.ThemeColors
import ui.base.BindingConstraintLayout
import app.common.util.ColorResolver.resolveColor
import java.util.Collections

class TagSearchListView(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<SearchViewBinding>(context, attrs, null) {
    companion object {
        const val DEFAULT_POSITION = 0
    }

    /**
     * The full, unfiltered list; the adapter's `items` holds only what is on screen, which is a
     * subset while a query is active.
     */
    val allItems: ArrayList<TagItem> = ArrayList()
    lateinit var tagListAdapter: TagListAdapter
    var isFiltered = false
    var isMultiSelect = false
    /**
     * Keys mapped to checked flags; `bindData` replaces this map and passes the same reference to
     * the adapter as its `checkedMap`.
     */
    var selectedMap = linkedMapOf<String, Boolean>()
    var selectionListener: TagSelectionCallback? = null
    /** Told when a drag ends, after the list is redrawn in its new order (the tag manager stores it). */
    var onDragEnd: (() -> Unit)? = null

    /**
     * Creates the adapter first, because the text watcher, the drag callback and every later
     * method read `tagListAdapter`.
     */
    override fun initBinding() {
        super.initBinding()
        tagListAdapter = TagListAdapter()
        mViewBinding?.list?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = tagListAdapter
            // With no animator, `notifyDataSetChanged` and the move notifications redraw rows
            // without change animations.
            itemAnimator = null
        }

        mViewBinding?.tag?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                val query = s?.toString().orEmpty()
                // This is set before filtering, so the drag predicate sees the new state as soon
                // as any text is typed.
                isFiltered = query.isNotEmpty()
                val filteredList = filterItems(query)
                tagListAdapter.items.clear()
                tagListAdapter.items.addAll(filteredList)
                tagListAdapter.notifyDataSetChanged()
            }
        })
        // This cast throws ClassCastException if the current theme is not a ThemeColors.
        val currentTheme = ThemeTransitionManager.getCurrentTheme() as ThemeColors
        if (currentTheme.isDarkMode()) {
            mViewBinding?.tag?.setBackgroundResource(R.drawable.search_view_back_dark)
        } else {
            mViewBinding?.tag?.setBackgroundResource(
                (ThemeTransitionManager.getCurrentTheme() as ThemeColors).backgroundRes
            )
        }
        // The first lambda swaps two adapter positions on each move, the second returns false
        // while a query is active, and the third copies the resulting order back.
        val callback = TagItemTouchCallback(
            { from, to ->
                val items = tagListAdapter.items
                // Out-of-range positions are ignored, so `Collections.swap` never throws
                // `IndexOutOfBoundsException`.
                if (from in items.indices && to in items.indices) {
                    Collections.swap(items, from, to)
                    tagListAdapter.notifyItemMoved(from, to)
                }
            },
            { !isFiltered },
            {
                // The adapter holds every item here only because drags are blocked while filtered;
                // otherwise `allItems` would shrink to the visible subset.
                allItems.clear()
                allItems.addAll(tagListAdapter.items)
                tagListAdapter.notifyDataSetChanged(); onDragEnd?.invoke()
            },
        )
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(mViewBinding?.list)
        // The "+" (shown only while the query is empty) offers the typed name as a new tag, as the
        // list's "add" row does; the listener's name checks answer an empty one.
        mViewBinding?.add?.setOnClickListener {
            selectionListener?.onTagCreate(mViewBinding?.tag?.text?.toString().orEmpty())
        }
    }

    override fun getViewBinding(): SearchViewBinding {
        val view = LayoutInflater.from(context).inflate(R.layout.search_view, this, false)
        addView(view)
        // Id of the child view that is looked up next; reported if it is missing
        var missingId = 2131362390
        // When a lookup comes back null the chain stops, and the id held in `missingId` at that
        // point names the missing view in the exception.
        val divider = D1_2.n(2131362390, view) as View?
        if (divider != null) {
            missingId = 2131363605
            val tag = D1_2.n(2131363605, view) as EditText?
            if (tag != null) {
                missingId = 2131363613
                val list = D1_2.n(2131363613, view) as RecyclerView?
                if (list != null) {
                    missingId = 2131363869
                    val add = D1_2.n(2131363869, view) as TextView?
                    if (add != null) {
                        // The binding takes the root and the four children in this order: divider,
                        // tag field, list, add button.
                        return SearchViewBinding(view as ConstraintLayout, divider, tag, list, add)
                    }
                }
            }
        }
        // `getResourceName` turns the numeric id into readable "package:type/entry" text for the
        // message.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: ".plus(resourceName))
    }

    // An exact match goes first; without one, an entry for adding the query as a new tag is offered
    fun filterItems(query: String): ArrayList<TagItem> {
        val filteredList = ArrayList<TagItem>()
        var hasExactMatch = false
        // The match is case-sensitive. Example with ["work", "homework", "Work"]: query "work"
        // gives ["work", "homework"] with no add row; query "wor" gives [add "wor", "work",
        // "homework"].
        for (item in allItems) {
            if (query.isNotEmpty()) {
                if (item.name == query) {
                    // Inserting at 0 puts an exact match ahead of the partial matches that came
                    // before it.
                    filteredList.add(0, item)
                    hasExactMatch = true
                } else if (item.name.contains(query, ignoreCase = false)) {
                    filteredList.add(item)
                }
            } else {
                filteredList.add(item)
            }
        }

        // The add row also goes to index 0, ahead of all partial matches. An empty query never
        // gets one.
        if (!hasExactMatch && query.isNotEmpty()) {
            val newItemOption = TagAddNewItem(query)
            filteredList.add(0, newItemOption)
        }

        // This runs on every text change and in `setItems`, so the "+" visibility follows the
        // query each time.
        mViewBinding?.add?.isVisible = query.isEmpty() && isMultiSelect

        return filteredList
    }

    fun setItems(filteredList: ArrayList<TagItem>) {
        allItems.clear()
        allItems.addAll(filteredList)
        // An empty query returns every item in its current order and also refreshes the "+"
        // visibility.
        val result = filterItems("")
        tagListAdapter.items.clear()
        tagListAdapter.items.addAll(result)
        tagListAdapter.notifyDataSetChanged()
        isFiltered = false
        // Posting runs the scroll after pending layout work, so it applies to the newly set
        // content.
        mViewBinding?.list?.post {
            mViewBinding?.list?.scrollToPosition(DEFAULT_POSITION)
        }
    }

    // While a filter is active the adapter shows only a subset, so a copy of all items is returned
    val currentList: List<TagItem> get() {
        return if (isFiltered) {
            allItems.toList()
        } else {
            // Unfiltered, this returns the adapter's live list itself rather than a copy.
            tagListAdapter.items
        }
    }

    /**
     * Stores the listener and selection map, then pushes mode, colors and handlers into the
     * adapter. `checkedItemColor` is always `R.color.main`, whatever is passed.
     */
    fun bindData(
        checkMap: LinkedHashMap<String, Boolean>,
        isMultiSelect: Boolean,
        hint: String?,
        checkedTintColor: Int,
        uncheckedTintColor: Int,
        addIconColor: Int,
        addText: String?,
        addTitleColor: Int,
        addSubtitleColor: Int,
        selectedTextColor: Int?,
        selectionListener: TagSelectionCallback?,
    ) {
        mViewBinding?.tag?.hint = hint
        mViewBinding?.tag?.setTextColor(resolveColor(R.color.text))
        mViewBinding?.tag?.setHintTextColor(resolveColor(R.color.text_color))
        this.selectedMap = checkMap
        this.isMultiSelect = isMultiSelect
        this.selectionListener = selectionListener
        tagListAdapter.isSelectMode = isMultiSelect
        tagListAdapter.checkedItemColor = R.color.main
        tagListAdapter.checkedTintColor = checkedTintColor
        tagListAdapter.uncheckedTintColor = uncheckedTintColor

        tagListAdapter.addIconColor = addIconColor
        tagListAdapter.addText = addText
        tagListAdapter.addTitleColor = addTitleColor
        tagListAdapter.addSubtitleColor = addSubtitleColor
        tagListAdapter.checkedMap = this.selectedMap
        tagListAdapter.selectedTextColor = selectedTextColor

        // `onSelectionChanged` is set even when `selectionListener` is null. The item and add
        // handlers are null in that case.
        tagListAdapter.onSelectionChanged =
            ActionDispatcher(this, 11, selectionListener)
        tagListAdapter.onItemClicked =
            selectionListener?.let { TagItemClickHandler(it, 0) }
        tagListAdapter.onAddClicked =
            selectionListener?.let { TagItemClickHandler(it, 1) }
    }

    fun getAllSelectedItems(): List<String> {
        // Keeps keys whose flag is true, in insertion order. For example, {"a": true, "b": false,
        // "c": true} gives ["a", "c"].
        return selectedMap.filterValues { it }.mapTo(mutableListOf()) { it.key }
    }
}
