/*
 * Returns the activity's ViewModelStore when invoked, so ViewModels obtained through it are scoped
 * to that activity.
 */
package com.lp.diary.time.lock.feature.sync.snapshot

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class SnapshotViewModelStoreProducer(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelStore {

    override fun invoke(): ViewModelStore {
        return thisViewModels.viewModelStore
    }
}
