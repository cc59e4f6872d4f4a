/*
 * Checks the share screen for an entry image. It is given the path of a plain image, builds a
 * version with a logo bar beneath it, and its two radio buttons switch the withLogo state between
 * that version and the plain one.
 */
package com.lp.diary.time.lock.feature.editor.export

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Looper
import android.widget.RadioButton
import com.lp.diary.time.lock.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PicShareActivityTest {

    @Test
    fun theEntryImageIsMadeWithTheLogoBarAndCanBeSwitchedToThePlainOne() {
        // the entry's long image, as the preview's share export hands it over
        val plain = File(RuntimeEnvironment.getApplication().cacheDir, "entry-long.png")
        // A blank 360 by 640 PNG stands in for the entry's long image.
        ImageIO.write(BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB), "png", plain)
        val intent = Intent(RuntimeEnvironment.getApplication(), PicShareActivity::class.java)
            .putExtra("PIC_WITHOUT_LOGO_PATH", plain.absolutePath)
        val activity = Robolectric.buildActivity(PicShareActivity::class.java, intent).setup().get()
        val deadline = System.currentTimeMillis() + 20_000
        // logoFile stays null until the logo image exists. The loop runs posted main-thread work
        // every 20 ms until the file appears or 20 seconds pass.
        while (activity.logoFile == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // fail throws; the return only completes the elvis expression.
        val withLogo = activity.logoFile ?: return fail("no image with the logo was made")
        assertTrue(activity.withLogo)
        // the logo version keeps the entry's width and adds the logo bar below it
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(withLogo.path, it) }
        // The width stays 360 and the height grows past 640, which is the room taken by the logo
        // bar.
        assertEquals(360, size.outWidth)
        assertTrue("height ${size.outHeight}", size.outHeight > 640)

        // the user picks the plain mode: the screen shows the image without the logo
        activity.findViewById<RadioButton>(R.id.rb_use_change_bg_mode).performClick()
        assertFalse(activity.withLogo)
        // The other radio button switches back to the logo version.
        activity.findViewById<RadioButton>(R.id.rb_hign_level_qr_code).performClick()
        assertTrue(activity.withLogo)
    }
}
