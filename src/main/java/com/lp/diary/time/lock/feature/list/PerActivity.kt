/*
 * Shows the premium store screen. It builds its view binding by hand, lists a title, feature rows
 * and a gate item in a RecyclerView, and requests product info. A PerPresenter gets the four
 * LiveData created here, and onCreate attaches one observer to each. Each onResume recomputes
 * whether the panel may take payment, closes a leftover loading dialog and posts a pending success
 * message once. Leaving goes through launchHomeAndFinish, which either restarts home in a fresh
 * task or just finishes, depending on the launch extras.
 */
package com.lp.diary.time.lock.feature.list

import china.user.ChinaUserCoreInfo
import policy.ChinaUserPolicy
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.impl.model.f
import app.launch.BaseActivity
import premium.PerPresenter
import app.callbacks.DispatchingHandler
import app.common.util.ColorResolver
import com.google.android.gms.internal.measurement.D1_2
import com.lp.diary.time.lock.data.cloud.CloudSwitchTask
import com.lp.diary.time.lock.feat.cnative.NativeLib
import com.lp.diary.time.lock.feature.home.HomeActivity
import logging.LogUtil
import me.qinc.lib.edgetranslucent.EdgeTransparentView
import app.callbacks2.ObserverAdapter
import pay.PaySuccessFlagHolder
import com.drake.brv.utils.linear
import com.drake.brv.utils.setup
import app.util6.ErrorReporter
import app.ui.insets.ScreenInfo
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager

class PerActivity : BaseActivity() {

    companion object {
        /** Opens the premium (store) screen. */
        @JvmStatic
        fun show(context: android.content.Context) {
            context.startActivity(Intent(context, PerActivity::class.java))
        }
    }

    /**
     * Set in onCreate before setContentView; getScreenInfo and onResume read it, so calling them
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binder: ActivityPerBinding

    /**
     * These four LiveData are shared with the presenter below and observed in onCreate.
     */
    val stateLiveData = MutableLiveData<Any?>()
    val errorLiveData = MutableLiveData<Any?>()
    val successLiveData = MutableLiveData<Any?>()
    val dismissLiveData = MutableLiveData<Any?>()

    /**
     * Arguments are positional, in the order dismiss, state, error, success, so they must match
     * PerPresenter's constructor order.
     */
    val presenter = PerPresenter(
        this,
        dismissLiveData, stateLiveData, errorLiveData, successLiveData
    )

    /**
     * Observers are fields so onCreate can remove the very same instance before observing, keeping
     * at most one registration each.
     */
    val stateObserver = ObserverAdapter(2, this)
    val successObserver = ToastObserver(0)
    val errorObserver = ToastObserver(1)
    val dismissObserver = ToastObserver(2)
    /**
     * Both are read from the launching intent in onCreate and decide how launchHomeAndFinish
     * leaves the page.
     */
    var fromLaunch = false
    var pendingThemeId: String? = null

    override fun getScreenInfo(): ScreenInfo {
        // The binding root serves as both layout arguments; this needs binder to be set and the
        // root to be a ConstraintLayout.
        val root = binder.root as ConstraintLayout
        return ScreenInfo(this, root, root, false, false, true)
    }


    /**
     * Theme changes are ignored here; the background color is set once in onCreate.
     */
    override fun applyTheme(colors: ThemeColors) {
    }

