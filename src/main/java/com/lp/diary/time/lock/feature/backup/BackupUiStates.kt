package com.lp.diary.time.lock.feature.backup

/** State of launching the export preview; [Failed] carries the error that stopped it. */
sealed interface PreviewLaunchUiState

/** State of publishing a third-party import result: [PendingPublication] or [SuccessPublication]. */
sealed interface PublicationState

/** State of an export shown by the backup screen: [Running] or [SuccessState]. */
sealed interface ExportUiState
