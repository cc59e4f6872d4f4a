/*
 * Handles a tap on a question selector in SecurityQuestionsDialog by opening an options sheet
 * listing every question name. Each entry gets a TitleUpdater built for that question's position,
 * the selector's slot, and the slot's answer field, button and label.
 */
package app.lock.callbacks

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.R

class SecurityQuestionPicker(
    private val fragment: SecurityQuestionsDialog,
    private val answers: Array<String>,
    private val slot: Int,
    private val answerField: EditText,
    private val questionButton: Button,
    private val label: TextView
) : (Any?) -> Unit {
    override fun invoke(arg0: Any?) {
        val activity = fragment.requireActivity() as AppCompatActivity
        val title = fragment.getString(R.string.security_question_choose_title)
        val items = mutableListOf<Pair<String, TitleUpdater>>()
        // Entries keep the array order, so each entry's question index is its position in answers.
        for (question in answers.withIndex()) {
            val questionIndex = question.index
            val questionText = question.value
            val callback = TitleUpdater(
                fragment,
                slot,
                questionIndex,
                answerField,
                questionButton,
                questionText,
                label
            )
            items.add(questionText to callback)
        }
        // False is passed for the sheet's final flag here, unlike the numeric case in
        // PatternLockAction.
        LockOptionsSheet.showOptionsSheet(activity, title, items, false)
    }
}
