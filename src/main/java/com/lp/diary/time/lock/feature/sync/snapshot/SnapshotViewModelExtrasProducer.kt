/*
 * Supplies CreationExtras for a ViewModel lookup: the given producer's result when one is passed,
 * otherwise the activity's default extras.
 */
package com.lp.diary.time.lock.feature.sync.snapshot

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class SnapshotViewModelExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val thisViewModels: ComponentActivity
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return extrasProducer?.invoke() ?: thisViewModels.defaultViewModelCreationExtras
    }
}
