package com.lp.diary.time.lock.start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lp.diary.time.lock.AppServerStandIn
import com.lp.diary.time.lock.activity.LaunchActivity
import com.lp.diary.time.lock.waitFor
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The start command (README, build/tools/start.sh), not a test of the default run: starts the app's
 * server stand-in (AppServerStandIn, set as the app's server address) and the program with Robolectric
 * as its host (LockTimeApplication from the manifest, then the launcher LaunchActivity), lets time pass
 * on the main looper until the splash gives way to the consent dialog, prints the texts on the screen
 * and in the dialog and, where native graphics are loaded, saves them as target/start/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
class StartProgram {

    private fun visibleTexts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
        v is ViewGroup -> (0 until v.childCount).flatMap { visibleTexts(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun start() {
        AppServerStandIn().use { server -> show(server) }
    }

    private fun show(server: AppServerStandIn) {
        println("server: ${server.email} / ${server.password}; a sign-up or reset code is printed when the app asks for one")
        val activity = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        waitFor("the consent dialog", step = Duration.ofMillis(100)) { ShadowDialog.getLatestDialog()?.isShowing == true }
        val root = activity.window.decorView
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        println("screen: ${activity.javaClass.name}")
        println("texts: ${visibleTexts(root) + visibleTexts(dialog)}")
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            root.draw(canvas)
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            val out = File("target/start/launch.png").apply { parentFile?.mkdirs() }
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("png: ${out.absolutePath}")
        } else {
            println("png: none (native graphics are not loaded on this machine)")
        }
    }
}
