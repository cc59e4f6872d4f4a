/*
 * Runs a place query by name on the IO dispatcher through PlaceQueryTask.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PlaceQueryDispatchTask {

    suspend operator fun invoke(name: String) = withContext(Dispatchers.IO) { PlaceQueryTask(name)() }
}
