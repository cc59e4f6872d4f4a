package app.bridge2

import kotlinx.coroutines.launch
import A.w_2
import A.y_2
import account.PaySuccessFlagHolder
import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.impl.TagBundle
import androidx.constraintlayout.widget.ConstraintLayout
import app.common.util.ColorResolver
import app.notebook.ui.PdfExportDialog
import app.theme.ThemeManager
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.android.material.card.MaterialCardView
import com.lp.diary.time.lock.feature.backup.ExportAction
import com.lp.diary.time.lock.feature.backup.ExportActivity
import com.lp.diary.time.lock.feature.list.DismissLoadingJob
import com.lp.diary.time.lock.feature.list.LoadingCallback
import com.lp.diary.time.lock.feature.list.PerActivity
import config.AppConfig
import config.AppConfigDefaults
import exportlistener.ExportListener
import exportui.ExportDialogAction
import java.util.Objects
import loading.LoadingDialogFragment
import settings.SettingsHolder
import user.ChinaUserInfo
import androidx.camera.core.ImageProxy
import app.util7.f0_2

/**
 * Shared holder whose role is selected by [kind]; the generic fields below
 * hold different objects depending on that role.
 */
class MoodDataAccess : androidx.viewbinding.ViewBinding {

  /**
   * Selects which constructor filled this holder, and so which methods may be called. 1 means
   * empty, 2 means the export dialog, 4 and 5 mean lifecycle holders, and
   * 3 and 6 only change the type getRoot expects.
   */
  @JvmField
  val kind: Int

  @JvmField
  var host: Any? = null

  @JvmField
  var source: Any? = null

  @JvmField
  var listener: Any? = null

  @JvmField
  var callback: Any? = null

  @JvmField
  var observer: Any? = null

  @JvmField
  var dialog: Any? = null

  /**
   * Kind 1 leaves every field null. Any method that casts host without a null check will throw on
   * it.
   */
  constructor() {
    kind = 1
  }

  constructor(
    host: Any?,
    source: Any?,
    listener: Any?,
    callback: Any?,
    observer: Any?,
    dialog: Any?,
    kind: Int,
  ) {
    this.kind = kind
    this.host = host
    this.source = source
    this.listener = listener
    this.callback = callback
    this.observer = observer
    this.dialog = dialog
  }

  constructor(
    activity: ExportActivity,
    exportAction: ExportAction,
    exportListener: ExportListener,
  ) {
    kind = 2
    host = activity
    // Only the first configured locale is passed to the dialog.
    val locales = activity.resources.configuration.locales
    var optionEnabled = false
    val languageTag = locales.get(0).toLanguageTag()
    // These actions capture this holder before dialog is assigned, so they must not read dialog
    // during construction.
    val firstAction = ExportDialogAction(this, 0)
    val secondAction = ExportDialogAction(this, 1)
    val thirdAction = ExportDialogAction(this, 2)
    // If the settings read throws, the option stays false. A missing or foreign config object
    // falls back to the defaults instead.
    try {
      val config = SettingsHolder.store.b() as? AppConfig
      optionEnabled = (config ?: AppConfigDefaults.create()).isOptionEnabled()
    } catch (e: Exception) {
      e.printStackTrace()
    }
    dialog = PdfExportDialog(
        activity,
        languageTag,
        exportAction,
        exportListener,
        firstAction,
        secondAction,
        thirdAction,
        optionEnabled
    )
  }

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

  constructor(
    host: androidx.lifecycle.h_2,
    source: androidx.lifecycle.m_2,
    listener: wf.c_2,
    callback: H3.D_2,
  ) {
    kind = 4
    this.host = host
    this.source = source
    this.listener = listener
    this.callback = callback
  }

  /**
   * This is only valid where dialog holds a PdfExportDialog (kind 2); otherwise the cast throws.
   * In kind 2, listener and callback are never set, so the nullable casts skip them.
   */
  fun dismissDialogs() {
    (listener as kotlinx.coroutines.Job?)?.cancel(null)
    (callback as kotlinx.coroutines.Job?)?.cancel(null)
    (dialog as PdfExportDialog).dismiss()
  }

  /**
   * The result is the proxy count n() minus b, read under lock a. For example, 4 and 1 give 3.
   * startCapture requires it to be above 0.
   */
  fun getAvailableImageCount(): Int {
    com.bumptech.glide.c_2.k()
    v.c_2.i(
        "The ImageReader is not initialized.",
        (source as f0_2?) != null
    )
    val imageReaderProxy = source as f0_2
    // Both values are read inside one lock so they form a consistent pair.
    synchronized(imageReaderProxy.a) {
      val imageProxyNumber: Int
      val availableImages: Int
      imageProxyNumber = imageReaderProxy.d.n()
      availableImages = imageReaderProxy.b
      return imageProxyNumber - availableImages
    }
  }

