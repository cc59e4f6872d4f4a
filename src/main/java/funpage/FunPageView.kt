package funpage

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.util6.ErrorReporter
import bindings.FunPageBinding
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.funpage.FunPageItem
import com.lp.diary.time.lock.feature.editor.funpage.FunPageItems
import com.lp.diary.time.lock.feature.panel.BaseToolSecondardPage

/**
 * The editor toolbar's "fun" page: a list (fun_page.xml's recyclerView) of extra tools shown in
 * the toolbar's panel; a tap on a row hands its entry to [onPick]. Each item may be premium; its
 * lock icon is refreshed by the editor.
 */
class FunPageView(context: Context, items: List<FunPageItem>, onPick: (FunPageItem) -> Unit) :
    BaseToolSecondardPage<FunPageBinding>(context) {

    init {
        FunPageItems.items.clear()
        FunPageItems.items.addAll(items)
        mViewBinding?.recyclerView?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = Rows(items, onPick)
        }
    }

    override fun getViewBinding(): FunPageBinding =
        FunPageBinding.inflate(LayoutInflater.from(context), this, true)

    override fun getTitleName(): String = context.getString(R.string.button_text_add)

    /** One row per entry: its name, then its lock icon (invisible unless locked). */
    private class Rows(val items: List<FunPageItem>, val onPick: (FunPageItem) -> Unit) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val row = LinearLayout(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(-1, -2)
                addView(TextView(context), LinearLayout.LayoutParams(0, -2, 1f))
                addView(ImageView(context).apply { id = R.id.lockIcon })
            }
            return object : RecyclerView.ViewHolder(row) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = items[position]
            val row = holder.itemView as LinearLayout
            (row.getChildAt(0) as TextView).text = item.name
            row.getChildAt(1).visibility =
                if (item.isPremium() && !ErrorReporter.getInstance().shouldBypassInit()) View.VISIBLE else View.INVISIBLE
            row.setOnClickListener { onPick(item) }
        }
    }
}
