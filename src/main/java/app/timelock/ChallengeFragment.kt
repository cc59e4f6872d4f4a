package app.timelock

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.card.MaterialCardView

/**
 * The day-num challenge dialog that DiaryFileUtils.showChallengeDayNum shows: a card with the
 * title ("End randomtime N"), a subtitle, one small card per challenge day (up to five; the
 * caller shows as many as the target and colours the days already done) and an action text.
 * Tapping the action text hands this fragment to [host] and closes the dialog.
 */
class ChallengeFragment : DialogFragment() {

    /** Called when the action text is tapped; set by showChallengeDayNum after showNow. */
    var host: ChallengeActionCallback? = null

    /** The dialog's views; null until the view is created (showNow creates it at once). */
    var binding: Binding? = null
        private set

    class Binding(
        val root: View,
        val containerCard: MaterialCardView,
        val innerCard: MaterialCardView,
        val titleText: TextView,
        val subtitleText: TextView,
        val actionText: TextView,
        val dayCard1: MaterialCardView,
        val dayCard2: MaterialCardView,
        val dayCard3: MaterialCardView,
        val dayCard4: MaterialCardView,
        val dayCard5: MaterialCardView,
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        fun dp(v: Int) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v.toFloat(), resources.displayMetrics)
        fun card(size: Int) = MaterialCardView(context).apply {
            radius = dp(8)
            cardElevation = 0f
            layoutParams = LinearLayout.LayoutParams(dp(size).toInt(), dp(size).toInt()).apply {
                marginStart = dp(4).toInt()
                marginEnd = dp(4).toInt()
            }
        }
        val pad = dp(16).toInt()
        val title = TextView(context).apply {
            textSize = 18f
            gravity = Gravity.CENTER
        }
        val subtitle = TextView(context).apply {
            textSize = 14f
            gravity = Gravity.CENTER
        }
        val days = List(5) { card(28) }
        val dayRow = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            setPadding(0, pad, 0, pad)
            days.forEach { addView(it) }
        }
        val inner = MaterialCardView(context).apply {
            radius = dp(12)
            cardElevation = 0f
            addView(dayRow)
        }
        val action = TextView(context).apply {
            textSize = 16f
            gravity = Gravity.CENTER
            text = context.getString(android.R.string.ok)
            setPadding(pad, pad, pad, 0)
            setOnClickListener {
                host?.accept(this@ChallengeFragment)
                dismissAllowingStateLoss()
            }
        }
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            addView(title)
            addView(subtitle)
            addView(inner)
            addView(action)
        }
        val outer = MaterialCardView(context).apply {
            radius = dp(16)
            addView(column)
        }
        binding = Binding(outer, outer, inner, title, subtitle, action, days[0], days[1], days[2], days[3], days[4])
        return outer
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }
}
