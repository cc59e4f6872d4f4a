package app.bridge2

import kotlinx.coroutines.launch
import android.app.Activity
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.common.util.ColorResolver
import app.theme.ThemeManager
import com.lp.diary.time.lock.feature.list.DismissLoadingJob
import com.lp.diary.time.lock.feature.list.LoadingCallback
import com.lp.diary.time.lock.feature.list.PerActivity
import app.dialog.ProgressDialogFragment as LoadingDialogFragment

// App members of MoodDataAccess moved verbatim: no call site constructs the pay-screen presenter kind 5
// (PerActivity builds premium.PerPresenter, which holds this role and its loading dialog), and its
// ThemeManager dialog colours exist nowhere. MoodDataAccessUnreached.kt holds the other moved members.
private class MoodDataAccessPresenterUnreached {
  var host: Any? = null
  var source: Any? = null
  var listener: Any? = null
  var callback: Any? = null
  var observer: Any? = null
  var dialog: Any? = null
  val kind: Int

  constructor(
    activity: PerActivity,
    source: androidx.lifecycle.MutableLiveData<Any?>,
    listener: androidx.lifecycle.MutableLiveData<Any?>,
    callback: androidx.lifecycle.MutableLiveData<Any?>,
    observer: androidx.lifecycle.MutableLiveData<Any?>,
  ) {
    kind = 5
    host = activity
    this.source = source
    this.listener = listener
    this.callback = callback
    this.observer = observer
  }

  fun hideLoading() {
    // The log records whether a dialog was ever stored by showLoadingDialog, plus the activity
    // state, alongside the current thread name.
    val hasProcessDialog: Boolean =
      (dialog as LoadingDialogFragment?) != null
    val activity: Activity =
      host as PerActivity
    val logMessage: String =
      (("[PerPresenter] hideLoading called, loadingDialogFragment=" +
         hasProcessDialog).toString() +
       ", isFinishing=" +
       activity.isFinishing +
       ", isDestroyed=" +
       activity.isDestroyed)
    Log.i(
        "PayFlow",
        Thread.currentThread().name + ':' + logMessage
    )
    // The dialog is not dismissed here. Dismissal is handed to DismissLoadingJob, which receives
    // this holder.
    kotlinx.coroutines.MainScope().launch(block = DismissLoadingJob(this, null) as suspend kotlinx.coroutines.CoroutineScope.() -> Unit)
  }

  fun showLoadingDialog() {
    Log.i(
        "PayFlow",
        Thread.currentThread()
          .name +
          ":[PerPresenter] showLoadingDialog"
    )
    val activity = com.dylanc.longan.topActivity
    // The returned fragment is stored so hideLoading can tell whether a dialog was shown.
    dialog =
      com.google.android.gms.internal.auth.m_2.J(
          activity
            as AppCompatActivity,
          ThemeManager.getInstance()
            .dialogBackgroundColor(),
          ColorResolver.getColor(
              2131099709
          ),
          ThemeManager.getInstance()
            .dialogTextColor(),
          androidx.work.impl.model.f.k(
              2131952017
          ),
          ThemeManager.getInstance()
            .dialogButtonColor(),
          LoadingCallback(this),
      )
  }
}
