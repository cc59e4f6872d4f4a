/*
 * A parameterized Robolectric test that opens every screen named in SCREENS. screens() wraps each
 * name in a one-element array. The runner then creates one instance of the class per name and
 * names each run after the name, following the "{0}" pattern. opens() loads the class, builds it
 * from an explicit Intent, runs setup and the main looper, and passes as long as nothing throws.
 * close() runs after each case and shuts down whatever controller was opened.
 */
package com.lp.diary.time.lock.start

import android.content.Intent
import android.os.Looper
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Each screen declared in the manifest opens from a plain intent, as the program's own buttons and
 * menus start it, with LockTimeApplication started first: its onCreate, layout and first frame run
 * without an exception.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class ScreensStartTest(private val screen: String) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun screens(): List<Array<Any>> = SCREENS.map { arrayOf<Any>(it) }

        /**
         * Only the names listed here are run, in this order, and a name listed twice runs twice. A
         * name with no class behind it fails at Class.forName, and a class that is not an Activity
         * fails at asSubclass.
         */
        val SCREENS = listOf(
            "com.lp.channel.china.ChinaLoginActivity",
            "com.lp.channel.china.WechatScanLoginActivity",
            "com.lp.channel.china.cloud.BaiduPanWebAuthActivity",
            "com.lp.channel.china.rec.RecAppActivity",
            "com.lp.common.uimodule.feedback.FeedBackActivity",
            "com.lp.common.uimodule.web.SimpleWebActivity",
            "com.lp.diary.time.lock.activity.LaunchActivity",
            "com.lp.diary.time.lock.baidupan.BaiduPanAuthActivity",
            "com.lp.diary.time.lock.feature.about.AboutActivity",
            "com.lp.diary.time.lock.feature.backup.BackupActivity",
            "com.lp.diary.time.lock.feature.backup.ExportActivity",
            "com.lp.diary.time.lock.feature.backup.PDFPreviewActivity",
            "com.lp.diary.time.lock.feature.backup.ThirdPartyImportFlowActivity",
            "com.lp.diary.time.lock.feature.backup.ThirdPartyImportSourceActivity",
            "com.lp.diary.time.lock.feature.editor.DiaryEditorActivity",
            "com.lp.diary.time.lock.feature.editor.export.PicShareActivity",
            "com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity",
            "com.lp.diary.time.lock.feature.editor.style.DiaryPageStyleActivity",
            "com.lp.diary.time.lock.feature.editor.style.EditPageDesignActivity",
            "com.lp.diary.time.lock.feature.form.CHEmailAccountManagerActivity",
            "com.lp.diary.time.lock.feature.form.CHFormConfigurationActivity",
            "com.lp.diary.time.lock.feature.form.CHFormValidationActivity",
            "com.lp.diary.time.lock.feature.form.ForgetFormActivity",
            "com.lp.diary.time.lock.feature.guide.onboarding.OnboardingPaywallActivity",
            "com.lp.diary.time.lock.feature.guide.onboarding.OnboardingThemeActivity",
            "com.lp.diary.time.lock.feature.home.HomeActivity",
            "com.lp.diary.time.lock.feature.list.PerActivity",
            "com.lp.diary.time.lock.feature.lock.LockManagerActivity",
            "com.lp.diary.time.lock.feature.lock.NumericPasswordSetupActivity",
            "com.lp.diary.time.lock.feature.lock.PatternLockActivity",
            "com.lp.diary.time.lock.feature.login.CHLoginActivity",
            "com.lp.diary.time.lock.feature.login.CHRegisterActivity",
            "com.lp.diary.time.lock.feature.login.ForgetPasswordActivity",
            "com.lp.diary.time.lock.feature.login.LoginActivity",
            "com.lp.diary.time.lock.feature.login.RegisterActivity",
            "com.lp.diary.time.lock.feature.login.UserAccountManagerActivity",
            "com.lp.diary.time.lock.feature.mood.CustomMoodCreateActivity",
            "com.lp.diary.time.lock.feature.mood.MoodManageActivity",
            "com.lp.diary.time.lock.feature.notebook.NotebookActivity",
            "com.lp.diary.time.lock.feature.notebook.NotebookQuickAddActivity",
            "com.lp.diary.time.lock.feature.photowall.PhotoWallActivity",
            "com.lp.diary.time.lock.feature.premium.PremiumActivity",
            "com.lp.diary.time.lock.feature.preview.MediaPreviewActivity",
            "com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity",
            "com.lp.diary.time.lock.feature.privacy.LocalPrivacyPageActivity",
            "com.lp.diary.time.lock.feature.privacy.NetPrivacyPageActivity",
            "com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity",
            "com.lp.diary.time.lock.feature.setting.CommonSettingActivity",
            "com.lp.diary.time.lock.feature.setting.LaboratoryActivity",
            "com.lp.diary.time.lock.feature.summary.SummaryActivity",
            "com.lp.diary.time.lock.feature.sync.SyncErrorHelpActivity",
            "com.lp.diary.time.lock.feature.sync.snapshot.DuplicateSnapshotActivity",
            "com.lp.diary.time.lock.feature.tag.label.TagLabMangerActivity",
            "com.lp.diary.time.lock.feature.tag.label.TagLabPickerActivity",
            "com.lp.diary.time.lock.feature.timeline.style.TimeLineDesignActivity",
            "com.lp.diary.time.lock.feature.timeline.style.TimeLineStylePickerActivity",
            "com.lp.diary.time.lock.feature.topic.TemplateAndTopicActivity",
            "com.lp.diary.time.lock.feature.topic.TopicPickerActivity",
            "com.lp.diary.time.lock.feature.trash.RecycleBinActivity",
            "com.lp.diary.time.lock.theme.ThemeDesignActivity",
            "com.lp.diary.time.lock.wxapi.WXEntryActivity",
            "com.lp.diary.time.lock.wxapi.WXPayEntryActivity",
            "com.lp.diary.time.lock.ypauth.YPAuthActivity",
            "com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity",
            "com.ns.yc.yccustomtextlib.edit.feature.video.VideoPreviewActivity",
            "dev.mediapicker.kit.MediaPickerActivity",
        )
    }

    /** The screen opened here, closed after the test: a live one keeps observing process-wide state. */
    private var opened: ActivityController<out android.app.Activity>? = null

    @After
    fun close() {
        // opened is set before setup runs, so a screen whose setup threw is still closed here. It
        // stays null only when loading the class failed, and then nothing is closed.
        opened?.pause()?.stop()?.destroy()
    }

    @Test
    fun opens() {
        // asSubclass throws ClassCastException for a class that does not extend Activity.
        val cls = Class.forName(screen).asSubclass(android.app.Activity::class.java)
        // The intent carries only the component, with no action or extras, so each screen starts
        // with no arguments.
        val intent = Intent(RuntimeEnvironment.getApplication(), cls)
        // setup takes the activity through create, start and resume, so an exception in its
        // onCreate or layout fails the case here.
        val activity = Robolectric.buildActivity(cls, intent).also { opened = it }.setup().get()
        // Idling the main looper runs the tasks the screen posted, including its first frame.
        shadowOf(Looper.getMainLooper()).idle()
        // The decor view check is light: the case mostly proves that no step above threw.
        assertNotNull(activity.window.decorView)
    }
}
