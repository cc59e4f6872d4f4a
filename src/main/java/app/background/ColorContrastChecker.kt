/*
 * Checks whether a background and text color pair matches a listed low-contrast combination and,
 * when it does, shows a warning toast at most once every three seconds.
 */
package app.background

import android.content.Context
import androidx.work.impl.model.f
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.tencent.mm.opensdk.modelbiz.a_2

object ColorContrastChecker {
    /**
     * Millisecond time of the last shown warning; it starts at 0, so the first problem pair warns
     * at once, and it is shared by every caller of this singleton.
     */
    var lastWarningTime = 0L
    
    // 对比度差的颜色组合
    val contrastPairs = listOf(
        "#fbfdf9" to "#ffffff",
        "#ffffff" to "#ffffff"
        )

    fun checkContrastAndWarn(context: Context?, bgColor: String?, textColor: String?) {
        if (context == null || bgColor.isNullOrBlank() || textColor.isNullOrBlank()) return
        
        // Lowercased and trimmed so input like "#FFFFFF " matches the lowercase entries; other
        // forms such as "#fff" are not normalised and will not match.
        val cleanBg = bgColor.lowercase().trim()
        val cleanText = textColor.lowercase().trim()
        
        val isProblem = contrastPairs.any { (pairBg, pairText) ->
            cleanBg == pairBg && cleanText == pairText
        }
        val content = "checkAndWarn: bg=$cleanBg, text=$cleanText, isProblem=$isProblem"
        a_2.s(Thread.currentThread().name, ":", content, "ColorContrastChecker")
        
        if (isProblem) {
            val now = System.currentTimeMillis()
            // With a warning at 10000 ms, a repeat at 12500 ms is suppressed and one at 13001 ms
            // shows.
            if (now - lastWarningTime > 3000) {
                lastWarningTime = now
                ToastHelper.showWarn(f.k(R.string.card_color_contrast_warning), true)
            }
        }
    }
}
