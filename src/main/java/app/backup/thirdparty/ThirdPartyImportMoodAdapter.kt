/*
 * Shows the moods list as selectable cards, with the single selection held in selectedKey.
 * onCreateViewHolder inflates the mood card layout, checks that its four child views exist, and
 * wraps them with the root card in a MoodDataAccess binding for ImportCardViewHolder.
 * onBindViewHolder draws the face and core asset, sets the name, and styles the card from the
 * active theme, marking the row whose uuid matches selectedKey. Taps go to a ClickDispatcher with
 * the holder's adapter and the mood, while the MoodSelectionHandler is only stored.
 */
package app.backup.thirdparty

import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.R
import app.theme.ThemeColors
import app.bridge2.MoodDataAccess
import app.common.util.CollectionUtils
import app.dialog.MoodSelectionHandler
import app.mood.MoodBitmapRenderer
import app.mood.MoodData
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.ui.click.ClickDispatcher

class ThirdPartyImportMoodAdapter(
    val moods: ArrayList<MoodData>,
    var selectedKey: String,
    val listener: MoodSelectionHandler
) : RecyclerView.Adapter<ImportCardViewHolder>() {
    /**
     * missingId tracks the id about to be looked up, so the thrown message names the first absent
     * view; the root must cast to MaterialCardView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImportCardViewHolder {
        val inflate: View = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_third_party_import_mood, parent, false)
        // Look up each child view; the id of the first missing one is reported
        var missingId = 2131362729
        val icon = D1_2.n(2131362729, inflate) as ImageView?
        if (icon != null) {
            missingId = 2131362730
            val face = D1_2.n(2131362730, inflate) as ImageView?
            if (face != null) {
                missingId = 2131362731
                val label = D1_2.n(2131362731, inflate) as TextView?
                if (label != null) {
                    val card = inflate as MaterialCardView
                    missingId = 2131363442
                    val check = D1_2.n(2131363442, inflate) as TextView?
                    if (check != null) {
                        val binding = MoodDataAccess(card, icon, face, label, card, check, 7)
                        return ImportCardViewHolder(this, binding)
                    }
                }
            }
        }
        throw NullPointerException("Missing required view with ID: " + inflate.getResources().getResourceName(missingId))
    }

    override fun onBindViewHolder(holder: ImportCardViewHolder, position: Int) {
        val theme: ThemeColors
        val holder2: ImportCardViewHolder = holder
        val item2: MoodData = moods[position]
        // A row is selected when its uuid equals selectedKey. Selection drives the card colour, a
        // 2dp stroke (at density 2.75 that is 5.5, truncated to 5 px), the check badge visibility
        // (VISIBLE 0 or GONE 8) and setSelected. Only rows bound after selectedKey changes show
        // the new value.
        val selected: Boolean = item2.uuid == selectedKey
        val dVar: ThemeTransitionManager = ThemeTransitionManager.getInstance()
        // If the transition manager's current theme is not a ThemeColors, fall back to
        // ThemeManager's theme.
        if (dVar.currentTheme is ThemeColors) {
            theme = dVar.currentTheme as ThemeColors
        } else {
            theme = ThemeManager.getCurrentTheme()
        }
        // The face is drawn from the mood's colour int and fill-face asset path; the other image
        // gets the core asset path with true and no callback.
        MoodBitmapRenderer.bindFace(holder2.binding.listener as ImageView, item2.getColorInt(), item2.getFillFaceAssetPath())
        CollectionUtils.setAssetImage(holder2.binding.source as ImageView, item2.getCoreAssetPath(true), null as Function1<*, Unit?>?)
        (holder2.binding.callback as TextView).setText(item2.name)
        (holder2.binding.callback as TextView).setTextColor(theme.getSubtitleColor())
        (holder2.binding.observer as MaterialCardView).setCardBackgroundColor(if (selected) theme.getFirstDayColor() else theme.getDayTextColor())
        (holder2.binding.observer as MaterialCardView).setStrokeWidth(if (selected) (2 * holder2.binding.root.getResources().displayMetrics.density).toInt() else 0)
        (holder2.binding.observer as MaterialCardView).setStrokeColor(theme.getBaseColor())
        (holder2.binding.dialog as TextView).setVisibility(if (selected) 0 else 8)
        // The check badge background is an oval (shape 1 is OVAL) in the base colour, and the card
        // ripple reuses that colour at alpha 32 of 255, about 12.5 percent.
        val background: GradientDrawable = GradientDrawable()
        background.setShape(1)
        background.setColor(theme.getBaseColor())
        (holder2.binding.dialog as TextView).setBackground(background)
        (holder2.binding.dialog as TextView).setTextColor(theme.getRippleColor())
        (holder2.binding.observer as MaterialCardView).setRippleColor(ColorStateList.valueOf(androidx.core.graphics.ColorUtils.setAlphaComponent(theme.getBaseColor(), 32)))
        (holder2.binding.observer as MaterialCardView).setContentDescription(item2.name)
        (holder2.binding.observer as MaterialCardView).setSelected(selected)
        (holder2.binding.observer as MaterialCardView).setOnClickListener(ClickDispatcher(holder2.adapter, 28, item2))
    }

    /**
     * The count follows the moods list directly, so the list and the shown rows only agree after
     * the adapter is notified of changes.
     */
    override fun getItemCount(): Int {
        return moods.size
    }

    companion object {
        /**
         * Cubic curve with control points (0.23, 1) and (0.32, 1), so it rises fast and eases into
         * its end value.
         */
        val SELECTED_INTERPOLATOR: PathInterpolator = PathInterpolator(0.23f, 1.0f, 0.32f, 1.0f)
    }
}
