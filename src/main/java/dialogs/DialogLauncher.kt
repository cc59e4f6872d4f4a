package dialogs

import android.app.Dialog
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.feature.dialog.DialogData
import com.lp.diary.time.lock.feature.dialog.MessageDialog
import com.lp.diary.time.lock.feature.toolbar.ToolBarPostAction

/** Shows the full-screen MessageDialog for [data]: [onPrimary] runs on its main button, [onSecondary] on the other. */
object DialogLauncher {

    @JvmStatic
    fun show(activity: AppCompatActivity, data: DialogData, onPrimary: Function0<Any?>?, onSecondary: ToolBarPostAction?): Dialog =
        MessageDialog(activity, data, onPrimary, onSecondary).also { it.show() }
}
