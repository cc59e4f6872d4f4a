/*
 * Shows the premium screen. It inflates a layout, checks four required children and binds them in
 * a PremiumBinding. It then attaches an observer to each of four MutableLiveData states and fills
 * a RecyclerView with a header and feature rows. The same four states go to a CompositeBinder,
 * which reaches the button panel through the restore action. After the list is set, a channel
 * handle is created in DiffHandleHolder if none exists, and products are requested with a
 * LoadCallback. A missing child makes onCreate throw with that child's resource name.
 */
package com.lp.diary.time.lock.feature.premium

import com.lp.diary.time.lock.R
import action.RestoreVipAction
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData as N_2
import com.lp.diary.time.lock.feature.premium.PremiumFeatureListSetup as J_2
import androidx.recyclerview.widget.RecyclerView
import app.launch.BaseActivity
import binder.CompositeBinder
import binding.PremiumBinding
import androidx.work.impl.model.f as e_2
import com.lp.channel.china.ChinaHandle
import diff.IDiffHandle
import com.elretra.biometriclibrary.util.BiometricPromptUtil
import diff.DiffHandleHolder
import app.theme.ThemeColors
import me.qinc.lib.edgetranslucent.EdgeTransparentView
import observer.ObserverBinder
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import app.ui.insets.ScreenInfo
import app.common.util.ColorResolver as ResourceColors
import com.google.android.gms.internal.measurement.D1_2

class PremiumActivity : BaseActivity() {
    /**
     * Assigned only when all four required children are found; getScreenInfo reads it, so it must
     * not run before onCreate.
     */
    lateinit var binder: PremiumBinding
    /**
     * These four fields must stay declared above restoreHandler. Properties initialize top to
     * bottom, and restoreHandler reads them during construction, so moving them below would pass
     * it nulls.
     */
    val vipState = N_2<Any>()
    val featureState = N_2<Any>()
    val purchaseState = N_2<Any>()
    val restoreState = N_2<Any>()

    /**
     * Receives the states in the order restore, vip, feature, purchase, which differs from their
     * declaration order.
     */
    val restoreHandler = CompositeBinder(
        this,
        restoreState,
        vipState,
        featureState,
        purchaseState
    )

    /**
     * vipState alone gets an ObserverBinder tied to this activity. The other three states share
     * StateObserver, told apart by an int: purchase 0, feature 1, restore 2.
     */
    val vipObserver = ObserverBinder(1, this)

    val purchaseObserver = StateObserver(0)

    val featureObserver = StateObserver(1)

    val restoreObserver = StateObserver(2)


    override fun getScreenInfo(): ScreenInfo {
        val root = binder.rootLayout as ConstraintLayout
        // The root is passed twice; only the fourth flag differs from the account screen, false
        // here.
        return ScreenInfo(this, root, root, false, false, true)
    }

