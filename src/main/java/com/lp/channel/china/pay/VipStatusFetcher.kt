/*
 * Looks up a user's VIP status in the manager's in-memory cache, then its database, then the
 * remote server, and returns the first result that is not null.
 */
package com.lp.channel.china.pay

import com.lp.channel.china.pay.data.ChinaUserVipStatus
import kotlinx.coroutines.delay

class VipStatusFetcher(val manager:ChinaPaymentDataManager, val userId: String){
    suspend fun fetch(): ChinaUserVipStatus?{
        delay(50L)
        val cached=manager.vipStatusCache[userId]
        if (cached!=null){return cached}

        val database=manager.queryVipStatusFromDatabase(userId)
        if (database!=null){return database}

        val remote=manager.syncVipStatusFromRemoteServer(userId)
        // Only the remote result is written back to the cache, and a null remote result leaves the
        // cache unchanged.
        remote?.let {
            manager.updateVipStatusCache(userId,it)
        }
        return remote
    }
}