  /**
   * Kinds 3 and 6 expect a ConstraintLayout and a LinearLayout. Every other kind casts host to
   * MaterialCardView, and the cast throws if host has another type.
   */
  override
  override fun getRoot(): View =
    when (kind) {
      3 -> host as ConstraintLayout
      6 -> host as LinearLayout
      else -> host as MaterialCardView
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

  /**
   * This returns true only when the CH account system is active and no ChinaUserInfo is present.
   * In that case the login screen has already been opened.
   */
  fun jumpToChannelLoginIfNeeded(): Boolean {
    if (ErrorReporter.getInstance()
        .isCHAccountSys() &&
      (PaySuccessFlagHolder.userInfo.d() as ChinaUserInfo?) ==
      null) {
      ErrorReporter.getInstance()
        .jump2LoginOrLoginManagement(host as PerActivity)
      return true
    } else {
      return false
    }
  }

  fun onImageProxyReceived(imageProxy: ImageProxy) {
    com.bumptech.glide.c_2.k()
    // With no current request, the image is closed at once so its buffer is returned.
    if ((host as A.u_2?) == null) {
      w1_2.G(
          "CaptureNode",
          "Discarding ImageProxy which was inadvertently acquired: $imageProxy"
      )
      imageProxy.close()
      return
    }
    val tagBundle: TagBundle = imageProxy.imageInfo.tagBundle
    val requestTag = (host as A.u_2).i
    // Images whose tag bundle has no entry for the current request's tag belong to an aborted
    // request and are closed.
    if ((tagBundle.getTag(requestTag) as Int?) == null) {
      w1_2.G(
          "CaptureNode",
          "Discarding ImageProxy which was acquired for aborted request"
      )
      imageProxy.close()
      return
    }
    com.bumptech.glide.c_2.k()
    val requestStage =
      callback as A.c_2
    Objects.requireNonNull(requestStage)
    // The image is handed on before any bookkeeping, so every accepted image reaches the stage
    // once.
    requestStage.a.accept(
        A.d_2(
            host as A.u_2,
            imageProxy,
        )
    )
    val currentRequest = host as A.u_2
    val repeatingStage =
      observer as A.a_2?
    // More than one image is expected for this request.
    val hasUnsupportedRepeatingStage =
      repeatingStage != null && repeatingStage.h.size > 1
    if (hasUnsupportedRepeatingStage) {
      val hasPendingCapture = host as A.u_2?
      if (hasPendingCapture != null) {
        hasPendingCapture.b.b(imageProxy.getFormat())
      }
    }
    // For a single-image request, host is cleared right away. Otherwise it is cleared only after b
    // reports that all images have arrived, so later images still find their request.
    if (hasUnsupportedRepeatingStage) {
      val hasAllImages = host as A.u_2?
      if (hasAllImages != null && hasAllImages.b.a()) {
        host = null
      }
    } else {
      host = null
    }
    val status = currentRequest.l
    val callback: w_2 = currentRequest.h
    // Setting l to 100 makes this block run at most once per request. A value of -1 also
    // suppresses it.
    if (status != -1 && status != 100) {
      currentRequest.l = 100
      com.bumptech.glide.c_2.k()
      if (!callback.g) {
        val externalRequest =
          callback.a
        externalRequest.c.execute(A.z_2(externalRequest))
      }
    }
    com.bumptech.glide.c_2.k()
    // If g is set, nothing more is done for this image.
    if (callback.g) {
      return
    }
    if (!callback.h) {
      callback.b()
    }
    callback.e
      .b(null)
  }

  /**
   * There must be exactly one capture stage and at least one free image slot, otherwise the checks
   * throw before host is replaced.
   */
  fun startCapture(request: A.u_2) {
    com.bumptech.glide.c_2.k()
    v.c_2.i(
        "only one capture stage is supported.",
        request.j.size == 1
    )
    v.c_2.i(
        "Too many acquire images. Close image to be able to process next.",
        getAvailableImageCount() >
          0
    )
    // host is set before the completion listener is registered, so an image arriving early still
    // matches this request.
    host = request
    val completer =
      O6.h_2(this, 1, request)
    val completionExecutor: java.util.concurrent.Executor =
      D1_2.m()
    E.j_2.a(
        request.k,
        completer,
        completionExecutor,
    )
  }

  fun onCaptureError(captureError: A.e_2) {
    com.bumptech.glide.c_2.k()
    val request =
      host as A.u_2?
    if (request != null && request.a == captureError.a) {
      val callback: w_2 = request.h
      com.bumptech.glide.c_2.k()
      if (!callback.g) {
        val externalRequest =
          callback.a
        com.bumptech.glide.c_2.k()
        val availableSlots =
          externalRequest.a
        // A remaining retry slot means the request is queued again instead of failing.
        val shouldRetry =
          availableSlots > 0
        if (shouldRetry) {
          // For example, a slot count of 2 drops to 1 and the request is retried. At 0, the
          // failure is posted with code 7 instead.
          externalRequest.a = availableSlots - 1
        }
        val cause: ImageCaptureException =
          captureError.b
        if (!shouldRetry) {
          com.bumptech.glide.c_2.k()
          externalRequest.c.execute(
              A.q_2(
                  externalRequest,
                  7,
                  cause,
              )
          )
        }
        // These two calls run whether or not a retry follows.
        callback.a()
        callback.e
          .d(cause)
        if (shouldRetry) {
          val manager: y_2 =
            callback.b
          com.bumptech.glide.c_2.k()
          w1_2.k(
              "TakePictureManagerImpl",
              "Add a new request for retrying."
          )
          // addFirst places the retried request ahead of already queued ones.
          manager.a
            .addFirst(externalRequest)
          manager.c()
        }
      }
    }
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
