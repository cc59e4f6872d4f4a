/*
 * Checks that DiaryFileUtils.getIconSize returns 768 on a portrait screen 200dp wide at xxxhdpi (a
 * density factor of 4, so 800 px wide).
 */
package app.util4

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class IconSizeTest {

    @Test
    @Config(qualifiers = "w200dp-h800dp-port-xxxhdpi")
    fun aPortraitScreenSizesIconsFromItsWidth() {
        assertEquals(768, DiaryFileUtils.getIconSize(RuntimeEnvironment.getApplication()))
    }
}
