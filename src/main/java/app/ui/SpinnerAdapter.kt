/*
 * Backs the popup list of a PowerSpinnerView. It holds the item texts and draws each row with the
 * spinner's own text styling and padding. selectItem updates, in this order, the index, the shown
 * text, the popup, the saved preference and the listener.
 */
package app.ui

import com.lp.diary.time.lock.R
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.click.ClickDispatcher
import app.media.MediaSource
import com.skydoves.powerspinner.PowerSpinnerView

class SpinnerAdapter(val spinnerView: PowerSpinnerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val items = ArrayList<CharSequence>()
    /**
     * Starts from the spinner's index when the adapter is built. -1 is treated throughout as no
     * selection.
     */
    var selectedIndex = spinnerView.selectedIndex
    var listener: FunctionListener? = null

    fun selectItem(index: Int) {
        // -1 is ignored entirely, leaving the index, text, preference and listener untouched.
        if (index == -1) return

        val previousIndex = selectedIndex
        selectedIndex = index

        val newItem = items[index]
        spinnerView.d = index
        if (!spinnerView.k) {
            spinnerView.text = newItem
        }
        // Dismisses the popup at most once per debounce interval
        if (spinnerView.D) {
            val currentTimeMillis = System.currentTimeMillis()
            // Worked case: with spinnerView.l at 1000 and spinnerView.j at 300, a call at 1200
            // skips this block. A call at 1400 stores 1400 and, when spinnerView.c is set,
            // dismisses the popup.
            if (currentTimeMillis - spinnerView.l > spinnerView.j) {
                spinnerView.l = currentTimeMillis
                if (spinnerView.c) {
                    spinnerView.j(false)
                    spinnerView.b.dismiss()
                    spinnerView.c = false
                }
            }
        }
        // Persists the selected index under the spinner's preference name
        val preferenceName = spinnerView.O
        if (!preferenceName.isNullOrEmpty()) {
            SpinnerPreferences.initialize(spinnerView.context)
            // Saves spinnerView.d, which was just set to index, under a key such as INDEXcolor for
            // a preference name of color.
            SpinnerPreferences.sharedPreferenceManager.edit().putInt("INDEX" + preferenceName, spinnerView.d).apply()
        }

        val selectionListener = listener
        if (selectionListener != null) {
            // With no earlier selection the listener gets -1 and null, e.g. (-1, null, 2,
            // items[2]) for a first pick of index 2.
            val oldItem = if (previousIndex == -1) null else items[previousIndex]
            // The listener's function must take exactly these four parameters, otherwise this cast
            // throws ClassCastException.
            @Suppress("UNCHECKED_CAST")
            ((selectionListener as FunctionListener).function as (Int, CharSequence?, Int, CharSequence) -> Any?)
                .invoke(previousIndex, oldItem, index, newItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_spinner, parent, false)
            ?: throw NullPointerException("rootView")
        val textView = view as AppCompatTextView
        val binding = MediaSource(3, textView, textView, false)
        val viewHolder = SpinnerViewHolder(binding)
        textView.setOnClickListener(ClickDispatcher(viewHolder, 3, this))
        return viewHolder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as SpinnerViewHolder
        val text = items[position]
        val binding = viewHolder.binding
        val textView = binding.textView as AppCompatTextView
        textView.text = text
        textView.typeface = spinnerView.typeface
        textView.gravity = spinnerView.gravity
        // Size is applied in pixels because a TextView's textSize is already a pixel value.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, spinnerView.textSize)
        textView.setTextColor(spinnerView.currentTextColor)
        val rootView = binding.rootView as AppCompatTextView
        rootView.setPadding(
            spinnerView.paddingLeft,
            spinnerView.paddingTop,
            spinnerView.paddingRight,
            spinnerView.paddingBottom
        )
        // Int.MIN_VALUE leaves the row at the height its layout gives it.
        if (spinnerView.spinnerItemHeight != Int.MIN_VALUE) {
            rootView.setHeight(spinnerView.spinnerItemHeight)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
