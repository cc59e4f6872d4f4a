/*
 * A Runnable whose untyped fields mean different things depending on kind. With kind 0, it is
 * posted from a theme bind. It fits a zoom panel to the screen width once the panel is measured,
 * but only if the view still carries the same bind token. With any other kind, token is passed as
 * the first argument both to CommentImageStore.createBundle and to the DAO's updateDiaryMeta, with
 * first as the text.
 */
package app.theme

import android.content.Context
import android.util.Log
import android.view.View
import app.bridge2.DiaryDaoImpl
import app.feature.AppBridge
import com.lp.diary.time.lock.feature.review.CommentImageStore

class DeferredViewTask(
    val first: Any,
    val token: Long,
    val second: Any,
    val third: Any,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // ThemeBinder stamps a new token on each bind, so a missing or different tag means
                // the view was bound again after this task was posted, and the stale resize is
                // skipped.
                val tokenTag = (first as View).getTag(1096179186) as? Long
                if (tokenTag != null && tokenTag == token) {
                    val panel = second as View
                    val panelWidth = panel.width
                    val panelHeight = panel.height
                    // A zero size means the panel is not measured yet; the task then does nothing
                    // and does not retry.
                    if (panelWidth > 0 && panelHeight > 0) {
                        val screenWidth = (third as Context).resources.displayMetrics.widthPixels
                        // For example, a 540 px wide, 800 px high panel on a 1080 px screen gives
                        // scale 0.5. The panel is then laid out at 1080×1600 and scaled by 0.5
                        // from its top-left corner, so it still shows as 540×800.
                        val panelScale = panelWidth.toFloat() / screenWidth
                        val content = "contentScale: panelW=$panelWidth, screenWidth=$screenWidth, dynamicScale=$panelScale"
                        Log.i("MockThemeHomePagePresenter", Thread.currentThread().name + ":" + content)
                        // stretch to screen width and scale down so the panel fits its original width
                        val params = panel.layoutParams
                        params.width = screenWidth
                        params.height = (panelHeight / panelScale).toInt()
                        panel.layoutParams = params
                        panel.scaleX = panelScale
                        panel.scaleY = panelScale
                        panel.pivotX = 0f
                        panel.pivotY = 0f
                    }
                }
                return
            }
            else -> {
                // In this branch first must be a String, second an ArrayList and third a String,
                // or the casts throw.
                val imageList = second as ArrayList<*>
                val text = first as String
                @Suppress("UNCHECKED_CAST") CommentImageStore.createBundle(text, token, imageList as List<com.lp.diary.time.lock.feature.review.DiaryComment>)
                (AppBridge.getDatabase().diaryDao() as DiaryDaoImpl).updateDiaryMeta(token, text, third as String)
                return
            }
        }
    }
}
