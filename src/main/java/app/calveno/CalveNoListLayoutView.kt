package app.calveno

import android.content.Context
import android.text.Layout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.forEach
import androidx.work.impl.model.x_2
import richeditor.item.RichItem
import app.calveno.binding.GroupBinding
import databinding.ItemBinding
import line.LineRange
import app.ui.TouchDispatcher
import app.util5.AppUtils
import com.google.android.gms.internal.measurement.D1_2
import com.ns.yc.yccustomtextlib.edit.EffectScope
import com.tencent.mm.opensdk.modelbiz.a_2
import text.align.EditTextEffectHelper
import ui.base.BaseViewInitData
import ui.base.BindingFrameLayout

class CalveNoListLayoutView(context: Context, initData: ItemGroup?): BindingFrameLayout<GroupBinding>(context,initData), RichItem {
    companion object{
        const val DEFAULT_INDEX = 0
        /**
         * Removes the whole block through its supporter when the list has no rows and returns
         * true. A missing binding counts as zero rows, and with a null dataInit nothing is removed
         * but true is still returned.
         */
        fun dismissIfEmpty(listLayout:CalveNoListLayoutView):Boolean{
            val binding = listLayout.mViewBinding as? GroupBinding
            val todoListChildCount=binding?.todoList?.childCount?:0
            if(todoListChildCount == 0){
                listLayout.dataInit?.supporter?.removeItem(listLayout)
                return true
            }
            return false
        }
        fun applyTopMarginAndLineSpacing(it:CalveNoItemView, lineSpace:Float){
            val topMargin = (AppUtils.dpToPx(10) * lineSpace * 0.5).toInt()
            (it.layoutParams as LinearLayout.LayoutParams).topMargin = topMargin
            for( e in it.getAllEditTexts(true)){
                // The spacing multiplier is set only while EditTextEffectHelper.instance exists.
                // The extra spacing added is always 0.
                if (EditTextEffectHelper.instance != null) {
                    e.setLineSpacing(0f, lineSpace)
                }
            }
        }
    }

    override fun getViewBinding(): GroupBinding {
        // The view is inflated unattached and then added by hand, so its layout params come from
        // this FrameLayout. If the list container is missing, the method throws with the resource
        // name rather than returning a partial binding.
        val view = LayoutInflater.from(context).inflate(2131558783, this, false)
        addView(view)
        val layout = view as FrameLayout
        val todoList = D1_2.n(2131363779, view) as LinearLayout?
        if (todoList == null) {
            val resourceName = view.resources.getResourceName(2131363779)
            throw NullPointerException("Missing required view with ID: ".plus(resourceName))
        }
        // The FrameLayout root fills both the root slot and the layout slot of the binding.
        return GroupBinding(layout, layout, todoList)
    }

    private fun getAllTodoItemView():List<CalveNoItemView>{
        val list = mutableListOf<CalveNoItemView>()
        val binding = mViewBinding as? GroupBinding
        binding?.todoList?.let {
            for(i in 0 until binding.todoList!!.childCount){
                val child = it.getChildAt(i)
                if(child is CalveNoItemView){
                    list.add(child)
                }
            }
        }
        return list
    }
    private fun getFirstItem(): View? {
        return (mViewBinding as? GroupBinding)?.todoList?.getChildAt(0)
    }
    /**
     * The last child can be any view, so callers such as focusLastItem cast it and skip the action
     * if the cast fails.
     */
    private fun getLastItem(): View? {
        return (mViewBinding as? GroupBinding)?.todoList?.let { AppUtils.getLastChild(it) }
    }


    override fun applyBottomMargin(lineSpace:Float,scope: EffectScope) {
        val binding = mViewBinding as? GroupBinding
        binding?.todoList?.let {
            val bottomMargin = (AppUtils.dpToPx(10) * lineSpace * 0.5).toInt()
            (it.layoutParams as FrameLayout.LayoutParams).bottomMargin = bottomMargin
            for(i in 0 until it.childCount){
                val child = it.getChildAt(i)
                if(child is CalveNoItemView){
                    applyTopMarginAndLineSpacing(child,lineSpace)
                }
            }
        }
    }

    /**
     * Stays null until initWithData receives an ItemGroup. While null, addItemAt and createItems
     * do nothing, and dismissIfEmpty cannot remove the block.
     */
    var dataInit: ItemGroup?=null
    override fun applyLineSpacing(lineSpace:Float,scope: EffectScope) {
        D1_2.I(this,lineSpace,scope)
    }

