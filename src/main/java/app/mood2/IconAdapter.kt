/*
 * Shows mood icons from app assets as cards, with at most one selected card marked by a stroke and
 * elevation. selectIcon maps a file name to an index and refreshes the old and new rows. Binding
 * colours the card and tints a PNG from assets with the current theme, or with the defaults when
 * the current theme is not ThemeColors. Clicks pass the adapter, holder and item to
 * ActionClickListener with code 4.
 */
package app.mood2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.CollectionUtils
import layout.PreferenceFactory
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.viewbinding.IconItemBinding
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import java.io.IOException

/**
 * 图标矩阵适配器
 */
internal class IconAdapter(
    val icons: List<IconItem>,
    val onSelect: Function1<IconItem?, Unit?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * -1 表示未选中任何图标
     */
    var selectedIndex: Int = -1

    fun selectIcon(fileName: String) {
        val idx: Int =
            icons.indexOfFirst(object : Function1<IconItem, Boolean> {
                override fun invoke(item: IconItem): Boolean {
                    // The comparison is exact, so a name that includes the ".png" suffix never
                    // matches, because the suffix is added only when loading.
                    return item.fileName == fileName
                }
            })
        // A name that is not found, or the icon already selected, leaves the selection and rows as
        // they are.
        if (idx != -1 && idx != selectedIndex) {
            val oldIdx: Int = selectedIndex
            selectedIndex = idx
            notifyItemChanged(oldIdx)
            notifyItemChanged(selectedIndex)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        val view: View =
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_icon, parent, false)
        val card: MaterialCardView = view as MaterialCardView
        // A missing icon_image view makes creation fail at once with the resource name, rather
        // than failing later during binding.
        val icon: ImageView? = D1_2.n(R.id.icon_image, view) as ImageView?
        if (icon == null) {
            val resourceName: String = view.getResources().getResourceName(R.id.icon_image)
            throw NullPointerException("Missing required view with ID: " + resourceName)
        }
        // The card is passed twice, for the binding root and for cardIcon, which binding styles
        // and makes clickable.
        val binding: IconItemBinding = IconItemBinding(26, card, card, icon, false)

        return IconViewHolder(this, binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h: IconViewHolder = holder as IconViewHolder

        val item: IconItem = icons.get(position)
        val binding: IconItemBinding = h.binding
        val fileName: String = item.fileName

        try {
            val uri: String = "file:///android_asset/mood/line/bold/" + fileName + ".png"
            val cardTheme = ThemeTransitionManager.currentTheme()
            // The card background uses the theme's dayTextColor, and the icon tint below uses
            // dividerColor.
            binding.cardIcon.setCardBackgroundColor(
                ((cardTheme as? ThemeColors) ?: ThemeManager.defaultColors()).dayTextColor
            )

            val iconTheme = ThemeTransitionManager.currentTheme()
            val tint: Int =
                ((iconTheme as? ThemeColors) ?: ThemeManager.defaultColors()).dividerColor
            CollectionUtils.loadTintedIcon(binding.icon, uri, tint)
        } catch (e: IOException) {
            val msg: String =
                "加载图标失败: " + fileName + ", " + e.message
            PreferenceFactory.logError(Thread.currentThread().name, ":", msg, " localizedMessage:null", "MoodIconAdapter")
        }

        val adp: IconAdapter = h.adapter
        val selected: Boolean = (position == adp.selectedIndex)

        if (selected) {
            binding.cardIcon.strokeColor =
                (binding.cardIcon.context.getColor(R.color.mood_selected_stroke))
            binding.cardIcon.strokeWidth =
                (binding.cardIcon.context.getResources()
                    .getDimensionPixelSize(R.dimen.mood_selected_stroke_width))
            binding.cardIcon.cardElevation =
                (binding.cardIcon.context.getResources()
                    .getDimension(R.dimen.mood_selected_elevation))
        } else {
            // Stroke and elevation are reset explicitly because a recycled card may still carry
            // the styling of a selected row.
            binding.cardIcon.strokeColor =
                (binding.cardIcon.context.getColor(android.R.color.transparent))
            binding.cardIcon.strokeWidth = 0
            binding.cardIcon.cardElevation = 0.0f
        }

        binding.cardIcon.setOnClickListener(ActionClickListener(4, adp, h, item))
    }

    override fun getItemCount(): Int {
        return icons.size
    }
}
