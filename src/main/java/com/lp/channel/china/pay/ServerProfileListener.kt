package com.lp.channel.china.pay

import com.lp.diff.common.data.ProfileInfo

/**
 * Receives the user profile that ChinaPurchaseManager.refreshUserType reads from the account
 * server, with the (email, password) pair the request was made for.
 */
fun interface ServerProfileListener {
    fun onServerProfile(credentials: Pair<*, *>?, profile: ProfileInfo)
}
