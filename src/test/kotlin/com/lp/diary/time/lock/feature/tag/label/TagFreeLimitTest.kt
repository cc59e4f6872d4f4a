package com.lp.diary.time.lock.feature.tag.label

import com.lp.diary.time.lock.waitFor
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.diary.model.TagLab
import app.feature.AppBridge
import app.tag.TagListItem
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A free user with four tags who adds a fifth in the tag manager lands on the store screen; the tag is not stored. */
@RunWith(RobolectricTestRunner::class)
class TagFreeLimitTest {

    private val dao get() = AppBridge.getDatabase().entryDao()

    @Before
    fun fourTags() {
        dao.getAll().forEach { dao.delete(it) }
        // as TagLabSaveTask stores a new tag
        listOf("Work", "Travel", "Family", "Books").forEachIndexed { i, name ->
            dao.insert(TagLab(null, name, i, System.currentTimeMillis(), UUID.randomUUID().toString(), 1))
        }
    }

    @Test
    fun aFifthTagOpensTheStoreScreenInsteadOfBeingStored() {
        // The manifest's Longan provider keeps the stack of live activities; Robolectric doesn't start providers itself.
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        val a = Robolectric.buildActivity(TagLabMangerActivity::class.java).setup().get()
        waitFor("four tags listed") { a.binder.tagList.tagListAdapter.items.filterIsInstance<TagListItem>().size == 4 }
        a.findViewById<EditText>(R.id.id_a0715).setText("Garden")
        val list = a.findViewById<RecyclerView>(R.id.list_a071d)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.subtitleText)?.text?.toString() == "Garden" }
            .performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(PerActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)
        Thread.sleep(300)
        assertEquals(listOf("Work", "Travel", "Family", "Books"), dao.getAll().map { it.name })
    }
}
