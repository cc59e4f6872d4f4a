/*
 * Returns the activity's default ViewModelProvider factory on each call, for use as a view model
 * delegate's factory producer.
 */
package com.lp.diary.time.lock.feature.backup

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Default factory lambda for viewModels delegates.
 */
class ThirdPartyImportViewModelFactoryProducer(
    private val activity: ComponentActivity) :
    () -> ViewModelProvider.Factory {
  override operator fun invoke(): ViewModelProvider.Factory =
      activity.defaultViewModelProviderFactory
}
