package com.lp.diary.time.lock.feature.backup

import app.backup.thirdparty.ThirdPartyImportResult
import com.lp.diary.time.lock.feature.backup.thirdparty.ThirdPartyImportCommitError

/** State of reading and checking the converted file (ThirdPartyImportViewModel.analysisState). */
sealed interface AnalysisState

object AnalysisIdle : AnalysisState

object AnalysisRunning : AnalysisState

/** The analysis is in ThirdPartyImportViewModel.analysis. */
object AnalysisReady : AnalysisState

data class AnalysisFailed(val error: Throwable) : AnalysisState

/** State of writing the entries (ThirdPartyImportViewModel.commitState). */
sealed interface CommitState

object CommitIdle : CommitState

object CommitRunning : CommitState

data class CommitSucceeded(val result: ThirdPartyImportResult) : CommitState

/** The entries are stored but not yet published; the user confirms to finish. */
data class CommitPending(val result: ThirdPartyImportResult) : CommitState

data class CommitFailed(val error: ThirdPartyImportCommitError) : CommitState
