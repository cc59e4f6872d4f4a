package com.lp.diary.time.lock.feature.tag.label

import androidx.room.CoroutinesRoom
import app.diary.model.TagLab
import com.lp.diary.time.lock.database.AppDatabase
import kotlinx.coroutines.flow.Flow
import java.util.concurrent.Callable

/**
 * The diary's tags (TagLab table, ordered by sortNum, as EntryDao.getAll reads them), emitted
 * again whenever the table changes; the tag manager and the tag picker observe it.
 */
internal fun AppDatabase.observeChanges(): Flow<List<TagLab>> =
    CoroutinesRoom.createFlow(this, false, arrayOf("TagLab"), Callable<List<TagLab>> { entryDao().getAll() })
