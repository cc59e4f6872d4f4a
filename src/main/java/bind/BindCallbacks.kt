package bind

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.mine.HeadIconData
import com.bumptech.glide.Glide
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import kotlin.jvm.internal.Ref

/**
 * Bind callback of a BindingAdapter list, picked by kind.
 * Kind 7: a head icon of the head info dialog; the row of the picked icon is selected, and a tap
 * makes its icon the picked one (dataRef and selectionRef) and takes focus off the name field.
 */
class BindCallbacks(
    private val dataRef: Ref.ObjectRef<*>,
    private val selectionRef: Ref.ObjectRef<*>,
    private val activity: Activity,
    private val editText: EditText,
    private val kind: Int,
) : Function1<BindingAdapter.BindingViewHolder, Any?> {

    override fun invoke(holder: BindingAdapter.BindingViewHolder): Any? {
        when (kind) {
            7 -> {
                val icon = holder.getModel<HeadIconData>()
                val root = holder.itemView
                Glide.with(activity).load(icon.imagePath).into(root.findViewById<ImageView>(R.id.iv_icon))
                root.isSelected = selectionRef.element == icon
                root.setOnClickListener(View.OnClickListener {
                    @Suppress("UNCHECKED_CAST")
                    (selectionRef as Ref.ObjectRef<Any?>).element = icon
                    @Suppress("UNCHECKED_CAST")
                    (dataRef as Ref.ObjectRef<Any?>).element = icon
                    editText.clearFocus()
                    holder.adapter.notifyDataSetChanged()
                })
            }
        }
        return Unit
    }
}