    /**
     * Theme changes are ignored; the background is set once in onCreate from a fixed color
     * resource.
     */
    override fun applyTheme(colorEvent: ThemeColors) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view: View = LayoutInflater.from(this).inflate(R.layout.premium, null, false)
        // Tracks the view id being looked up so a missing one can be reported
        var id = 2131361988
        // A missing view, or one of another type, gives null through the safe cast and falls
        // through to the throw.
        val btnPanel = D1_2.n<android.view.View>(2131361988, view) as PremiumBtnPannel?
        if (btnPanel != null) {
            id = 2131362376
            // Only presence is checked; this child is neither cast nor kept.
            if (D1_2.n<android.view.View>(2131362376, view) != null) {
                id = 2131362558
                // The EdgeTransparentView is type-checked but not stored in the binding.
                if ((D1_2.n<android.view.View>(2131362558, view) as EdgeTransparentView?) != null) {
                    id = R.id.premiumFeatureList
                    val featureList = D1_2.n<android.view.View>(R.id.premiumFeatureList, view) as RecyclerView?
                    if (featureList != null) {
                        // This cast throws ClassCastException if the layout's root is not a
                        // ConstraintLayout.
                        val layout = view as ConstraintLayout
                        binder = PremiumBinding(layout, btnPanel, featureList, layout)
                        setContentView(layout)
                        (binder.rootLayout as ConstraintLayout).setBackgroundColor(
                            ResourceColors.getColor(2131100622)
                        )
                        // Each observer is removed before it is observed again, so none is
                        // registered twice. observe ties delivery to this activity's lifecycle:
                        // updates arrive only while it is at least started, and the observer is
                        // dropped when the activity is destroyed.
                        vipState.removeObserver(vipObserver)
                        vipState.observe(this@PremiumActivity, vipObserver)
                        featureState.removeObserver(featureObserver)
                        featureState.observe(this@PremiumActivity, featureObserver)
                        purchaseState.removeObserver(purchaseObserver)
                        purchaseState.observe(this@PremiumActivity, purchaseObserver)
                        restoreState.removeObserver(restoreObserver)
                        restoreState.observe(this@PremiumActivity, restoreObserver)


                        // Row order is the display order: the header sits at position 0 and
                        // features follow from position 1. Each FeatureItem takes a title string,
                        // a description string and an int id.
                        val list = ArrayList<Any>()
                        list.add(
                            HeaderItem(e_2.k(R.string.premium_header_title), e_2.k(R.string.premium_header_desc))
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_1_title),
                                e_2.k(R.string.premium_feature_1_desc),
                                2131231094
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_2_title),
                                e_2.k(R.string.premium_feature_2_desc),
                                2131231109
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_3_title),
                                e_2.k(R.string.premium_feature_3_desc),
                                2131231113
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_4_title),
                                e_2.k(R.string.premium_feature_4_desc),
                                2131231091
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_5_title),
                                e_2.k(R.string.premium_feature_5_desc),
                                2131231092
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_6_title),
                                e_2.k(R.string.premium_feature_6_desc),
                                2131231105
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_7_title),
                                e_2.k(R.string.premium_feature_7_desc),
                                2131231102
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_8_title),
                                e_2.k(R.string.premium_feature_8_desc),
                                2131231111
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_9_title),
                                e_2.k(R.string.premium_feature_9_desc),
                                2131231112
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_10_title),
                                e_2.k(R.string.premium_feature_10_desc),
                                2131231106
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_11_title),
                                e_2.k(R.string.premium_feature_11_desc),
                                2131231108
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_12_title),
                                e_2.k(R.string.premium_feature_12_desc),
                                2131231104
                            )
                        )
                        // Feature 13 is added only when the biometric check reports availability.
                        // Without it the list has 16 rows instead of 17, and features 14 to 16
                        // each move up one position.
                        if (BiometricPromptUtil(this).isAvailable(false)) {
                            list.add(
                                FeatureItem(
                                    e_2.k(R.string.premium_feature_13_title),
                                    e_2.k(R.string.premium_feature_13_desc),
                                    2131231097
                                )
                            )

                        }
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_14_title),
                                e_2.k(R.string.premium_feature_14_desc),
                                2131231101
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_15_title),
                                e_2.k(R.string.premium_feature_15_desc),
                                2131231095
                            )
                        )
                        list.add(
                            FeatureItem(
                                e_2.k(R.string.premium_feature_16_title),
                                e_2.k(R.string.premium_feature_16_desc),
                                2131231103
                            )
                        )
                        // The RecyclerView set up here is the same one bound from
                        // R.id.premiumFeatureList above.
                        val premiumFeatureList = binder.premiumFeatureList as RecyclerView
                        // In BRV, linear(1) sets a LinearLayoutManager; 1 is RecyclerView's
                        // VERTICAL orientation.
                        premiumFeatureList.linear(1)
                        // setup attaches the adapter built by J_2 from 5 and this activity.
                        // Assigning models afterwards hands that adapter the full row list.
                        premiumFeatureList.setup(J_2(5, this)).models = list
                        // Lazily create the channel-specific handle on first use
                        if (DiffHandleHolder.handle == null) {
                            // newInstance calls ChinaHandle's no-argument constructor by
                            // reflection. On any exception, the stack trace is printed and null is
                            // stored in the holder; the non-null assertion below then throws
                            // NullPointerException.
                            val handle: IDiffHandle? = try {
                                ChinaHandle::class.java.newInstance() as IDiffHandle
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            DiffHandleHolder.handle = handle
                            handle!!
                        }
                        // loadProducts is called on ChinaHandle directly, not through the holder,
                        // so it runs whether or not the holder was just filled. Results go to a
                        // LoadCallback built with this activity and 3.
                        ChinaHandle.loadProducts(this, LoadCallback(this, 3))
                        (binder.btnPanel as PremiumBtnPannel).setupRestoreVip(RestoreVipAction(18, restoreHandler))
                        // Just before this return, the button panel receives restoreHandler, and
                        // through it all four states. Returning skips the throw below.
                        return
                    }
                }
            }
        }
        // For example, if the RecyclerView is missing, id equals R.id.premiumFeatureList, so the
        // message ends with that entry's resource name.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
