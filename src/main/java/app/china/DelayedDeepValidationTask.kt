/*
 * Waits one second, then clears PaySuccessFlagHolder.userInfoData by setting it to null.
 */
package app.china

import kotlinx.coroutines.delay
import pay.PaySuccessFlagHolder

internal suspend fun DelayedDeepValidationTask() {
    delay(1000)
    PaySuccessFlagHolder.userInfoData.setValue(null)
}
