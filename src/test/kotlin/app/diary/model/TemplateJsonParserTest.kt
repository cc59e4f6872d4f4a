/*
 * Builds template JSON with JSONObject and checks TemplateJsonParser.parseTemplateJson against it.
 * The cases are the built-in template, minified keys read by position, out-of-range values
 * replaced by defaults, a diary cut short, and inputs that give null. minified() writes the HTML
 * under "a" and the diary under "b", with fields f0, f1 and so on in the order they are passed.
 */
package app.diary.model

import android.view.Gravity
import app.textpanel.ColorPalette
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import template.TemplateDefaults

/**
 * Reading a stored template (TemplateInfo.templateJson): Moshi first, then the fallback parser that
 * finds the HTML string and the diary object whatever their keys, reads the diary's fields by
 * position and replaces values out of range.
 */
@RunWith(RobolectricTestRunner::class)
class TemplateJsonParserTest {

    /**
     * A well-formed 36-character id, which the parser keeps, unlike "not-a-uuid" later.
     */
    private val uuid = "12345678-1234-1234-1234-123456789abc"
    /**
     * A fixed positive time, kept as it is in the time fields.
     */
    private val may2024 = 1_714_521_600_000L

    /** A template as a minified build writes it: short keys, the diary's fields in column order. */
    private fun minified(rich: String, vararg diaryValues: Any?): String {
        val diary = JSONObject()
        // The key names carry nothing, so only a value's position in diaryValues decides which
        // field it fills.
        diaryValues.forEachIndexed { i, v -> diary.put("f$i", v) }
        return JSONObject().put("a", rich).put("b", diary).toString()
    }

    @Test
    fun theBuiltInTemplateReadsBack() {
        val parsed = TemplateJsonParser.parseTemplateJson(TemplateDefaults.lines())!!
        assertEquals("<p></p>", parsed.richContent)
        assertEquals("00000000-0000-0000-0000-000000000000", parsed.diary.uuid)
        assertEquals(18, parsed.diary.globalTextSize)
        assertEquals("color_0", parsed.diary.bgId)
    }

    @Test
    fun minifiedKeysAreReadByPosition() {
        // Twenty-one values in column order. Among them, f0 to f2 are uuid, title and small
        // content, f5 is the creation time, f8 to f12 are the text size, colour, spacings and
        // gravity, and f18 to f20 are the background, text count and status.
        val json = minified("<p>Dear diary</p>", uuid, "Trip", "small", "", "<p>Dear diary</p>", may2024, may2024, may2024,
            20, "#1A2B3C", 1.8, 0.1, Gravity.CENTER, "tag-a", "sun", "happy", "nb-1", "a.jpg", "grid_blue1", 10, 0)
        val parsed = TemplateJsonParser.parseTemplateJson(json)!!
        with(parsed.diary) {
            assertEquals(listOf(uuid, "Trip", "small"), listOf(this.uuid, title, smallContent))
            assertEquals(may2024, createTime)
            assertEquals(20, globalTextSize)
            assertEquals("#1A2B3C", globalTextColor)
            assertEquals(1.8f, globalLineSpaceScale, 0.001f)
            assertEquals(Gravity.CENTER, globalAlignGravity)
            assertEquals(listOf("tag-a", "sun", "happy", "grid_blue1"), listOf(labIds, weatherIds, moodIds, bgId))
            assertEquals(listOf(10, 0), listOf(textNum, status))
        }
        assertEquals("<p>Dear diary</p>", parsed.richContent)
    }

    @Test
    fun outOfRangeValuesFallBackToTheDefaults() {
        val before = System.currentTimeMillis()
        // Each value here is out of range. "not-a-uuid" gets a fresh id, and plain text is wrapped
        // in <p>. Times 0, -5 and "soon" become now. Size 99 becomes 18, "red" the primary colour,
        // 9.0 becomes 1.4, 0.9 becomes 0.07, gravity 4096 becomes LEFT, and "marble" becomes
        // color_0. The string "12" gives text count 0, and status 7 becomes 1.
        val json = minified("<p>x</p>", "not-a-uuid", "T", "", "", "plain words", 0, -5, "soon",
            99, "red", 9.0, 0.9, 4096, "", "", "", "", "", "marble", "12", 7)
        val d = TemplateJsonParser.parseTemplateJson(json)!!.diary
        assertEquals(36, d.uuid.length)
        assertNotEquals("not-a-uuid", d.uuid)
        assertEquals("<p>plain words</p>", d.richContent)
        // before is taken ahead of parsing, so replaced times must be at or after it.
        assertTrue(listOf(d.createTime, d.lastUpdateTime, d.showTime).all { it >= before })
        assertEquals(18, d.globalTextSize)
        assertEquals(ColorPalette.textColorPrimary, d.globalTextColor)
        assertEquals(1.4f, d.globalLineSpaceScale, 0.001f)
        assertEquals(0.07f, d.globalTextSpaceScale, 0.001f)
        assertEquals(Gravity.LEFT, d.globalAlignGravity)
        assertEquals("color_0", d.bgId)
        assertEquals(listOf(0, 1), listOf(d.textNum, d.status))
    }

    @Test
    fun aDiaryCutShortGetsDefaultsForTheMissingFields() {
        // Only the uuid and the title are given. The diary's own richContent falls back to
        // <p></p>, even though the top-level HTML is <p>x</p>.
        val d = TemplateJsonParser.parseTemplateJson(minified("<p>x</p>", uuid, "Short"))!!.diary
        assertEquals("Short", d.title)
        assertEquals("<p></p>", d.richContent)
        assertEquals(listOf(18, 1), listOf(d.globalTextSize, d.status))
    }

    @Test
    fun withoutAnHtmlStringOrADiaryObjectNothingIsRead() {
        // Null comes back for an empty string, a JSON array, an "a" without HTML tags, and HTML
        // with no diary object.
        assertNull(TemplateJsonParser.parseTemplateJson(""))
        assertNull(TemplateJsonParser.parseTemplateJson("[1, 2]"))
        assertNull(TemplateJsonParser.parseTemplateJson(JSONObject().put("a", "no tags").put("b", JSONObject().put("x", uuid)).toString()))
        assertNull(TemplateJsonParser.parseTemplateJson(JSONObject().put("a", "<p>only text</p>").toString()))
    }
}