    override fun initWithData(initData: BaseViewInitData) {
        super.initWithData(initData)
        val data = initData as? ItemGroup
        data?.let {
            dataInit = it
            val state = it.stateModel
            // The same line spacing is applied to rows added later in addItemAt.
            val lineSpace = state.lineSpace
            val scope = EffectScope.ALL
            applyBottomMargin(lineSpace,scope)
            // Only exact LEFT, CENTER or RIGHT values are mapped. Any other gravity, such as a
            // combined value, falls back to ALIGN_NORMAL, which setAlignment then turns back into
            // Gravity.LEFT.
            val aligment = when(state.gravity){
                Gravity.LEFT->{Layout.Alignment.ALIGN_NORMAL}
                Gravity.CENTER->{Layout.Alignment.ALIGN_CENTER}
                Gravity.RIGHT->{Layout.Alignment.ALIGN_OPPOSITE}
                else->{Layout.Alignment.ALIGN_NORMAL}
            }
            setAlignment(aligment,scope)

            (mViewBinding as? GroupBinding)?.rootLayout?.setOnTouchListener(TouchDispatcher(2,this))
        }
    }
    override fun release() {
        D1_2.i(this)
    }

    /**
     * Text colour goes to every edit text for any scope, but the row icons are tinted only when
     * the scope is ALL.
     */
    override fun applyEffectColor(color:Int,scope: EffectScope) {
        for(edit in getAllEditTexts(true)){
            EditTextEffectHelper.instance?.applyTextColor(edit,color,scope)
        }
        if(scope == EffectScope.ALL) {
            for (item in getAllTodoItemView()){
                val binding = item.mViewBinding as? ItemBinding
                binding?.let { AppUtils.setImageTint(it.imageView,color) }
            }
        }
    }
    /**
     * Exposed as a plain field to Java callers. It records the last value passed to setEditable.
     */
    @JvmField
    var editable = true

