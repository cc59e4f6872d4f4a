package com.lp.diary.time.lock.feature.form

import android.view.View
import android.widget.EditText
import billing.AccountManager
import com.dylanc.longan.ActivityStackProvider
import com.lp.diary.time.lock.AppServerStandIn
import com.lp.diary.time.lock.ProcessState
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import pay.PaySuccessFlagHolder

/** A rule: the app's server on this machine ([AppServerStandIn]) for the email sign-in, with no account before and after a test. */
class EmailSignIn : ExternalResource() {
    lateinit var server: AppServerStandIn
        private set

    /** No account, as a new install has (the database and the user LiveData outlive a test). */
    private fun noAccount() {
        AppDatabase.getInstance(LockTimeApplication.instance!!).recordDao().deleteAll()
        AccountManager.signedIn = null
        ProcessState.neverSet(PaySuccessFlagHolder.userInfoData)
    }

    override fun before() {
        noAccount()
        // The manifest's Longan provider keeps the stack of live activities.
        Robolectric.setupContentProvider(ActivityStackProvider::class.java)
        server = AppServerStandIn()
    }

    override fun after() {
        server.close()
        noAccount()
    }

    /** The email form filled in with the server's email and [password], then its sign-in button tapped. */
    fun submit(password: String = server.password): CHFormValidationActivity {
        val form = Robolectric.buildActivity(CHFormValidationActivity::class.java).setup().get()
        (form.binder.stitchColors as EditText).setText(server.email)
        (form.binder.eventLog as EditText).setText(password)
        (form.binder.imprints as View).performClick()
        return form
    }
}
