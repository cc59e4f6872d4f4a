/*
 * Describes one mood and derives its asset paths and display colour from its stored file names and
 * colour string.
 */
package app.mood

import android.graphics.Color

data class MoodData(
    val uuid: String,
    val name: String,
    val coreFileName: String,
    val fillFaceFileName: String,
    val strokeFaceFileName: String,
    val score: Float,
    val moodColor: String
) {
    fun getCoreAssetPath(isBold: Boolean): String {
        // The bold core lives under bold with the plain name, while the other lives under tiny
        // with a tiny_ prefix; for example, happy gives bold/happy.png or tiny/tiny_happy.png.
        return if (isBold) {
            "file:///android_asset/mood/line/bold/$coreFileName.png"
        } else {
            "file:///android_asset/mood/line/tiny/tiny_$coreFileName.png"
        }
    }

    fun getFillFaceAssetPath(): String {
        return "file:///android_asset/mood/line/$fillFaceFileName.png"
    }

    fun getColorInt(): Int {
        // #FCDBDB, compared ignoring case, is swapped for #E7DDF4. An empty string gives white,
        // and a missing # is added, so FF0000 becomes #FF0000. A value that cannot be parsed is
        // logged and gives white.
        val rawColor = if (moodColor.equals("#FCDBDB", ignoreCase = true)) "#E7DDF4" else moodColor
        if (rawColor.isEmpty()) {
            return Color.WHITE
        }
        val hex = if (!rawColor.startsWith("#", false)) "#$rawColor" else rawColor
        return try {
            Color.parseColor(hex)
        } catch (e: Exception) {
            e.printStackTrace()
            Color.WHITE
        }
    }
}
