/*
 * Opens the settings screen, picks the first size in the text size list, and confirms with the
 * positive button. It then checks the stored int, the row's label, and that a newly built screen's
 * list has position 0 checked. PrefsStore is reset before the test so that it reads this test's
 * application.
 */
package com.lp.diary.time.lock.feature.setting

import android.content.Context
import android.content.DialogInterface
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import app.common2.PrefsStore
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The settings' text size row (layoutFive): the size picked in its list is stored under
 * IMG_ITEM_PREVIEW_RATIO_STYLE, which LockTimeApplication loads at start, and the row shows it;
 * opened again, the list has it checked.
 */
@RunWith(RobolectricTestRunner::class)
class TextSizeSettingTest {

    @Before
    fun freshPreferences() {
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    /**
     * One second of main-looper time lets the dialog and its posted updates run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun openList(screen: CommonSettingActivity): AlertDialog {
        screen.binder.layoutFive.performClick()
        idle()
        // The dialog is found as the latest one shown, so openList relies on no other dialog
        // opening between the click and this call.
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun theSmallSizeIsStoredShownAndCheckedAgain() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        val dialog = openList(screen)
        // The item is selected first; the positive button then confirms the choice.
        dialog.listView.performItemClick(null, 0, 0L)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val prefs = app.getSharedPreferences(app.packageName + "_preferences", Context.MODE_PRIVATE)
        // The default -1 tells a missing key apart from the stored 0.
        assertEquals(0, prefs.getInt("IMG_ITEM_PREVIEW_RATIO_STYLE", -1))
        // CommonSettingActivity.updateModeLabel: size 0's label.
        assertEquals(app.getString(2131953349), screen.binder.textNineteen.text.toString())

        val again = Robolectric.buildActivity(CommonSettingActivity::class.java).setup().get()
        // The new screen reads the stored value back, so position 0 is checked when its list
        // opens.
        assertEquals(0, openList(again).listView.checkedItemPosition)
    }
}
