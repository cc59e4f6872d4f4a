package com.lp.diary.time.lock.feature.trash

import com.lp.diary.time.lock.waitFor
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.feature.AppBridge
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.database.table.Diary
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecycleBinActivityTest {

    private fun deleted(uuid: String, text: String) = Diary(
        uuid = uuid, title = "", smallContent = text, richContent = "<p>$text</p>", createTime = 1_000_000L,
        lastUpdateTime = 1_000_000L, showTime = 1_000_000L, globalTextSize = 16, globalTextColor = "#000000",
        globalLineSpaceScale = 1.2f, globalTextSpaceScale = 1.0f, globalAlignGravity = 0, labIds = "",
        weatherIds = "", moodIds = "", noteBookIds = "", bgId = "", textNum = text.length, status = 2
    )

    private fun rows(list: androidx.recyclerview.widget.RecyclerView) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.diary_content).text.toString() }

    private fun status(uuid: String) = AppBridge.getDatabase().diaryDao().getByUuid(uuid).single().status

    @Test
    fun aDeletedEntryIsRestoredAndTheOtherStaysInTheBin() {
        val dao = AppBridge.getDatabase().diaryDao()
        val keep = UUID.randomUUID().toString()
        val bin = UUID.randomUUID().toString()
        dao.insertDiary(deleted(keep, "Sunny walk"))
        dao.insertDiary(deleted(bin, "Rain all day"))
        val activity = Robolectric.buildActivity(RecycleBinActivity::class.java).setup().get()
        val list = activity.binder.recyclerView
        waitFor("both entries listed") { rows(list).containsAll(listOf("Sunny walk", "Rain all day")) }

        // tick the "Sunny walk" row, then tap restore (the first card)
        val row: View = (0 until list.childCount).map { list.getChildAt(it) }
            .single { it.findViewById<TextView>(R.id.diary_content).text.toString() == "Sunny walk" }
        row.findViewById<CheckBox>(R.id.select_checkbox).performClick()
        activity.binder.firstCard.performClick()

        waitFor("the restore") { status(keep) == 1 && !activity.isProcessing }
        assertEquals(2, status(bin))
        waitFor("the list to refresh") { rows(list).contains("Rain all day") && !rows(list).contains("Sunny walk") }
    }
}
