/*
 * Applies a chosen track option to a media3 player on click, then closes the dialog that offered
 * it. Every input arrives as an untyped constructor value, and onClick casts them to library types
 * only inside the mode 1 branch. That branch reads the player's current parameters and rebuilds
 * them with an override made from data and the option's track index. It applies the result, passes
 * the option's c value to the holder, and dismisses the dialog held at holder.b.r. Any other mode
 * does nothing.
 */
package app.diary.dispatch

import android.app.Dialog
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.media3.common.J_2
import androidx.media3.common.O_2
import androidx.media3.common.P_2
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.x_2
import androidx.media3.ui.p_2
import androidx.media3.ui.q_2
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.backup.thirdparty.MoodDraftCreate
import app.backup.thirdparty.MoodDraftExisting
import app.dialog.MoodSelectionHandler
import app.backup.thirdparty.TagDraftCreate
import app.backup.thirdparty.TagDraftExisting
import app.backup.thirdparty.ThirdPartyImportMoodAdapter
import app.backup.thirdparty.ThirdPartyMoodDraft
import app.backup.thirdparty.ThirdPartyTagDraft
import app.binding.ViewBindingHolder
import app.diary.model.MoodInfo
import androidx.work.impl.model.dpToPx
import app.function.IndexedLambda
import app.mood.MoodData
import mood.loader.MoodLoaderManager
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.toast.ToastHelper
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.button.MaterialButton
import com.google.common.collect.ImmutableList
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.backup.BottomSheetShowListener
import com.lp.diary.time.lock.feature.backup.DismissClickListener
import com.lp.diary.time.lock.feature.backup.MoodPickerOption
import com.lp.diary.time.lock.feature.backup.TagMappingKeyFilter
import com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import com.lp.diary.time.lock.feature.review.DiaryComment
import com.lp.diary.time.lock.feature.review.DiaryReviewCardFooterView
import kotlin.jvm.internal.Ref
import kotlin.math.min

// media3 UI internals (track-selection dialog: apply the chosen video quality override) moved verbatim out of
// MultiActionClickListener: no call site constructs mode 1 (only modes 0, 4 and 5 are built).
private class MultiActionClickListenerLibraryCopies(
    private val owner: Any?,
    private val view: Any?,
    private val data: Any?,
    private val dialog: Any?,
    private val mode: Int
) {
    /**
     * Takes no arguments. Everything it needs comes from the constructor fields.
     */
    fun onClick() {
        // Only mode 1 has a branch. Any other mode value makes the click a no-op without an
        // exception.
        when (mode) {
            1 -> {
                // owner must be a q_2, or the cast throws ClassCastException. It is used at the
                // end to record the choice and to reach the dialog.
                val holder = owner as q_2
                // view is cast twice, so the object must be both a J_2 and an Lc.c_2. A failure
                // throws before the check below runs.
                val player = (view as J_2) as Lc.c_2

                // The track change runs only when player.D(29) is true. Otherwise the click does
                // nothing and the dialog stays open.
                if (player.D(29)) {
                    // The same player object must also be an x_2. This object is used to read and
                    // to set the parameters.
                    val exoPlayer = player as x_2
                    // If A0 returns something other than G2.h_2, this throws and nothing is
                    // applied.
                    val parameters = exoPlayer.A0() as G2.h_2
                    // The builder starts from the current parameters, so settings not changed
                    // below are kept.
                    val builder = DefaultTrackSelector.Parameters.Builder(parameters)
                    // Here dialog holds the chosen option object, not a Dialog. Its fields b,
                    // a.b.c and c are read below.
                    val qualityOption = dialog as p_2
                    // This is a single-element list holding the chosen option's track index.
                    val trackIndices = ImmutableList.of(qualityOption.b)
                    // data must be an O_2. It is paired with the one-element index list to form
                    // the override passed to builder.e.
                    builder.e(P_2(data as O_2, trackIndices))
                    // This sets one builder value from the option's a.b.c together with false.
                    builder.i(qualityOption.a.b.c, false)
                    // builder.a() builds the parameters, and Q0 hands them to the player before
                    // the holder is updated.
                    exoPlayer.Q0(builder.a())
                    holder.c(qualityOption.c)
                    // Dismissal comes last. If any cast or call above throws, the dialog stays
                    // open.
                    holder.b.r.dismiss()
                }
            }
        }
    }
}
