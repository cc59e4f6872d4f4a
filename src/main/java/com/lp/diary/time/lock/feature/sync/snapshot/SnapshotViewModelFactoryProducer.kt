/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, for callers
 * that expect a factory-producing lambda.
 */
package com.lp.diary.time.lock.feature.sync.snapshot

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class SnapshotViewModelFactoryProducer(
    private val thisViewModels: ComponentActivity
) : () -> ViewModelProvider.Factory {

    override fun invoke(): ViewModelProvider.Factory {
        return thisViewModels.defaultViewModelProviderFactory
    }
}
