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

// CameraX internals (ImagePipeline / TakePictureManager: image-proxy hand-off, capture start and error, free image
// slots, and the lifecycle-owner holder of kind 4) moved verbatim out of MoodDataAccess: nothing constructs kind 4
// and no call site in the tree calls these members.
private class MoodDataAccessLibraryCopies(@JvmField val kind: Int) {
  private var host: Any? = null
  private var source: Any? = null
  private var listener: Any? = null
  private var callback: Any? = null
  private var observer: Any? = null

  constructor(
    host: androidx.lifecycle.h_2,
    source: androidx.lifecycle.m_2,
    listener: wf.c_2,
    callback: H3.D_2,
  ) : this(4) {
    this.host = host
    this.source = source
    this.listener = listener
    this.callback = callback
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

}
