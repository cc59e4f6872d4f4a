/*
 * Adapts a flat list of header and photo items to a staggered grid. Headers span all columns;
 * photos become tilted, themed cards whose sizes depend on compact mode. Binding hides a photo not
 * yet animated and records its key and delay. Attaching the view then starts the slide-in once per
 * key and adds that key to the readonly set. The set and the counter are kept across rebinds, so a
 * photo scrolled back into view appears at once.
 */
package app.diary.dispatch

import android.graphics.Paint
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.dialog2.SingletonFactory
import app.onboarding.TouchFeedbackListener
import app.theme.ActionClickListener
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.bumptech.glide.Glide
import com.lp.diary.time.lock.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashSet

class PhotoWallAdapter(
    var items: List<PhotoWallItem>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Both formatters are built lazily by SingletonFactory and are cast to SimpleDateFormat where
     * they are used.
     */
    val headerDateFormat = lazy(SingletonFactory(15))
    val photoDateFormat = lazy(SingletonFactory(16))

    override fun getItemViewType(position: Int) = items[position].type
    override fun getItemCount() = items.size

    var compactMode = false

    /**
     * The readonly set holds keys whose slide-in has already started. The counter only ever
     * increases here and sets the stagger of the next animation.
     */
    val readonly = HashSet<String>()
    var animatedCount = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 0 makes a header; any other type makes a photo card.
        return if (viewType == 0) {
            HeaderViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_wall_header, parent, false))
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_wall_photo, parent, false)
            val paint = Paint().apply {
                isAntiAlias = true
                isDither = true
                isFilterBitmap = true
            }
            // Each photo row is drawn through a hardware layer with anti-aliasing, dithering and
            // bitmap filtering; binding later rotates the row by a few degrees.
            v.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
            PhotoViewHolder(this, v)
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is PhotoViewHolder) {
            // Rows bound as already animated have no pending key and get no animation here.
            val key = holder.pendingKey ?: return
            val owner = holder.adapter
            if (!owner.readonly.contains(key)) {
                owner.readonly.add(key)
                holder.pendingKey = null
                val delay = when {
                    // The stagger is 50 ms per earlier animation, so a pending delay of 5 gives
                    // 250 ms. A delay of 18 or more, or a negative one, starts at once.
                    holder.pendingDelay >= 18 || holder.pendingDelay < 0 -> 0L
                    else -> holder.pendingDelay.toLong() * 50
                }
                owner.animatedCount++
                holder.itemView.animate()
                    .translationY(0f)
                    .alpha(1f)
                    .setStartDelay(delay)
                    .setDuration(400)
                    .setInterpolator(DecelerateInterpolator(1.2f))
                    .start()
            } else {
                // The key was animated through another holder, so this row simply shows in place.
                holder.pendingKey = null
                holder.itemView.translationY = 0f
                holder.itemView.alpha = 1f
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val lp = holder.itemView.layoutParams
        if (lp is StaggeredGridLayoutManager.LayoutParams) {
            // Headers take the full width; photos take a single column.
            lp.isFullSpan = getItemViewType(position) == 0
        }

        if (holder is HeaderViewHolder) {
            item.headerDate?.let { date ->
                val isDark = try {
                    val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                        ?: ThemeManager.getCurrentTheme()
                    theme.isDarkMode()
                } catch (e: Exception) { e.printStackTrace(); false }

                val headerTextColor = if (isDark) 0xFFB6B2AA.toInt() else 0xFF878787.toInt()
                holder.dateText.setTextColor(headerTextColor)
                holder.dateText.text = (holder.adapter.headerDateFormat.value as SimpleDateFormat).format(Date(date)).uppercase()
            }
        } else if (holder is PhotoViewHolder) {
            // Stable tilt per photo, derived from the url hash
            val stableHash = (item.photoUrl ?: position.toString()).fold(0) { acc, c -> 31 * acc + c.code }
            // Gives a tilt from -4 to 4 degrees. For the URL "a", the hash is 97, 97 % 9 = 7, and
            // 7 - 4 = 3 degrees. Without a URL, the position's digits are hashed instead.
            val rotVal = (Math.abs(stableHash) % 9) - 4
            holder.itemView.rotation = rotVal.toFloat()

            val isDark = try {
                val theme = ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors
                    ?: ThemeManager.getCurrentTheme()
                theme.isDarkMode()
            } catch (e: Exception) { e.printStackTrace(); false }

            val cardBgColor = if (isDark) 0xFF2F2B25.toInt() else 0xFFFFFFFF.toInt()
            holder.card.setCardBackgroundColor(cardBgColor)

            val dateTextColor = if (isDark) 0xFFB6B2AA.toInt() else 0xFF878787.toInt()
            holder.dateText.setTextColor(dateTextColor)

            // In light mode the image background is fully transparent.
            val imageBgColor = if (isDark) 0xFF373531.toInt() else 0x00000000
            holder.photo.setBackgroundColor(imageBgColor)

            val owner = holder.adapter
            item.photoDate?.let {
                holder.dateText.text = (owner.photoDateFormat.value as SimpleDateFormat).format(Date(it))
                holder.dateText.visibility = View.VISIBLE
            } ?: run { holder.dateText.visibility = View.GONE }

            Glide.with(holder.itemView.context).load(item.photoUrl)
                .centerCrop()
                .placeholder(R.drawable.icon)
                .into(holder.photo)

            val context = holder.itemView.context
            val density = context.resources.displayMetrics.density
            val compact = owner.compactMode
            // These sizes are in dp and are converted with density below.
            val cardPadWidth = if (compact) 6 else 10
            val imagePadWidth = if (!compact) 12 else 8
            val dateHeight = if (compact) 28 else 40
            val textSize = if (compact) 9f else 11f
            // Integer division runs first. On a 1080 px screen in normal mode: 540 × 0.05483871 ×
            // 1.25 ≈ 37.02, giving a 37 px width and a 51 px height (51.8 truncated). In compact
            // mode: 360 gives 24 px by 33 px.
            val barWidthPx = (context.resources.displayMetrics.widthPixels / if (owner.compactMode) 3 else 2) * 0.05483871f * 1.25f
            val barWidth = barWidthPx.toInt()
            val barHeight = (barWidth * 1.4f).toInt()

            (holder.card.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                params.setMargins(
                    (cardPadWidth * density).toInt(), (cardPadWidth * density).toInt(),
                    (cardPadWidth * density).toInt(), (cardPadWidth * density).toInt()
                )
                holder.card.layoutParams = params
            }

            (holder.photo.layoutParams as ViewGroup.MarginLayoutParams).let { params ->
                val px = (imagePadWidth * density).toInt()
                params.marginStart = px
                params.marginEnd = px
                params.topMargin = px
                holder.photo.layoutParams = params
            }

            holder.dateText.layoutParams = holder.dateText.layoutParams.apply { height = (dateHeight * density).toInt() }
            holder.dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize)

            holder.badge.layoutParams = holder.badge.layoutParams.apply { width = barWidth; height = barHeight }
            // Lifts the badge by half its own height.
            holder.badge.translationY = -(barHeight / 2f)

            holder.card.isClickable = true
            holder.card.setOnTouchListener(TouchFeedbackListener(3, holder))

            // Items with the same URL and date share a key, so only the first of them animates.
            val itemKey = "${item.photoUrl}_${item.photoDate}"
            // Stops any animation left over from the item this recycled view showed before, before
            // its position and alpha are reset.
            holder.itemView.animate().cancel()
            if (owner.readonly.contains(itemKey)) {
                holder.pendingKey = null
                holder.itemView.translationY = 0f
                holder.itemView.alpha = 1f
            } else {
                // The row starts 100 px lower and invisible until onViewAttachedToWindow animates
                // it.
                holder.pendingKey = itemKey
                holder.pendingDelay = owner.animatedCount
                holder.itemView.translationY = 100f
                holder.itemView.alpha = 0f
            }

            holder.card.setOnClickListener(ActionClickListener(5, holder, owner, item))
        }
    }
}
