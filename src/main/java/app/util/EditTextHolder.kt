package app.util

import android.os.Bundle
import android.view.View
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentResultListener
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import kotlinx.coroutines.launch

/**
 * One callback class for two roles, picked by [tag] where it is built:
 * - 3: DiaryPreviewActivity's listener for "diary_comment_changed" (set by the comment composer):
 *   reloads the entry whose comments changed;
 * - 11: NotebookFilterView's insets listener: pads the sheet's bottom by the system bars and the
 *   keyboard, so the last rows stay above them.
 */
class EditTextHolder(private val tag: Int, private val target: Any) : FragmentResultListener,
    OnApplyWindowInsetsListener {

    override fun onFragmentResult(requestKey: String, result: Bundle) {
        check(tag == 3) { "EditTextHolder($tag) is no fragment result listener" }
        val activity = target as DiaryPreviewActivity
        val uuid = result.getString("diary_uuid") ?: return
        activity.uiScope.launch { activity.loadDiary(uuid) }
    }

    override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        check(tag == 11) { "EditTextHolder($tag) is no insets listener" }
        val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime()).bottom
        v.setPadding(v.paddingLeft, v.paddingTop, v.paddingRight, bottom)
        return insets
    }
}
