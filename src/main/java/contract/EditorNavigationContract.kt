package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.lp.diary.time.lock.feature.topic.TopicPickerActivity

/**
 * Opens the topic picker from the diary editor. The input is the ids already attached; the result
 * is the chosen ids, or null when the picker was left without confirming.
 */
class EditorNavigationContract : ActivityResultContract<ArrayList<String>, List<String>?>() {

    override fun createIntent(context: Context, input: ArrayList<String>): Intent =
        Intent(context, TopicPickerActivity::class.java).putStringArrayListExtra(EXTRA_TOPIC_IDS, input)

    override fun parseResult(resultCode: Int, intent: Intent?): List<String>? =
        if (resultCode == Activity.RESULT_OK) intent?.getStringArrayListExtra(EXTRA_TOPIC_IDS) else null

    companion object {
        const val EXTRA_TOPIC_IDS = "topic_ids"
    }
}
