/*
 * Shows a list of hex colours as circles and keeps one selected index, drawing a visible stroked
 * ring only on that row. selectColor finds a colour by hex string, moves the selection and
 * refreshes the old and new rows. Binding resizes the row from itemSize and margin when itemSize
 * is positive, fills the swatch drawable with the parsed colour and passes the adapter, holder and
 * item to ActionClickListener with code 3. Once the adapter is attached, a DispatchTask holding
 * the RecyclerView and this adapter is posted to the view's message queue, so it runs after the
 * attach call returns.
 */
package app.mood2

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ColorItemBinding
import app.task.DispatchTask
import app.theme.ActionClickListener
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.R

/**
 * 颜色选择列表 RecyclerView 适配器
 */
internal class ColorAdapter(
    val colors: List<ColorItem>,
    val onSelect: Function1<ColorItem?, Unit?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /** 当前选中的颜色索引 */
    var selectedIndex: Int = 0

    /** 圆圈尺寸 */
    var itemSize: Int = 0

    /** 圆圈间距 */
    var margin: Int = 0

    /** The smallest circle size the list was laid out for (set with itemSize by the sizing task). */
    var itemSizeLimit: Int = 0

    val cornerRadiusDp: Float = 5.5f

    /**
     * 从外部选中指定颜色
     */
    fun selectColor(hexColor: String?) {
        // indexOfFirst gives -1 when no item matches; a null hexColor never matches, since every
        // ColorItem holds a non-null string.
        val idx: Int =
            colors.indexOfFirst(object : Function1<ColorItem, Boolean> {
                override fun invoke(item: ColorItem): Boolean {
                    return (item.hexColor == hexColor)
                }
            })
        // An unknown colour, or the one already selected, changes nothing and triggers no redraw.
        if (idx != -1 && idx != selectedIndex) {
            val oldIdx: Int = selectedIndex
            selectedIndex = idx
            // Both rows are refreshed so the old ring is hidden and the new one shown, e.g. moving
            // from 0 to 3 rebinds rows 0 and 3 only.
            notifyItemChanged(oldIdx)
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_color, parent, false)
        // The cast throws ClassCastException if item_color's root is not a FrameLayout.
        val layout: FrameLayout = view as FrameLayout

        // 查找子视图，缺失时报告第一个缺失的 ID
        var missingId: Int = R.id.color_swatch
        val swatch: View? = D1_2.n(R.id.color_swatch, view)
        if (swatch != null) {
            missingId = R.id.color_ring
            val ring: View? = D1_2.n(R.id.color_ring, view)
            if (ring != null) {
                // The root frame is passed twice: once as the binding root and once as the
                // container that gets sized and clicked.
                val binding: ColorItemBinding = ColorItemBinding(layout, layout, swatch, ring)
                return ColorViewHolder(this, binding)
            }
        }
        // missingId holds the swatch id until the swatch is found, so the message names the first
        // view that is absent.
        val resourceName: String = view.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h: ColorViewHolder = holder as ColorViewHolder
        val item: ColorItem = colors.get(position)
        val adp: ColorAdapter = h.adapter
        val size: Int = adp.itemSize
        val binding: ColorItemBinding = h.binding

        // 应用尺寸
        if (size > 0) {
            // While itemSize is 0, the sizes and margins from the layout file are kept as they
            // are.
            val params = binding.container.getLayoutParams() as ViewGroup.MarginLayoutParams
            params.height = size
            params.width = size
            params.marginStart = adp.margin
            params.marginEnd = adp.margin
            binding.container.setLayoutParams(params)

            // 色块略小于外圈
            val swatchSize: Int = (size * 0.82f).toInt()
            // The swatch is 82% of the ring, e.g. size 100 px gives a swatch of (100 *
            // 0.82).toInt() = 82 px inside a 100 px ring.
            binding.swatch.getLayoutParams().width = swatchSize
            binding.swatch.getLayoutParams().height = swatchSize
            binding.ring.getLayoutParams().width = size
            binding.ring.getLayoutParams().height = size
        }

        // The swatch background must be a GradientDrawable; Color.parseColor throws
        // IllegalArgumentException for a malformed hex string.
        val circleDrawable: GradientDrawable = binding.swatch.getBackground() as GradientDrawable
        circleDrawable.setColor(Color.parseColor(item.hexColor))

        val selected: Boolean = (position == adp.selectedIndex)
        // INVISIBLE rather than GONE keeps the ring's space, so a row keeps its size whether or
        // not it is selected.
        binding.ring.setVisibility(if (selected) View.VISIBLE else View.INVISIBLE)
        // The stroke is set only for the selected row, because unselected rings are not drawn.
        if (selected) {
            val ringDrawable: GradientDrawable =
                binding.ring.getBackground() as GradientDrawable
            val ctx: Context = binding.getRoot().getContext()
            val strokeWidth: Int =
                ctx.getResources().getDimensionPixelSize(R.dimen.mood_selected_stroke_width)
            val strokeColor: Int = ctx.getColor(R.color.mood_selected_stroke)
            ringDrawable.setStroke(strokeWidth, strokeColor)
        }

        // The listener is rebuilt on each bind so it holds the item and holder now shown in this
        // recycled view.
        binding.container.setOnClickListener(ActionClickListener(3, adp, h, item))
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        recyclerView.post(DispatchTask(recyclerView, 21, this))
    }
}
