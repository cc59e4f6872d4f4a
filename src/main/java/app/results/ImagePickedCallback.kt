package app.results

import android.net.Uri
import androidx.activity.result.ActivityResultCallback
import androidx.lifecycle.lifecycleScope
import com.lp.diary.time.lock.feature.review.AttachFileLambda
import com.lp.diary.time.lock.feature.review.DiaryCommentComposerDialogFragment
import kotlinx.coroutines.launch

/**
 * Image-picker results, by kind. 29: the image picked for the comment composer ([target]); a
 * picked Uri is copied and attached, a cancelled pick (null) changes nothing.
 */
class ImagePickedCallback(private val kind: Int, private val target: Any?) : ActivityResultCallback<Any?> {
    override fun onActivityResult(result: Any?) {
        when (kind) {
            29 -> {
                val uri = result as? Uri ?: return
                val fragment = target as DiaryCommentComposerDialogFragment
                fragment.lifecycleScope.launch { AttachFileLambda(fragment, uri)() }
            }
            else -> throw IllegalArgumentException("ImagePickedCallback kind $kind")
        }
    }
}
