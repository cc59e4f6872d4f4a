/*
 * Builds a purchase panel that offers three plan cards (big, normal, small) and a buy button, and
 * fills the price texts for whichever plan is selected. The views are resolved once in
 * getViewBinding; initBinding then picks a visibility layout from ErrorReporter flags, wires the
 * user-info observer, the policy tip and the click listeners, and ends by selecting the normal
 * plan. State shared between methods is the selected plan plus the three CardProductInfo values:
 * selectPlan stores the plan and restyles the cards, then updatePriceTexts reads both to fill
 * tvOfferPeriod, tvOfferPrice, tvPrice and tvNote. Assigning new product info does not redraw
 * anything, so callers must follow it with selectPlan or updatePriceTexts.
 */
package com.lp.diary.time.lock.feature.list

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.work.impl.model.f
import ui.base.BindingConstraintLayout
import com.drake.spannable.span.ColorSpan
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.card.MaterialCardView
import app.util6.ErrorReporter
import app.diary.dispatch.LambdaDispatcher
import app.util.Helpers as TextFormatter
import listener.ClickListenerWrapper
import app.backup.ObserverWrapper
import pay.PaySuccessFlagHolder
import app.diary.util.DiaryHelper
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import app.callbacks2.Closeables
import app.util5.AppUtils.Companion.setGone as gone
import app.util5.AppUtils.Companion.setDebouncedClickListener
import app.util5.AppUtils.Companion.setVisible as show

/**
 * Views are reached through mViewBinding with safe calls everywhere, so each public method does
 * nothing to the views while the binding is null.
 */
