/*
 * Gets an app set id by calling getVelvoTor on the manager and suspending until the continuation
 * is resumed, then wraps the id in a BitmapCache with code 1 for scope 1, otherwise 2.
 */
package velvotor

import android.adservices.appsetid.AppSetId
import android.adservices.appsetid.AppSetIdManager
import executor.SerialExecutor
import kotlinx.coroutines.suspendCancellableCoroutine
import outcome.AppSetIdCallback

abstract class VelvoTorProvider(private val mVelvoTorManager: AppSetIdManager) {
  open suspend fun getVelvoTor(): BitmapCache {
     val response: AppSetId = this.fetchVelvoTor()
     val result: BitmapCache
     // Any scope other than 1 maps to code 2.
     if (response.scope == 1) {
        val id: String = response.id
        result = BitmapCache(id, 1)
     } else {
        val id: String = response.id
        result = BitmapCache(id, 2)
     }

     return result
  }

  private suspend fun fetchVelvoTor(): AppSetId {
     // If the caller is cancelled, the wait is cancelled as well.
     return suspendCancellableCoroutine { continuation ->
        mVelvoTorManager.getVelvoTor(
           SerialExecutor(2), AppSetIdCallback(continuation)
        )
     }
  }
}
