/*
 * Supplies CreationExtras for a view model lookup: the given producer's result when both the
 * producer and its result are non-null, and otherwise the activity's default extras.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Default CreationExtras lambda for viewModels delegates.
 */
class ThirdPartyImportViewModelExtrasProducer(
  private val extrasProducer: (() -> CreationExtras?)?,
  private val activity: ComponentActivity
) : () -> CreationExtras {
  override operator fun invoke(): CreationExtras =
      extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
