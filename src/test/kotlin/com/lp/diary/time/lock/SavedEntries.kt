package com.lp.diary.time.lock

import app.bridge2.DiaryRepository
import app.diary.sync.LocalFileHelper
import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.Diary
import java.util.UUID

/** An entry as the editor builds it: plain text (its rich form one paragraph, or the HTML given), the default style, no tags, moods or weather. */
fun diaryEntry(
    title: String = "Harbour walk", text: String = "Boats at dawn", uuid: String = UUID.randomUUID().toString(),
    time: Long = 1_000_000L, noteBookIds: String = "", richContent: String = "<p>$text</p>"
) = Diary(
    uuid = uuid, title = title, smallContent = text, richContent = richContent,
    createTime = time, lastUpdateTime = time, showTime = time, globalTextSize = 16,
    globalTextColor = "#000000", globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0,
    labIds = "", weatherIds = "", moodIds = "", noteBookIds = noteBookIds, bgId = "", textNum = text.length, status = 1
)

/** A saved entry: its row through the app's DAO and its content file in its data folder, as the editor leaves them. */
fun savedEntry(
    title: String = "Harbour walk", text: String = "Boats at dawn", uuid: String = UUID.randomUUID().toString(),
    time: Long = 1_000_000L, noteBookIds: String = "", richContent: String = "<p>$text</p>"
): Diary {
    val dao = AppBridge.getDatabase().diaryDao()
    val entry = diaryEntry(title, text, uuid, time, noteBookIds, richContent)
    dao.insertDiary(entry)
    LocalFileHelper.saveDiaryBackup(entry, DiaryRepository.findByUuid(dao, uuid).single().id!!.toLong()).onSuccess()
    return entry
}