    fun getAllTodoListItem(): List<CalveNoItemView> {
        val list = mutableListOf<CalveNoItemView>()
        val binding = mViewBinding as? GroupBinding
        binding?.todoList?.let {
            for(i in 0 until binding.todoList!!.childCount){
                val child = it.getChildAt(i)
                if(child is CalveNoItemView){
                    list.add(child)
                }
            }
        }
        return list
    }
    override fun getHtml(): String {
        val items = StringBuilder()
        (mViewBinding as? GroupBinding)?.todoList?.let {viewGroup->
            viewGroup.forEach {
                if(it is CalveNoItemView){
                    items.append(it.getHtml())
                }
            }
        }
        // With no rows the result is "<ol></ol>".
        return "<ol>${items}</ol>"
    }
    /**
     * Heights are collected from outside to inside and back: the block's top margin, the list's
     * top margin, each row's ranges, the list's bottom margin, and the block's bottom margin. Any
     * margin that is zero or absent adds no entry.
     */
    override fun getLineRangeList(): MutableList<LineRange> {
        val list = mutableListOf<LineRange>()
        if((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0 > 0){

            list.add(LineRange((layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0,"CalveNoListLayoutView marginTop:${(layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0}"))
        }
        (mViewBinding as? GroupBinding)?.todoList?.let { viewGroup->
            if((viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0 > 0){

                list.add(LineRange((viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0,"TodoList marginTop:${(viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0}"))
            }
        }
        (mViewBinding as? GroupBinding)?.todoList?.let { viewGroup->
            viewGroup.forEach {
                if(it is CalveNoItemView){
                    list.addAll(it.getLineRangeList())
                }
            }
        }

        (mViewBinding as? GroupBinding)?.todoList?.let { viewGroup->
            if((viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0 > 0){

                list.add(LineRange((viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0,"TodoList marginBottom:${(viewGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0}"))
            }
        }
        if((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0 > 0){

            list.add(LineRange((layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0,"CalveNoListLayoutView marginBottom:${(layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0}"))
        }
        // A summary string compares the summed range heights with the measured heights of this
        // view, the list and the root. It is passed to a_2.s before the list is returned.
        val content = "CalveNoListLayoutView getLineRangeList todoListHeight:${list.sumOf { it.height }} realViewHeight:${height} mViewBinding?.todoList?.height:${(mViewBinding as? GroupBinding)?.todoList?.height} ${(mViewBinding as? GroupBinding)?.let { (it.todoList.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin?:0 }} ${(mViewBinding as? GroupBinding)?.let { (it.todoList.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin?:0 }} mViewBinding?.rootLayout?.height:${(mViewBinding as? GroupBinding)?.rootLayout?.height}"
        a_2.s(Thread.currentThread().name, ":", content, "BaseRichItem")
        return list
    }
    /**
     * Every row that yields text is followed by '\n', so a non-empty result ends with a newline.
     * Rows returning null are skipped, and an empty list gives "".
     */
    override fun getStr(): String? {
        val items = StringBuilder()
        (mViewBinding as? GroupBinding)?.todoList?.let {viewGroup->
            viewGroup.forEach {
                if(it is CalveNoItemView){
                    it.getStr()?.let {
                        items.append(it)
                        items.append('\n')
                    }
                }
            }
        }
        return items.toString()
    }

    override fun getAllEditTexts(includeLinkEdt:Boolean): List<EditText> {
        val list = mutableListOf<EditText>()
        (mViewBinding as? GroupBinding)?.todoList?.let {viewGroup->
            viewGroup.forEach {
                if(it is CalveNoItemView){
                    list.addAll(it.getAllEditTexts(includeLinkEdt))

                }
            }
        }
        return list
    }
    fun getTextLength():Int {
        var count = 0
        getAllTodoListItem()?.let {
            for (el in it) {
                el.getTodoEditText()?.let {el->
                    count += el.length()
                }
            }
        }
        return count
    }

    /**
     * The listener is attached before insertion. Index -1 appends, and so does any index above
     * childCount. For example, with 3 rows, index 5 appends and index 3 inserts at position 3,
     * which is also the end.
     */
    fun addItemAt(todoItem:CalveNoItemView, index:Int){
        dataInit?.let {
            todoItem.setCalveNoItemListener(x_2(this,it,false))
            if(index != -1){
                (mViewBinding as? GroupBinding)?.todoList?.let {
                    if(it.childCount >= index){
                        (mViewBinding as? GroupBinding)?.todoList?.addView(todoItem,index)
                    }else{
                        (mViewBinding as? GroupBinding)?.todoList?.addView(todoItem)
                    }
                }
            }else{
                (mViewBinding as? GroupBinding)?.todoList?.addView(todoItem)
            }
            applyTopMarginAndLineSpacing(todoItem,it.stateModel.lineSpace)
        }
    }

    fun createItems(
        itemList:List<CalveNoItemData>,
        isSimpleMode:Boolean
    ):List<CalveNoItemView>{
        // Returns an empty list when dataInit is null, since no row can be built without its panel
        // width and supporter.
        dataInit?.let {
            if (!isSimpleMode) {
                val items = ArrayList<CalveNoItemView>()
                for (itemData in itemList) {
                    val initData = CalveNoItemViewInitData(it.pannelWidth, it.supporter, this, itemData.todoType, itemData.hadChecked)
                    val itemView = CalveNoItemView(context, initData)
                    itemView.setContentText(itemData.content)
                    itemView.setPannelView(this)
                    addItemAt(itemView, -1)
                    items.add(itemView)
                }
                return items
            }
            // Insert each item at the top, going backwards so the list keeps its order
            val items = ArrayList<CalveNoItemView>()
            // For [A, B, C] above an existing row X, inserting C, then B, then A at 0 gives A B C
            // X. The returned list is reversed again to match the input order.
            for (itemData in itemList.reversed()) {
                val initData = CalveNoItemViewInitData(it.pannelWidth, it.supporter, this, itemData.todoType, itemData.hadChecked)
                val itemView = CalveNoItemView(context, initData)
                itemView.setContentText(itemData.content)
                itemView.setPannelView(this)
                addItemAt(itemView, 0)
                items.add(itemView)
            }
            return items.reversed()
        }
        return emptyList()
    }

    override fun setAlignment(
        alignment: Layout.Alignment,
        scope: EffectScope){
        (mViewBinding as? GroupBinding)?.let {
            it.todoList?.let {
                // The gravity field is changed in place, which does not relayout the view by
                // itself. The requestLayout below makes the change visible. Other alignments leave
                // the gravity as it was.
                when(alignment){
                    Layout.Alignment.ALIGN_NORMAL ->{
                        (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.LEFT
                    }
                    Layout.Alignment.ALIGN_OPPOSITE ->{
                        (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.RIGHT
                    }
                    Layout.Alignment.ALIGN_CENTER ->{
                        (it.layoutParams as FrameLayout.LayoutParams).gravity = Gravity.CENTER
                    }
                    else -> {}
                }
                it.requestLayout()
            }
        }
    }

    /**
     * Each row is detached from its current parent first, because a view that still has a parent
     * cannot be added to another. If dataInit is null, the rows are removed here and not re-added.
     */
    fun reattachItems(todoItemList: List<CalveNoItemView>) {
        for(item in todoItemList){
            (item.parent as? ViewGroup)?.removeView(item)
            addItemAt(item,-1)
        }
    }

    /**
     * Stores the flag and pushes it to every current row. Rows added later are not updated by this
     * call.
     */
    override fun setEditable(boolean: Boolean) {
        editable = boolean
        getAllTodoListItem()?.let {
            for (el in it) {
                el.setEditable(boolean)
            }
        }
    }

    override fun applyEffectIndent(indentFirstLine: Int, scope: EffectScope) {
        D1_2.H(this,indentFirstLine,scope)
    }

    /**
     * Focuses the last row and puts the caret after its final character. Nothing happens when the
     * list is empty or its last child is not a CalveNoItemView.
     */
    fun focusLastItem() {
        (getLastItem() as? CalveNoItemView)?.getTodoEditText()?.let { it.requestFocus(); it.setSelection(it.length()) }
    }
}
