package com.lp.diary.time.lock.feature.location

/**
 * The place state of the diary being edited. Some files name LocationSyncViewModel this way.
 */
typealias DiaryLocationSession = LocationSyncViewModel
