package pay

import androidx.lifecycle.MutableLiveData
import china.user.ChinaUserCoreInfo

/**
 * Holds the pay state the screens observe: the signed-in user's core info (null while no user
 * is known), posted by UserInfoObserver after each load of the user from the store.
 */
object PaySuccessFlagHolder {

    @JvmField
    val userInfoData = MutableLiveData<ChinaUserCoreInfo?>()

    /** Set by WXPayEntryActivity on a WeChat pay success, read and cleared by PerActivity. */
    @JvmField
    var wechatPaySuccessPending = false
}
