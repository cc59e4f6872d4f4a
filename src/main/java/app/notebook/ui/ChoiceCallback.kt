/*
 * Acts as a callback whose kind picks the job. Kinds 0 and 1 collect incoming ElementList values.
 * Any other kind treats the value as an index into values, stores that entry as
 * AppState.firstDayOfWeek, saves it under FIRST_DAY_OF_WEEK and flags dayOfWeekChanged. Unit is
 * returned in every case.
 */
package app.notebook.ui

import app.common2.PrefsStore
import app.display.AppState
import app.dispatch4.AppUtils
import layout.PreferenceFactory
import notebook.ElementList

class ChoiceCallback(private val values: MutableList<Any>, private val kind: Int) : (Any?) -> Any? {

    public override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // Adds only while fewer than three are held, so a fourth value is dropped.
                if (values.size < 3) {
                    values.add((value as ElementList))
                }
            }
            1 -> {
                if (values.size < 3) {
                    values.add((value as ElementList))
                }
            }
            else -> {
                val index = value as Int
                // The entry must be a Number, and a bad index or type throws before anything is
                // saved.
                AppState.firstDayOfWeek = (values[index] as Number).toInt()
                // Create the shared preferences store on first use.
                if (PrefsStore.instance == null) {
                    val context = AppUtils.context
                    val store = PrefsStore(17)
                    PrefsStore.prefs = PreferenceFactory.openPreferences(
                        0,
                        context.applicationContext,
                        context.packageName,
                        "_preferences"
                    )
                    PrefsStore.instance = store
                }
                PrefsStore.instance!!
                PrefsStore.putInt2(AppState.firstDayOfWeek, "FIRST_DAY_OF_WEEK")
                AppState.dayOfWeekChanged.setValue(true)
            }
        }
        return Unit
    }
}
