/*
 * Fills the onboarding paywall screen when either user info or the loaded product list arrives,
 * acting as a plain (Any?) -> Unit callback whose type, fixed at construction, picks the branch.
 * For products it picks the first subscription that has a title and a price, stores it on the
 * activity and rewrites the offer texts for either a free-trial offer or a price-only offer. For
 * user info it can disable view 2131362019. Both paths write that same view, so whichever runs
 * last decides its text, while the disabled state and fading stay.
 */
package app.onboarding

import android.view.View
import android.widget.TextView
import androidx.work.impl.model.f
import app.billing.SubscriptionPurchase
import app.util6.ErrorReporter
import app.util.Helpers
import china.user.ChinaUserCoreInfo
import com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity
import com.lp.diff.common.data.ProductInfo

class PaywallResultHandler(val activity: OnboardingPaywallActivity, val type: Int) : (Any?) -> Unit {

    // Type 0 receives the user info, any other type receives the loaded product list.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?) {
        when (type) {
            0 -> applyUserInfo(obj as ChinaUserCoreInfo?)
            else -> setupPaywall(obj as List<ProductInfo>)
        }
    }

    private fun setupPaywall(list: List<ProductInfo>) {
        // Keeps only products whose title and formatPrice are both non-null and non-empty; an
        // empty list leaves nothing to pick.
        val available = list.filter { !it.title.isNullOrEmpty() && !it.formatPrice.isNullOrEmpty() }
        // Among those, the first whose purchaseType is a SubscriptionPurchase wins, in list order;
        // other purchase types are never chosen here.
        val productInfo = available.firstOrNull { it.purchaseType is SubscriptionPurchase }
        // Assigned before the null check, so a list with no match clears any product the activity
        // held earlier and leaves all texts as they were.
        activity.productInfo = productInfo
        if (productInfo == null) {
            return
        }
        val freeTrialDays = productInfo.freeTrialDays
        val empty = ""
        // With 7 trial days, for example, each formatted trial text gets 7 as its first argument,
        // and view 2131363902 also gets the price.
        if (freeTrialDays > 0) {
            val view = activity.findViewById<TextView>(2131362019)
            val format = f.k(2131953415)
            Helpers.setFormattedText(arrayOf<Any?>(freeTrialDays), 1, format, view)
            val view1 = activity.findViewById<TextView>(2131363902)
            val format1 = f.k(2131953420)
            val price = productInfo.formatPrice
            Helpers.setFormattedText(arrayOf<Any?>(freeTrialDays, price ?: empty), 2, format1, view1)
            val view2 = activity.findViewById<TextView>(2131363134)
            val format2 = f.k(2131953428)
            Helpers.setFormattedText(arrayOf<Any?>(freeTrialDays), 1, format2, view2)
            val view3 = activity.findViewById<TextView>(2131363917)
            val format3 = f.k(2131953422)
            Helpers.setFormattedText(arrayOf<Any?>(freeTrialDays), 1, format3, view3)
            activity.findViewById<TextView>(2131363137).setText(f.k(2131953413))
            activity.findViewById<TextView>(2131363878).setText(f.k(2131953397))
        } else {
            // No trial: view 2131363917 is hidden and the other views get fixed texts, with only
            // 2131363902 formatted from the price.
            activity.findViewById<TextView>(2131363917).visibility = View.GONE
            activity.findViewById<TextView>(2131363134).setText(f.k(2131953417))
            activity.findViewById<TextView>(2131363132).setText(f.k(2131953416))
            activity.findViewById<TextView>(2131363137).setText(f.k(2131953424))
            activity.findViewById<TextView>(2131362019).setText(f.k(2131953383))
            val view = activity.findViewById<TextView>(2131363902)
            val format = f.k(2131953378)
            val price = productInfo.formatPrice
            Helpers.setFormattedText(arrayOf<Any?>(price ?: empty), 1, format, view)
            activity.findViewById<TextView>(2131363878).setText(f.k(2131953396))
        }
        // Runs after either branch and writes view 2131363135 from the price whenever it is
        // non-empty.
        val formatPrice = productInfo.formatPrice
        if (!formatPrice.isNullOrEmpty()) {
            val view = activity.findViewById<TextView>(2131363135)
            val format = f.k(2131953412)
            Helpers.setFormattedText(arrayOf<Any?>(productInfo.formatPrice), 1, format, view)
        }
    }

    private fun applyUserInfo(chinaUserCoreInfo: ChinaUserCoreInfo?) {
        // Needs both a non-null info and shouldBypassInit() returning true; otherwise nothing
        // changes.
        if (chinaUserCoreInfo != null && ErrorReporter.getInstance().shouldBypassInit()) {
            val textView = activity.findViewById<TextView>(2131362019)
            textView.setText(f.k(2131953363))
            // Disabled and faded to 40% opacity, so it stays visible but no longer performs
            // clicks.
            textView.isEnabled = false
            textView.alpha = 0.4f
        }
    }
}
