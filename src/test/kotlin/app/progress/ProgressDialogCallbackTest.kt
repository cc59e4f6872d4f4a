/*
 * Shows a wait dialog over the about screen, with a dynamic proxy standing in for its
 * JsonlLineReader callback. The test then feeds a ProgressDialogCallback one error ProgressItem
 * and expects the item's exception among the arguments the callback received.
 */
package app.progress

import com.lp.common.uimodule.progress.WaitProgressDialogLauncher
import com.lp.diary.time.lock.feature.about.AboutActivity
import dialogs.JsonlLineReader
import java.lang.reflect.Proxy
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The progress dialog's event observer, fed the events a sync posts for the dialog's observer. */
@RunWith(RobolectricTestRunner::class)
class ProgressDialogCallbackTest {

    @Test
    fun anErrorEventHandsItsExceptionToTheDialogsCallback() {
        val activity = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val passed = mutableListOf<Any?>()
        // Records the arguments of every call on any method of the interface and returns null.
        val callback = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(JsonlLineReader::class.java)) { _, _, args ->
            passed.addAll(args.orEmpty())
            null
        } as JsonlLineReader
        val dialog = WaitProgressDialogLauncher.show(activity, 0, 0, "Backing up", 0, "", false, "backup", null, 0, 0, callback = callback)!!
        val failure = IllegalStateException("server refused the upload")

        // The item carries hasError true together with the failure as its exception.
        ProgressDialogCallback(dialog, 2).invoke(ProgressItem("backup", -1f, failure, 0L, hasError = true))

        assertTrue("arguments passed to the callback: $passed", failure in passed)
    }
}
