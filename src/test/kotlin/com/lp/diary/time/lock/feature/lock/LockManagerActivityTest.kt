/*
 * Drives LockManagerActivity under Robolectric with the preferences reset before each test. Tests
 * click settings rows, dialog buttons and lock-method views found by tag. They then check what
 * LockUtils stored, the row's detail text and the next started activity. Views are found by class
 * through a recursive search, and rows by their title text. After each click the main looper is
 * idled for a second so that posted work and dialog fragments settle. No test signs a member in,
 * so the PIN and biometric locks are refused.
 */
package com.lp.diary.time.lock.feature.lock

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.common2.PrefsStore
import app.lifecycle.task.LockUtils
import app.lock.callbacks.SecurityQuestionsDialog
import com.lp.common.uimodule.switcher.SwitchButton
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.list.PerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The lock settings page: the security question set first, then the pattern setup it opens; the
 * app-lock switch turning the lock off; a free user picking the PIN lock is sent to the store.
 */
@RunWith(RobolectricTestRunner::class)
class LockManagerActivityTest {

    @Before
    fun freshPreferences() {
        // Both static fields are cleared so the next use opens the store again for this test's
        // application.
        PrefsStore.instance = null
        PrefsStore.prefs = null
    }

    private fun open(): LockManagerActivity =
        Robolectric.buildActivity(LockManagerActivity::class.java).setup().get()

    /**
     * Advances the main looper's clock by one second, running tasks posted with delays up to then,
     * such as fragment commits and dialog shows.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /**
     * Collects matches in tree order; a view that matches is returned without searching its
     * children.
     */
    private fun <T : View> views(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root))
        root is ViewGroup -> (0 until root.childCount).flatMap { views(root.getChildAt(it), type) }
        else -> emptyList()
    }

    /** The settings row whose title is [title]. */
    private fun LockManagerActivity.row(title: String): View =
        views(binder.panels, TextView::class.java).first { it.text == title }.parent.parent as View

    /**
     * Reads the row's first child group and takes its second child as the detail text, so this
     * relies on the row layout being group, then title and detail.
     */
    private fun LockManagerActivity.detailOf(title: String): String =
        ((row(title) as ViewGroup).getChildAt(0) as ViewGroup).let { (it.getChildAt(1) as TextView).text.toString() }

    @Test
    fun aSecurityQuestionIsSetThenThePatternRowOpensThePatternSetup() {
        val activity = open()
        val questionTitle = activity.getString(R.string.str_lock_password_question_title)
        activity.row(questionTitle).performClick()
        // The dialog is a fragment that is committed later, so the looper runs before
        // findFragmentByTag.
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(SecurityQuestionsDialog.FRAGMENT_TAG) as SecurityQuestionsDialog
        val content = dialog.requireView()
        // Every field gets a different answer ("answer 0", "answer 1", …) in tree order, so that
        // none is left empty.
        views(content, EditText::class.java).forEachIndexed { i, field -> field.setText("answer $i") }
        views(content, Button::class.java).first { it.text == activity.getString(R.string.security_questions_save) }.performClick()
        idle()
        assertEquals(2, LockUtils.loadSecurityQuestions().size)
        assertEquals(activity.getString(R.string.str_lock_password_question_setting), activity.detailOf(questionTitle))

        // Lock methods are reached by view tag rather than by text.
        activity.binder.panels.findViewWithTag<View>("lock.method.gesture").performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(PatternLockActivity::class.java.name, started.component?.className)
        assertTrue(started.getBooleanExtra("is_setting", true))
    }

    @Test
    fun questionsSavedAfterTheScreenIsRecreatedStillUpdateTheSettings() {
        val controller = Robolectric.buildActivity(LockManagerActivity::class.java).setup()
        val questionTitle = controller.get().getString(R.string.str_lock_password_question_title)
        controller.get().row(questionTitle).performClick()
        idle()
        // recreate rebuilds the activity, and the fragment manager restores the dialog under the
        // same tag. Saving from the restored dialog must still update the new activity's row.
        val activity = controller.recreate().get()
        idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag(SecurityQuestionsDialog.FRAGMENT_TAG) as SecurityQuestionsDialog
        views(dialog.requireView(), EditText::class.java).forEachIndexed { i, field -> field.setText("answer $i") }
        views(dialog.requireView(), Button::class.java).first { it.text == activity.getString(R.string.security_questions_save) }.performClick()
        idle()
        assertEquals(activity.getString(R.string.str_lock_password_question_setting), activity.detailOf(questionTitle))
    }

    @Test
    fun thePatternRowAsksForTheSecurityQuestionFirst() {
        val activity = open()
        activity.binder.panels.findViewWithTag<View>("lock.method.gesture").performClick()
        idle()
        // With no question set, nothing starts. A shown TextView with the alert title must appear
        // somewhere in the activity's window.
        assertNull(shadowOf(activity).nextStartedActivity)
        val alert = activity.getString(R.string.str_lock_password_question_alert_title)
        assertTrue(views(activity.window.decorView, TextView::class.java).any { it.text.toString() == alert && it.isShown })
    }

    @Test
    fun theAppLockSwitchTurnsTheLockOff() {
        // A saved pattern turns the lock on, so the page's only switch starts checked.
        LockUtils.savePatternPassword(listOf(0, 3, 6, 7, 8))
        val activity = open()
        idle()
        val switch = views(activity.binder.panels, SwitchButton::class.java).single()
        assertTrue(switch.isChecked)
        switch.performClick()
        idle()
        assertFalse(LockUtils.isLockEnabled())
        // The switch is looked up again after the click, so the check reads whatever the panel
        // holds now.
        assertFalse(views(activity.binder.panels, SwitchButton::class.java).single().isChecked)
    }

    @Test
    fun aFreeUserPickingThePinIsSentToTheStore() {
        val activity = open()
        activity.binder.panels.findViewWithTag<View>("lock.method.numeric").performClick()
        idle()
        // Picking the PIN shows an AlertDialog with the lock_diary_password message, and its
        // positive button leads to the store.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.lock_diary_password), dialog.findViewById<TextView>(android.R.id.message)?.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(PerActivity::class.java.name, shadowOf(activity).nextStartedActivity?.component?.className)
        // No lock type is enabled after the store opens.
        assertEquals(emptyList<LockType>(), LockUtils.getEnabledLockTypes())
    }

    @Test
    fun onlyThePatternPassesTheLockTypeGateForAFreeUser() {
        val activity = open()
        // The pattern passes the gate without showing any dialog; the PIN and biometric locks fail
        // it.
        assertTrue(activity.checkLockAvailable(LockType.GESTURE))
        assertNull(ShadowDialog.getLatestDialog())
        assertFalse(activity.checkLockAvailable(LockType.NUMERIC))
        assertFalse(activity.checkLockAvailable(LockType.BIOMETRIC))
        // Even the direct biometric call leaves both the biometric lock and the lock as a whole
        // off for a free user.
        LockManagerActivity.enableBiometricLock(activity)
        assertFalse(LockUtils.isBiometricLockEnabled())
        assertFalse(LockUtils.isLockEnabled())
    }
}
