/*
 * Runs as plain JUnit without Robolectric. It checks DiaryContentParser's unique naming and how it
 * gathers picture names from a DiaryContent JSON file written into a temporary folder.
 */
package app.diary.content

import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test

class DiaryContentParserTest {

    @Test
    fun uniqueNamesCountUpAndReserveTheVideoThumbnail() {
        // Each name returned is added to the set, so the second call skips img_1 and gives img_2.
        val used = mutableSetOf("img_0.jpg")
        assertEquals("img_1.jpg", DiaryContentParser.makeUniqueName(used, "img", "jpg", false))
        assertEquals("img_2.jpg", DiaryContentParser.makeUniqueName(used, "img", "jpg", false))

        val videos = mutableSetOf("Video_0_shot")
        // A video also reserves its _shot name. Because Video_0_shot is taken, index 0 is passed
        // over and Video_1_shot is added beside Video_1.mp4.
        assertEquals("Video_1.mp4", DiaryContentParser.makeUniqueName(videos, "Video", "mp4", true))
        assertEquals(setOf("Video_0_shot", "Video_1.mp4", "Video_1_shot"), videos)
    }

    @Test
    fun picNamesComeFromTheHtmlAndThePropertyListWithoutPaths() {
        val dir = Files.createTempDirectory("diary").toFile()
        val property = JSONObject().put("picNames", "a.jpg,../x.jpg,b.png,..")
        val html = "<p><img src=\"c.jpg\"></p><video poster='cover.jpg' src=Video_3.mp4></video>" +
            "<img alt=\"x\" src=\"sub/d.jpg\">"
        File(dir, "DiaryContent").writeText(JSONObject().put("property", property.toString()).put("content", html).toString())

        // Names come from img src, video poster and src, whether double-quoted, single-quoted or
        // unquoted, and from the comma list in picNames. Names with a folder, "..", or a path such
        // as sub/d.jpg are left out. Video_3.mp4 brings Video_3_shot with it.
        assertEquals(
            setOf("c.jpg", "cover.jpg", "Video_3.mp4", "Video_3_shot", "a.jpg", "b.png"),
            DiaryContentParser.readPicNames(dir),
        )
        dir.deleteRecursively()
    }
}
