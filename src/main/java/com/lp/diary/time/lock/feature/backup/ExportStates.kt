package com.lp.diary.time.lock.feature.backup

/** Export state of ImportController.exportState: no export has run or the last one was cleared. */
object IdleState

/** Export state: the export was stopped before it finished. */
object StoppedState

/** Export state: an export in progress, with its progress (0..1) and PDF state; see [Running]. */
typealias ExportingState = Running
