/*
 * Pairs a media file with the diary that owns it, for the photo strip.
 */
package com.lp.diary.time.lock.feature.summary

import com.lp.diary.time.lock.database.table.Diary
import java.io.File

data class PhotoFile(val file: File, val diary: Diary) : SummaryMarker
