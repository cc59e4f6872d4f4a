/*
 * Returns the activity's ViewModelStore on each call, so view models fetched through it are scoped
 * to that activity.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Default ViewModelStore lambda for viewModels delegates.
 */
class ThirdPartyImportViewModelStoreProducer(
    private val activity: ComponentActivity) : () -> ViewModelStore {
  override operator fun invoke(): ViewModelStore = activity.viewModelStore
}
