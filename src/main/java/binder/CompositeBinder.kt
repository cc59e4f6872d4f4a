package binder

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.lp.channel.china.ChinaHandle
import com.lp.channel.china.pay.ChinaPurchaseManager
import com.lp.diary.time.lock.feature.premium.PremiumActivity
import purchase.RestorePurchaseCallback

/**
 * PremiumActivity's restore handler: asks the account server (ChinaPurchaseManager) for the
 * signed-in user's type and posts the result to the restore state and the VIP state. VIP comes
 * only from ChinaHandle.isVip().
 */
class CompositeBinder(
    private val activity: PremiumActivity,
    private val restoreState: MutableLiveData<Any>,
    private val vipState: MutableLiveData<Any>,
    private val featureState: MutableLiveData<Any>,
    private val purchaseState: MutableLiveData<Any>,
) {
    fun restoreVip() {
        Log.i("PremiumActivity", "restore VIP requested")
        ChinaPurchaseManager.instance.refreshUserType(object : RestorePurchaseCallback {
            override fun onRestoreResult(restored: Boolean) {
                restoreState.postValue(restored)
                vipState.postValue(ChinaHandle.isVip())
            }
        })
    }
}
