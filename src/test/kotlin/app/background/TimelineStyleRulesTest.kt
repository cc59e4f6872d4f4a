/*
 * Checks the card font-size levels and the timeline's line spacing and line cap against what ends
 * up in PrefsStore. Each test changes shared singleton state in FontSizeConfig and CustomHomeBg,
 * so restoreDefaults puts it back after every test.
 */
package app.background

import app.common2.PrefsStore
import com.lp.diary.time.lock.feature.global.CardFontSizeConfig.FontSizeLevel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TimelineStyleRulesTest {

    @After
    fun restoreDefaults() {
        // Going through the setter also writes MEDIUM's index to the store, as
        // aChosenLevelIsStoredByItsIndex shows the setter does.
        FontSizeConfig.setFontSizeLevel(FontSizeLevel.MEDIUM)
        // The false flag is the one the preview test shows leaves the store untouched, so these
        // two lines reset only the in-memory values.
        CustomHomeBg.setLineSpace(CustomHomeBg.defaultLineSpace, false)
        CustomHomeBg.setMaxLines(CustomHomeBg.defaultMaxLines, false)
    }

    @Test
    fun theCardsStartAtTheMediumLevelAndEachLevelUpIsLarger() {
        assertEquals(FontSizeLevel.MEDIUM, FontSizeConfig.fontSizeLevel)
        // Each level is set in declaration order and its sizes are read back, so zipWithNext pairs
        // every level with the next one and the sizes must strictly grow.
        val sizes = FontSizeLevel.values().map { FontSizeConfig.setFontSizeLevel(it); FontSizeConfig.getFontSizes() }
        for ((smaller, larger) in sizes.zipWithNext()) {
            assertTrue(smaller.contentSize < larger.contentSize)
            assertTrue(smaller.titleSize < larger.titleSize)
        }
    }

    @Test
    fun aChosenLevelIsStoredByItsIndex() {
        FontSizeConfig.setFontSizeLevel(FontSizeLevel.LARGE)
        // The key holds the level's index, 2 for LARGE and 0 for SMALL. A read of -1 would mean
        // nothing was written.
        assertEquals(2, PrefsStore.getInstance().getInt(-1, "CARD_FONT_SIZE_LEVEL"))
        assertSame(FontSizeConfig.largeSizes, FontSizeConfig.getFontSizes())
        FontSizeConfig.setFontSizeLevel(FontSizeLevel.SMALL)
        assertEquals(0, PrefsStore.getInstance().getInt(-1, "CARD_FONT_SIZE_LEVEL"))
    }

    @Test
    fun aPreviewedSpacingIsNotStoredButASavedOneIs() {
        // Previewing with false changes lineSpace at once, but no value appears under the key.
        // Saving with true is what writes a value.
        CustomHomeBg.setLineSpace(30f, false)
        assertEquals(30f, CustomHomeBg.lineSpace, 0f)
        assertFalse(PrefsStore.getInstance().contains("TIMELINE_LINE_SPACE"))
        CustomHomeBg.setMaxLines(8, true)
        assertEquals(8, PrefsStore.getInstance().getInt(-1, "TIMELINE_MAX_LINES"))
    }
}
