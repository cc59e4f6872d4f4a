/*
 * Shows image files as rows, each with a thumbnail, a title and a switch, and records which ids
 * are switched on in a set shared with the caller. Rows are built in code in onCreateViewHolder.
 * onBindViewHolder loads the thumbnail, restores the switch from the set, and installs a listener
 * that updates both the set and the row's text through bindItemState.
 */
package app.media.preview

import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.account.form.ViewClickListener
import app.common.AppUtils.dpToPx
import app.theme.ThemeColors
import com.bumptech.glide.Glide
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import java.io.File

/**
 * selectedWallIds is changed in place, so its owner sees every toggle without needing a callback.
 */
class PhotoWallAdapter(
    val items: List<Pair<Int, File>>,
    val activity: Activity,
    val itemHeight: Int,
    val themeColors: ThemeColors,
    val selectedWallIds: MutableSet<Int>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount() = items.size

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        val holder = holder as SwitchItemHolder
        val (id, file) = items[position]
        // Thumbnails are decoded at 116dp square, for example 348px at density 3, whatever the
        // 58dp view size, and then center-cropped.
        val sizePx = 116 * activity.resources.displayMetrics.density

        Glide.with(activity.applicationContext)
            .load(file)
            .override(sizePx.toInt(), sizePx.toInt())
            .centerCrop()
            .into(holder.icon)

        holder.toggle.apply {
            // The old listener is removed first, so setting isChecked on a recycled row does not
            // add or remove the id of the row it showed before.
            setOnCheckedChangeListener(null)
            setEnableEffect(false)
            isChecked = id in selectedWallIds
            setEnableEffect(true)
        }

        bindItemState(holder, activity, position)

        // This listener captures the row's id and position, which is why it is installed again on
        // every bind.
        holder.toggle.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                selectedWallIds.add(id)
            } else {
                selectedWallIds.remove(id)
            }
            bindItemState(holder, activity, position)
        }

        holder.itemView.setOnClickListener(
            ViewClickListener(4, holder)
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = activity
        val root = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            minimumHeight = itemHeight
            setPadding(0, dpToPx(context, 12), 0, dpToPx(context, 12))
            // The row is full width and wraps its height, with itemHeight as its minimum height.
            layoutParams = RecyclerView.LayoutParams(-1, -2)
        }
        val icon = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
        }
        root.addView(icon, LinearLayout.LayoutParams(dpToPx(context, 58), dpToPx(context, 58)))
        val title = AppCompatTextView(context).apply {
            setTextSize(1, 16f)
            setTextColor(themeColors.getSubtitleColor())
            maxLines = 1
            // Sizes are in dp, and the text shrinks from 16 down to 10 in steps of 1 so the single
            // line fits.
            setAutoSizeTextTypeUniformWithConfiguration(10, 16, 1, 1)
        }
        root.addView(
            title,
            LinearLayout.LayoutParams(0, -2, 1f).apply {
                marginStart = dpToPx(context, 14)
                marginEnd = dpToPx(context, 8)
            }
        )
        val toggle = LayoutInflater.from(context)
            .inflate(R.layout.item_select_pic, root, false) as SwitchButton
        val toggleWrap = FrameLayout(context)
        // The switch sits centered in a 48dp square frame. Taps on the frame go to
        // ViewClickListener along with the switch.
        toggleWrap.addView(
            toggle,
            FrameLayout.LayoutParams(dpToPx(context, 48), dpToPx(context, 28), 17)
        )
        root.addView(
            toggleWrap,
            LinearLayout.LayoutParams(dpToPx(context, 48), dpToPx(context, 48))
        )
        toggleWrap.setOnClickListener(ViewClickListener(5, toggle))
        return SwitchItemHolder(root, icon, title, toggle)
    }

    companion object {
        /**
         * The title text follows the current checked state. The content description always uses
         * the on string plus a position counted from 1, so position 0 reads that string followed
         * by 1.
         */
        fun bindItemState(
            holder: SwitchItemHolder,
            activity: Activity,
            position: Int
        ) {
            holder.title.apply {
                setText(
                    if (holder.toggle.isChecked) {
                        R.string.custom_bg_pic_add_start_on
                    } else {
                        R.string.custom_bg_pic_add_start_off
                    }
                )
            }
            holder.toggle.apply {
                contentDescription =
                    activity.getString(R.string.custom_bg_pic_add_start_on) + " " + (position + 1)
            }
        }
    }
}