    fun launchHomeAndFinish() {
        // There are three outcomes. With a pending theme id and shouldBypassInit true, the theme
        // is applied and home restarts. Otherwise, if fromLaunch is set, home restarts the same
        // way. Otherwise the activity only finishes. For example, id "x" with shouldBypassInit
        // false falls through to the fromLaunch check, and the theme is never applied.
        val themeId = pendingThemeId
        if (themeId != null && ErrorReporter.service().shouldBypassInit()) {
            themeId?.let {
                // An unknown theme id skips the theme change but still restarts home.
                ThemeManager.getThemeById(it)?.let { theme ->
                    ThemeTransitionManager.activity.applyTheme(theme)
                    ThemeManager.setTheme(theme)
                }
            }

            startActivity(Intent(this, HomeActivity::class.java).apply {
                // NEW_TASK together with CLEAR_TASK clears the existing task, so home starts as
                // the only screen.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
            return
        }
        if (fromLaunch) {
            startActivity(Intent(this, HomeActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            })
            finish()
        } else {
            finish()
        }
    }

    /** The close button of the title row: leaves the page the way launchHomeAndFinish does. */
    fun closePage() {
        launchHomeAndFinish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent and not attached; the binding is assembled from this view before
        // it becomes the content.
        val view = LayoutInflater.from(this).inflate(2131558441, null, false)
        // id of the first required view that could not be found
        var missingId = 2131362054
        var inflated: ActivityPerBinding? = null
        // Each successful lookup advances missingId to the next id, so the exception names the
        // first view not found. The EdgeTransparentView is checked but not stored in the binding.
        val pannel = D1_2.n<CommonBtnPannel>(2131362054, view)
        if (pannel != null) {
            missingId = 2131362539
            val recycler = D1_2.n<RecyclerView>(2131362539, view)
            if (recycler != null) {
                missingId = 2131362633
                val dividerView = D1_2.n<View>(2131362633, view)
                if (dividerView != null) {
                    missingId = 2131362903
                    if (D1_2.n<EdgeTransparentView>(2131362903, view) != null) {
                        // A root that is not a ConstraintLayout throws ClassCastException here.
                        val layout = view as ConstraintLayout
                        inflated = ActivityPerBinding(layout, pannel, recycler, dividerView)
                    }
                }
            }
        }
        // Any missing view aborts onCreate with a NullPointerException naming that resource.
        binder = inflated ?: throw NullPointerException(
            "Missing required view with ID: " + view.resources.getResourceName(missingId)
        )

        setContentView(view)

        fromLaunch = intent.getBooleanExtra(
            "isFromLaunch", false
        )
        pendingThemeId =
            intent.getStringExtra("pendingThemeId")?.takeIf { t -> t.isNotEmpty() }


        val backgroundColor = ColorResolver.getColor(2131100728)
        (binder.root as ConstraintLayout).setBackgroundColor(backgroundColor)

        // Removing first means a repeated call never registers the same observer twice on one
        // LiveData.
        stateLiveData.removeObserver(stateObserver)
        stateLiveData.observe(this, stateObserver)
        errorLiveData.removeObserver(errorObserver)
        errorLiveData.observe(this, errorObserver)
        successLiveData.removeObserver(successObserver)
        successLiveData.observe(this, successObserver)
        dismissLiveData.removeObserver(dismissObserver)
        dismissLiveData.observe(this, dismissObserver)

        // List order is display order: one title item, twenty feature rows (icon, title,
        // description), then PremiumGate last.
        val items = ArrayList<Any>()
        items.add(
            PremiumTitleItem(
                f.k(2131952426),
                f.k(2131952411)
            )
        )
        items.add(PremiumFeatureItem(2131231247, f.k(2131952320), f.k(2131952321)))
        items.add(PremiumFeatureItem(2131231259, f.k(2131953914), f.k(2131953915)))
        items.add(PremiumFeatureItem(2131231253, f.k(2131952106), f.k(2131952107)))
        items.add(PremiumFeatureItem(2131231245, f.k(2131952070), f.k(2131952071)))
        items.add(PremiumFeatureItem(2131231289, f.k(2131953388), f.k(2131953387)))
        items.add(PremiumFeatureItem(2131231354, f.k(2131953394), f.k(2131953393)))
        items.add(PremiumFeatureItem(2131231261, f.k(2131953392), f.k(2131953391)))
        items.add(PremiumFeatureItem(2131231263, f.k(2131952035), f.k(2131952036)))
        items.add(PremiumFeatureItem(2131231267, f.k(2131952039), f.k(2131952040)))
        items.add(PremiumFeatureItem(2131231244, f.k(2131952033), f.k(2131952034)))
        items.add(PremiumFeatureItem(2131231258, f.k(2131952264), f.k(2131952265)))
        items.add(PremiumFeatureItem(2131231255, f.k(2131952253), f.k(2131952254)))
        items.add(PremiumFeatureItem(2131231265, f.k(2131952262), f.k(2131952263)))
        items.add(PremiumFeatureItem(2131231266, f.k(2131952266), f.k(2131952267)))
        items.add(PremiumFeatureItem(2131231262, f.k(2131952680), f.k(2131952681)))
        items.add(PremiumFeatureItem(2131231257, f.k(2131952037), f.k(2131952038)))
        items.add(PremiumFeatureItem(2131231196, f.k(2131953365), f.k(2131953364)))
        items.add(PremiumFeatureItem(2131231254, f.k(2131952239), f.k(2131952240)))
        items.add(PremiumFeatureItem(2131231248, f.k(2131952122), f.k(2131952123)))
        items.add(PremiumFeatureItem(2131231256, f.k(2131952255), f.k(2131952257)))
        items.add(PremiumGate)


        val recyclerView = binder.recycler as RecyclerView
        recyclerView.linear(LinearLayoutManager.VERTICAL)
        // Row binding is delegated to DispatchingHandler; models is assigned after setup returns,
        // replacing any previous list.
        recyclerView.setup { DispatchingHandler(16, this@PerActivity).invoke(this, it) }.models = items

        // The result is delivered to a PurchaseListAction holding this activity and code 0.
        ErrorReporter.service().getPurchaseProductInfoList(this, PurchaseListAction(this, 0))

        (binder.pannel as CommonBtnPannel).setupRestoreVip(CloudSwitchTask(15, presenter))
    }


    override fun onResume() {
        super.onResume()
        Log.i("PayFlow", Thread.currentThread().name + ":[PerActivity] onResume")
        // Log preparation runs only under this account system; any Exception from the native call
        // is ignored so onResume continues.
        if (ErrorReporter.service().isCHAccountSys()) {
            val currentTimeMillis = System.currentTimeMillis()
            try {
                NativeLib.prepareUploadLog(currentTimeMillis)
            } catch (e: Exception) {
            }
        }
        val pannel = binder.pannel as CommonBtnPannel
        // Payment is enabled only when a result exists, its user is not already paying (PhaseA1),
        // and the stored user is not a lifetime member ("2"). A null result or a null user disables it.
        val info = PaySuccessFlagHolder.userInfoData.value
        if (info == null) {
            pannel.disablePayment()
        } else if (info.policy == ChinaUserPolicy.PhaseA1) {
            pannel.disablePayment()
        } else {
            val user = D1_2.p()
            // Both conditions are needed: a null user disables payment as surely as type code "2".
            if (user != null && user.userTypeCode != "2") {
                pannel.enablePayment()
            } else {
                pannel.disablePayment()
            }
        }

        // Close a loading dialog that is still open when the screen comes back.
        val content = "[PerPresenter] dismissLoadingIfNeeded, hasDialog=" + (presenter.loadingDialog != null)
        com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, "PayFlow")
        // The dismiss happens only when a dialog reference exists, so the check above is both
        // logged and acted on.
        if (presenter.loadingDialog != null) {
            presenter.dismissLoading()
        }

        // Show the WeChat pay success hint if it is still pending.
        LogUtil.info(
            "PayFlow",
            "[PerPresenter] checkWechatPaySuccessPending, pending=" + PaySuccessFlagHolder.wechatPaySuccessPending
        )
        if (PaySuccessFlagHolder.wechatPaySuccessPending) {
            // The flag is cleared before posting, so the success message appears once per pending
            // flag even if onResume runs again.
            PaySuccessFlagHolder.wechatPaySuccessPending = false
            LogUtil.info(
                "PayFlow",
                "[PerPresenter] \u89e6\u53d1\u5fae\u4fe1\u652f\u4ed8\u6210\u529f\u515c\u5e95\u63d0\u793a"
            )
            presenter.successMessage.postValue(f.k(2131952325))
        }
    }



}
