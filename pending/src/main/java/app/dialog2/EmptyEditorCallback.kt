/*
 * Lets rich-editor item code run where no editor layout exists. Item counts and indexes are zero,
 * view lookups and factories return null, and change, focus and removal notifications do nothing,
 * so any item logic that depends on neighbours or a container finds none.
 */
package app.dialog2

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.ns.yc.yccustomtextlib.edit.feature.text.LPEditText
import com.ns.yc.yccustomtextlib.edit.parser.ViewType
import richeditor.api.RichEditorInnerCallback
import richeditor.item.RichItem
import richeditor.view.RichEditorHost

/** Editor host without items; only the info getter and state model come from [owner]. */
class EmptyEditorCallback(val owner: DiaryPdfRenderer) : RichEditorHost {
    override fun removeItemView(itemView: View) {}

    override fun getPreviousView(itemView: RichItem): View? = null

    /**
     * Returns 0 for every item, including ones never added, rather than a not-found value.
     */
    override fun indexOfItem(view: RichItem): Int = 0

    override fun onEditTextFocused(text: LPEditText?) {}

    override fun notifyContentChanged() {}

    override fun onTextChanged(
        position: Int,
        editStr: CharSequence,
        fromUser: Boolean,
        isDelete: Boolean,
        isNewLine: Boolean,
    ) {}

    override fun createItemView(viewType: ViewType, index: Int): View? = null

    override fun getAllItemLayout(): LinearLayout? = null

    override fun getInfoGetter() = owner.infoGetter

    /**
     * Zero items matches the null layout from getAllItemLayout, so item loops run no iterations.
     */
    override fun getItemCount(): Int = 0

    override fun getLastFocusEditText(): EditText? = null

    override fun getRichEditorInnerCallback(): RichEditorInnerCallback? = null

    /**
     * owner.richModel must be set before this is called; the !! throws NullPointerException when
     * it is null.
     */
    override fun getStateModel() = owner.richModel!!.stateModel

    override fun getNextView(itemView: RichItem): View? = null
}
