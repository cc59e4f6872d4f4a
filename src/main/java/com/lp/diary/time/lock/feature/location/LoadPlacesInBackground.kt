/*
 * Loads all saved places on the IO dispatcher, off the caller's thread.
 */
package com.lp.diary.time.lock.feature.location

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadPlacesInBackground {

    suspend operator fun invoke() = withContext(Dispatchers.IO) { LoadAllPlacesAction()() }
}
