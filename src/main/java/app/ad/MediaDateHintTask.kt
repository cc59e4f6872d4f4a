/*
 * Logs a media.date_hint event through ErrorReporter, passing a DispatchingAction built from the
 * activity, index 24 and the given date.
 */
package app.ad

import app.teltador.DispatchingAction
import app.util6.ErrorReporter

import com.lp.diary.time.lock.feature.editor.DiaryEditorActivity

import java.util.Date

internal class MediaDateHintTask(private val activity: DiaryEditorActivity, private val date: Date) {

    fun run() {
        ErrorReporter.logEvent("media.date_hint", DispatchingAction(activity, 24, date))
    }
}
