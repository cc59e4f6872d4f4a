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

// App members of MoodDataAccess moved verbatim: no call site constructs the export-dialog kind 2 (ExportListener,
// SettingsHolder, AppConfig exist nowhere) or calls jumpToChannelLoginIfNeeded (ChinaUserInfo exists nowhere).
private class MoodDataAccessUnreached {
  var host: Any? = null
  var dialog: Any? = null
  val kind: Int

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
}
