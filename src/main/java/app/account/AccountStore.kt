package app.account

import china.user.ChinaUserCoreInfo
import pay.PaySuccessFlagHolder

/**
 * The signed-in China account, as last published by the user store (null while no one is signed
 * in).
 */
object AccountStore {
    @JvmStatic
    fun currentAccount(): ChinaUserCoreInfo? = PaySuccessFlagHolder.userInfoData.value
}