class CommonBtnPannel(context: Context, attrs: AttributeSet) :
    BindingConstraintLayout<LayoutCommonBtnPannelBinding>(context, attrs, null) {

    /**
     * One purchase action per plan size, assigned from outside the panel.
     */
    var normalCallback: PurchaseAction? = null
    var bigCallback: PurchaseAction? = null
    var smallCallback: PurchaseAction? = null

    /**
     * Written only by selectPlan; updatePriceTexts and the note text branch on it.
     */
    var plan = PlanSize.NORMAL
    /**
     * Each starts as a default CardProductInfo; replacing one only affects the screen after the
     * next updatePriceTexts, either called directly or through selectPlan.
     */
    var normalInfo: CardProductInfo = CardProductInfo()
    var bigInfo: CardProductInfo = CardProductInfo()
    var smallInfo: CardProductInfo = CardProductInfo()

    /**
     * Looks children up one at a time and records each ID in missingId before its lookup, so a
     * null result exits the run block and the throw below names exactly the child that was not
     * found; for example, if the third lookup yields null, missingId still holds the third ID.
     */
    override fun getViewBinding(): LayoutCommonBtnPannelBinding {
        // Inflated without attaching and then added by hand, so the root is added to this panel
        // once and is available for the lookups below.
        val view = LayoutInflater.from(context).inflate(2131558472, this, false)
        addView(view)
        // id of the child being looked up; reported when it is missing
        var missingId = 2131361943
        // return@run leaves only this block; the return of the finished binding inside it leaves
        // the whole method, so the code after the block runs only on a failed lookup.
        run {
            val textView1 = D1_2.n(2131361943, view) as TextView? ?: return@run
            missingId = 2131361958
            val textView2 = D1_2.n(2131361958, view) as TextView? ?: return@run
            missingId = 2131361959
            val textView3 = D1_2.n(2131361959, view) as TextView? ?: return@run
            missingId = 2131361960
            val textView4 = D1_2.n(2131361960, view) as TextView? ?: return@run
            missingId = 2131362057
            val textView5 = D1_2.n(2131362057, view) as TextView? ?: return@run
            missingId = 2131362086
            val textView6 = D1_2.n(2131362086, view) as TextView? ?: return@run
            missingId = 2131362128
            val linearLayout1 = D1_2.n(2131362128, view) as LinearLayout? ?: return@run
            missingId = 2131362228
            val textView7 = D1_2.n(2131362228, view) as TextView? ?: return@run
            missingId = 2131362270
            val childView = D1_2.n<android.view.View>(2131362270, view) ?: return@run
            missingId = 2131362271
            val textView8 = D1_2.n(2131362271, view) as TextView? ?: return@run
            missingId = 2131362272
            val textView9 = D1_2.n(2131362272, view) as TextView? ?: return@run
            missingId = 2131362273
            val frameLayout = D1_2.n(2131362273, view) as FrameLayout? ?: return@run
            missingId = 2131362622
            // These two children are checked for presence but are not passed to the binding.
            D1_2.n(2131362622, view) as ImageView? ?: return@run
            missingId = 2131362623
            D1_2.n(2131362623, view) as TextView? ?: return@run
            missingId = 2131362845
            val textView10 = D1_2.n(2131362845, view) as TextView? ?: return@run
            missingId = 2131362899
            val cardView1 = D1_2.n(2131362899, view) as MaterialCardView? ?: return@run
            missingId = 2131362901
            val linearLayout2 = D1_2.n(2131362901, view) as LinearLayout? ?: return@run
            missingId = 2131362909
            val cardView2 = D1_2.n(2131362909, view) as MaterialCardView? ?: return@run
            missingId = 2131362918
            val cardView3 = D1_2.n(2131362918, view) as MaterialCardView? ?: return@run
            missingId = 2131362935
            val cardView4 = D1_2.n(2131362935, view) as MaterialCardView? ?: return@run
            missingId = 2131362948
            val textView11 = D1_2.n(2131362948, view) as TextView? ?: return@run
            missingId = 2131362951
            val cardView5 = D1_2.n(2131362951, view) as MaterialCardView? ?: return@run
            missingId = 2131362968
            val textView12 = D1_2.n(2131362968, view) as TextView? ?: return@run
            missingId = 2131363141
            val textView13 = D1_2.n(2131363141, view) as TextView? ?: return@run
            missingId = 2131363142
            val textView14 = D1_2.n(2131363142, view) as TextView? ?: return@run
            // The inflated root itself must be a LinearLayout; any other root type makes this cast
            // throw.
            val rootLayout = view as LinearLayout
            missingId = 2131363481
            val textView15 = D1_2.n(2131363481, view) as TextView? ?: return@run
            missingId = 2131363482
            val textView16 = D1_2.n(2131363482, view) as TextView? ?: return@run
            // Arguments are positional, so their order has to match the binding constructor
            // exactly.
            return LayoutCommonBtnPannelBinding(
                rootLayout, textView1, textView2, textView3,
                textView4, textView5, textView6, linearLayout1, textView7,
                childView, textView8, textView9, frameLayout, textView10,
                cardView1, linearLayout2, cardView2, cardView3, cardView4,
                textView11, cardView5, textView12, textView13, textView14,
                textView15, textView16
            )
        }
        // Reached only when a lookup returned null; the resource name makes the error readable
        // instead of a bare number.
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun initBinding() {
        super.initBinding()

        // The two visibility methods set the same group of views to opposite states, so exactly
        // one of them decides the starting layout.
        if (ErrorReporter.getInstance().shouldBypassInit()) {
            applyBypassVisibility()
        } else {
            applyAccountVisibility()
        }

        // Everything in this block needs a host activity; when none is found from the context, the
        // observer and the policy tip are skipped. The cast throws if the activity is not an
        // AppCompatActivity.
        Closeables.findActivity(context)?.let { activity ->
            PaySuccessFlagHolder.userInfoData.observe(
                activity as AppCompatActivity,
                ObserverWrapper(22, CardClickListener(this, 0))
            )
            // The policy tip appears only when hasVipAgree is true; otherwise it is hidden, so a
            // reused panel never keeps a stale tip.
            if (ErrorReporter.getInstance().hasVipAgree()) {
                mViewBinding?.run {
                    tvPaidPolicyTip.show()
                    val policyText = f.k(2131953913)
                    // The colour span covers the whole text, from 0 to its length. It uses the
                    // transition manager's current theme when that is a ThemeColors, and otherwise
                    // the ThemeManager theme.
                    tvPaidPolicyTip.text = SpannableStringBuilder("").append(
                        DiaryHelper.applySpanReplacing(
                            policyText,
                            listOf(
                                ColorSpan(
                                    ((ThemeTransitionManager.instance.getCurrentTheme() as? ThemeColors)
                                        ?: ThemeManager.getCurrentTheme()).getSecondaryListColor(4)
                                )
                            ),
                            0,
                            policyText.length
                        )
                    )
                    // Taps closer together than 500 ms are ignored, which keeps a quick double tap
                    // from firing twice.
                    tvPaidPolicyTip.setDebouncedClickListener(
                        500L,
                        LambdaDispatcher(25, activity)
                    )
                }
            } else {
                mViewBinding?.run {
                    tvPaidPolicyTip.gone()
                }
            }
        }
        // All four targets share CardClickListener and differ only by code: 1 big, 2 normal, 3
        // small, 4 buy button, while code 0 is used for the user-info observer above.
        mViewBinding?.run {
            cardBig.setDebouncedClickListener(500L, CardClickListener(this@CommonBtnPannel, 1))
            cardNormal.setDebouncedClickListener(500L, CardClickListener(this@CommonBtnPannel, 2))
            cardSmall.setDebouncedClickListener(500L, CardClickListener(this@CommonBtnPannel, 3))
            btnGetVip.setDebouncedClickListener(500L, CardClickListener(this@CommonBtnPannel, 4))
        }

        // Runs last so the cards are styled and the price texts filled after the visibility and
        // listeners are in place; it also resets the selection to normal on every init.
        selectPlan(PlanSize.NORMAL)
    }

    /** Lets the buy button start a purchase again. */
    fun enablePayment() {
        mViewBinding?.btnGetVip?.apply {
            isEnabled = true
            alpha = 1f
        }
    }

    /** Greys out the buy button so that no purchase can start. */
    fun disablePayment() {
        mViewBinding?.btnGetVip?.apply {
            // The enabled flag and the alpha change together, and enablePayment restores both, so
            // the button's look always matches whether it can be pressed.
            isEnabled = false
            alpha = 0.4f
        }
    }

    /**
     * Calling again replaces all three listeners. Only the restore link runs onClick; the privacy
     * and terms links go to PolicyClickListener with codes 0 and 1. Unlike the cards, these clicks
     * are not debounced.
     */
    fun setupRestoreVip(onClick: Function0<Any?>) {
        mViewBinding?.run {
            tvRestorePurchase.setOnClickListener(ClickListenerWrapper(5, onClick))
            tvPaidPrivacyPolicy.setOnClickListener(PolicyClickListener(this@CommonBtnPannel, 0))
            tvPaidTermsOfUse.setOnClickListener(PolicyClickListener(this@CommonBtnPannel, 1))
        }
    }

    /**
     * Shows the plan picker and buy button and hides tvChinaTitle, the reverse of
     * applyBypassVisibility. tvPrice and tvPaidPlayTips are kept opposite: a CH account shows the
     * price and hides the play tips, any other account the reverse.
     */
    fun applyAccountVisibility() {
        val isCHAccount = ErrorReporter.getInstance().isCHAccountSys()
        mViewBinding?.run {
            planLayout.show()
            planFrame.show()
            btnGetVip.show()
            if (isCHAccount) {
                tvPrice.show()
            } else {
                tvPrice.gone()
            }
            tvPaidTips.show()
            tvChinaTitle.gone()
            if (isCHAccount) {
                tvPaidPlayTips.gone()
            } else {
                tvPaidPlayTips.show()
            }
        }
    }

    /**
     * Chooses texts for the selected plan. NORMAL always uses the same fixed texts. BIG and SMALL
     * use fixed texts for a CH account, and otherwise branch on freeTrialDays. Example for BIG
     * with freeTrialDays 7: the period text is formatted with 7, the offer price with 7 and price
     * plus suffix, and tvPrice with price plus suffix; with 0 days the period is fixed and the
     * offer price is formatted with the price alone.
     */
    fun updatePriceTexts() {
        if (bigInfo == null || normalInfo == null || smallInfo == null) {
            return
        }
        val isCHAccount = ErrorReporter.getInstance().isCHAccountSys()
        mViewBinding?.run {
            when (plan) {
                PlanSize.BIG -> {
                    if (isCHAccount) {
                        tvOfferPeriod.text = f.k(2131953376)
                        // In every call here the second argument equals the length of the argument
                        // array, 1 or 2, followed by the template and the target view.
                        TextFormatter.setFormattedText(
                            arrayOf<Any?>(bigInfo.price),
                            1,
                            f.k(2131953379),
                            tvOfferPrice
                        )
                        tvPrice.text = f.k(2131953373)

                    } else {
                        // Any positive trial length counts; zero or negative takes the no-trial
                        // texts.
                        if (bigInfo.freeTrialDays > 0) {
                            //有免费数量
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(bigInfo.freeTrialDays), 1, f.k(2131953415), tvOfferPeriod)
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    bigInfo.freeTrialDays,
                                    (bigInfo.price + f.k(2131953405)),
                                ),
                                2,
                                f.k(2131953384),
                                tvOfferPrice
                            )
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    (bigInfo.price + f.k(2131953405)),
                                ),
                                1,
                                f.k(2131953375),
                                tvPrice
                            )
                        } else {
                            tvOfferPeriod.text = f.k(2131953383)
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(bigInfo.price),
                                1,
                                f.k(2131953378),
                                tvOfferPrice
                            )
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    (bigInfo.price + "/year")
                                ),
                                1,
                                f.k(2131953371),
                                tvPrice
                            )
                        }


                    }
                }

                PlanSize.NORMAL -> {
                    tvOfferPeriod.text = f.k(2131953376)
                    TextFormatter.setFormattedText(
                        arrayOf<Any?>(normalInfo.price),
                        1,
                        f.k(2131953381),
                        tvOfferPrice
                    )
                    tvPrice.text = f.k(2131953372)
                }

                PlanSize.SMALL -> {
                    if (isCHAccount) {
                        tvOfferPeriod.text = f.k(2131953376)
                        TextFormatter.setFormattedText(
                            arrayOf<Any?>(smallInfo.price),
                            1,
                            f.k(2131953380),
                            tvOfferPrice
                        )
                        tvPrice.text = f.k(2131953374)
                    } else {
                        // Mirrors the BIG branch with smallInfo and the small plan's own suffix.
                        if (smallInfo.freeTrialDays > 0) {
                            //有免费数量
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(smallInfo.freeTrialDays), 1, f.k(2131953415), tvOfferPeriod)
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    smallInfo.freeTrialDays,
                                    (smallInfo.price + f.k(2131953404)),
                                ),
                                2,
                                f.k(2131953384),
                                tvOfferPrice
                            )
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    (smallInfo.price + f.k(2131953404)),
                                ),
                                1,
                                f.k(2131953375),
                                tvPrice
                            )
                        } else {
                            tvOfferPeriod.text = f.k(2131953383)
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(smallInfo.price),
                                1,
                                f.k(2131953382),
                                tvOfferPrice
                            )
                            TextFormatter.setFormattedText(
                                arrayOf<Any?>(
                                    (smallInfo.price + f.k(2131953404))
                                ),
                                1,
                                f.k(2131953371),
                                tvPrice
                            )
                        }
                    }
                }
            }

            // For non-CH accounts tvPrice is hidden right after being filled above, so tvNote
            // carries the extra wording. BIG and SMALL pick the trial note only when freeTrialDays
            // is positive, and NORMAL always gets the no-trial note.
            if (!isCHAccount) {
                tvPrice.gone()
                tvNote.show()
                // Lets a long note scroll inside its own view instead of growing the panel.
                tvNote.movementMethod = ScrollingMovementMethod.getInstance()
                val hasTrial = when (plan) {
                    PlanSize.BIG -> bigInfo.freeTrialDays > 0
                    PlanSize.SMALL -> smallInfo.freeTrialDays > 0
                    else -> false
                }
                tvNote.text = if (hasTrial) f.k(2131953397) else f.k(2131953396)
            } else {
                // CH accounts never see the note.
                tvNote.gone()
            }
        }
    }

    /**
     * Stores the choice, restyles the three cards and redraws the prices, so this is the single
     * entry point for changing the plan.
     */
    fun selectPlan(appIntegrityMonitor: PlanSize) {
        plan = appIntegrityMonitor
        // Selected cards get this colour for the stroke, while the others get the gray border and
        // a white background.
        val purple = context.getColor(2131099707)
        val gray = Color.parseColor("#D1D5DB")
        val pillAlpha15 = Color.parseColor("#1A80DAB5")

        // Cards are null while the binding is null; the safe calls then skip styling, and the plan
        // is still stored.
        listOf(
            mViewBinding?.cardBig to PlanSize.BIG,
            mViewBinding?.cardNormal to PlanSize.NORMAL,
            mViewBinding?.cardSmall to PlanSize.SMALL
        )
            .forEach { (card, value) ->
                val isSelected = plan == value
                card?.setStrokeColor(if (isSelected) purple else gray)
                // Widths are converted from dp to pixels and truncated; at density 3 the selected
                // card gets 6 px and the others 4 px (4.5 truncated), at density 2 they get 4 px
                // and 3 px.
                card?.setStrokeWidth(if (isSelected) (2 * context.resources.displayMetrics.density).toInt() else (1.5f * context.resources.displayMetrics.density).toInt())
                card?.setCardBackgroundColor(if (isSelected) pillAlpha15 else Color.WHITE)
            }
        // Needed because the price texts depend on the plan set just above.
        updatePriceTexts()
    }

    /**
     * Leaves only tvChinaTitle visible among these views, hiding the picker, buy button, price,
     * tips and note; the policy tip is handled separately in initBinding.
     */
    fun applyBypassVisibility() {
        mViewBinding?.run {
            tvChinaTitle.show()
            planLayout.gone()
            planFrame.gone()
            btnGetVip.gone()
            tvPrice.gone()
            tvPaidTips.gone()
            tvPaidPlayTips.gone()
            tvNote.gone()
        }
    }

    companion object Constants {


        const val DEFAULT_STATE: Int = 0x00000000
    }

}
