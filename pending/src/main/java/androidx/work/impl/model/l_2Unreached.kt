package androidx.work.impl.model

import androidx.appcompat.view.ActionMode.Callback as ActionModeCallback
import androidx.appcompat.view.ActionMode as ActionModeHandle
import actions.NoticeAction
import android.content.Context
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Paint
import android.hardware.camera2.CaptureResult
import android.hardware.camera2.TotalCaptureResult
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ScrollView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.camera.core.ProcessingException
import androidx.camera.core.impl.CameraCaptureMetaData
import androidx.camera.core.impl.TagBundle
import androidx.camera.core.impl.CameraCaptureResult
import androidx.camera.core.impl.utils.ExifData
import androidx.fragment.app.FragmentManager
import androidx.work.impl.WorkDatabase_Impl
import garrofen.client.ApiRequest
import app.common.util.AppContextProvider
import net.lingala.zip4j.model.ExcludeFileFilter as BackupFileFilter
import androidx.viewbinding.ViewBinding as RootBinding
import callbacks.DialogCallback
import callbacks.ExportFileCallback
import com.google.android.gms.internal.measurement.W1_2
import com.google.android.gms.internal.measurement.w1_2
import com.google.api.client.json.webtoken.JsonWebSignature
import com.google.api.client.json.webtoken.JsonWebToken
import com.google.common.util.concurrent.FutureCallback
import com.lp.common.core.bean.MyResult
import com.lp.diary.time.lock.feature.backup.BackupActivity
import com.lp.diary.time.lock.feature.backup.BackupProgressReporter as BackupProgressListener
import com.lp.diary.time.lock.feature.backup.BackupActivityRunnable as BackupRefreshTask
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupStatus
import app.media.util.DialogHelper
import com.squareup.moshi.JsonAdapter
import app.common2.PrefsStore as PrefStore
import confirm.ConfirmCallbacks
import confirm.ConfirmClickListener
import confirm.ConfirmContentBinder
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import events.BackupEvents
import events.ExportEvent
import com.bumptech.glide.manager.RequestManagerRetriever.RequestManagerFactory as ManagerFactory
import com.bumptech.glide.util.Util as ThreadChecks
import com.google.api.client.json.gson.GsonFactory as GsonParserFactory
import com.google.api.client.util.Base64
import com.google.api.client.util.Preconditions
import okhttp3.Callback as HttpCallback
import okhttp3.Response as HttpResponse
import okhttp3.Call as HttpCall
import com.google.api.client.json.JsonFactory as JsonParserFactory
import kotlinx.coroutines.flow.MutableStateFlow
import app.util5.AppUtils as LayerExtensions
import locale.LanguageKeys
import app.backup2.LocalBackupState as LocalBackupInfo
import app.backup2.LocalBackupManager
import localization.AssetSource
import localization.LocalizationConfig
import logging.LogUtil
import org.json.JSONObject
import per.goweii.layer.dialog.DialogLayer
import layout.PreferenceFactory
import app.util6.ErrorReporter
import app.toast.ToastHelper as ToastUtils
import app.util.Helpers
import androidx.core.view.ViewCompat
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.nio.BufferUnderflowException
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.min
import actions.NoticeAction
import callbacks.DialogCallback
import callbacks.ExportFileCallback
import confirm.ConfirmCallbacks
import confirm.ConfirmClickListener
import confirm.ConfirmContentBinder
import events.BackupEvents
import events.ExportEvent

// l_2.D (BackupActivity's export/share step), moved verbatim (stays in pending): its only caller is
// app.callbacks.ActionDispatcher kind 27, which no call site builds, and NoticeAction, DialogCallback,
// ExportFileCallback, ConfirmCallbacks, ConfirmClickListener, ConfirmContentBinder, BackupEvents and
// ExportEvent exist nowhere.
private abstract class l_2Unreached {
	val a: Int = 0
	var b: Any? = null
	var c: Any? = null

	fun D(activity: BackupActivity) {
		if (activity.isShowing && !activity.supportFragmentManager.isStateSaved) {
			val d_ = LocalBackupManager.stateLiveData.value as LocalBackupInfo?
			if (d_ != null) {
				if (d_.isRunning) {
					if (d_.kind == LocalBackupKind.SAVE) {
						activity.showSaveProgress(d_.progress)
						return
					}
					val c1 = c as BackupProgressListener?
					if (c1 != null) {
						c1.updateProgress(d_.progress, !d_.isImport)
						return
					}
				} else {
					// Finished results are acknowledged except successful exports, which remain
					// the latest result and rely on the id checks below.
					if (d_.kind != LocalBackupKind.EXPORT || d_.status != LocalBackupStatus.SUCCESS) {
						LocalBackupManager.clearOperation(activity, d_.id)
					}
					if (d_.kind == LocalBackupKind.SAVE) {
						activity.showSaveProgress(1.0f)
					}
					val c1 = d_.status
					val status = LocalBackupStatus.SUCCESS
					val dialogs = DialogHelper.instance
					if (c1 == status) {
						when (d_.kind) {
							LocalBackupKind.EXPORT -> {
								val c2 = c as BackupProgressListener?
								c2?.updateProgress(1.0f, true)
								// The in-memory id stops the share dialog from reopening on every
								// call for the same export. The stored preference below only
								// limits the time stamp and event to one per id, even across
								// restarts.
								if ((b as String?) != d_.id) {
									val id = d_.id
									b = id
									val sharedPreferences = activity.getSharedPreferences("local_backup_operation", 0)
									// the export is reported only once per backup id
									if (sharedPreferences.getString("reported_export", null) != id) {
										sharedPreferences.edit().putString("reported_export", id).apply()
										val c3 = c as BackupProgressListener?
										if (c3 != null) {
											c3.activity.progressHelper?.dismissProgress()
											val currentTimeMillis = System.currentTimeMillis()
											// Builds the preference store on first use. This
											// throws UninitializedPropertyAccessException if
											// AppContextProvider.context is still null.
											if (PrefStore.instance == null) {
												val appContext = AppContextProvider.context
													?: throw UninitializedPropertyAccessException(
														"lateinit property context has not been initialized"
													)
												val store = PrefStore(17)
												PrefStore.prefs = PreferenceFactory.openPreferences(
													0, appContext.applicationContext, appContext.packageName,
													"_preferences"
												)
												PrefStore.instance = store
											}
											PrefStore.instance!!
											PrefStore.putLong(currentTimeMillis, "LAST_MANUAL_EXPORT_TIME")
											BackupEvents.exportCompleted.post(ExportEvent(currentTimeMillis, "local"))
											ErrorReporter.getInstance().getEventTracker()
										}
									}
									// Without a file path nothing is shared, and control falls out
									// of the method.
									val filePath = d_.filePath
									if (filePath != null) {
										DialogHelper.showShareDialog(
											activity, File(filePath),
											ExportFileCallback(activity, 10, d_)
										)
										return
									}
								}
							}

							LocalBackupKind.SAVE -> {
								ToastUtils.showInfo(f.k(2131952592), false)
								return
							}

							else -> {
								if (PrefStore.instance == null) {
									val appContext = AppContextProvider.context
										?: throw UninitializedPropertyAccessException(
											"lateinit property context has not been initialized"
										)
									val store = PrefStore(17)
									PrefStore.prefs = PreferenceFactory.openPreferences(
										0, appContext.applicationContext, appContext.packageName,
										"_preferences"
									)
									PrefStore.instance = store
								}
								PrefStore.instance!!
								PrefStore.putLong(System.currentTimeMillis(), "LAST_MANUAL_IMPORT_TIME")
								val c2 = c as BackupProgressListener?
								if (c2 != null) {
									c2.activity.progressHelper?.dismissProgress()
								}
								DialogHelper.showMessage(dialogs, activity, f.k(2131953558), null, DialogCallback(24), 12)
								return
							}
						}
					} else {
						if (d_.isImport) {
							val c2 = c as BackupProgressListener?
							if (c2 != null) {
								c2.activity.progressHelper?.dismissProgress()
							}
						} else {
							val c2 = c as BackupProgressListener?
							if (c2 != null) {
								c2.activity.progressHelper?.dismissProgress()
							}
						}
						val c2 = d_.status
						// Cancelled operations show nothing. The rest are checked in this order:
						// interruption, error object, then codes -3, -4 and -5, and finally a
						// generic warning.
						if (c2 != LocalBackupStatus.CANCELLED) {
							if (c2 == LocalBackupStatus.INTERRUPTED) {
								DialogHelper.showNotice(activity, f.k(2131952731))
								return
							}
							val error = d_.storageFailure
							if (error != null) {
								dialogs.showError(activity, error)
								return
							}
							val errorCode = d_.errorCode
							// Code -3 shows its instruction dialog only for file imports. For
							// other kinds it falls through to the later checks.
							if (errorCode == -3 && d_.kind == LocalBackupKind.IMPORT_FILE) {
								val noticeAction = NoticeAction(25)
								val spanned = Html.fromHtml(
									"<font color='#666666'>" + f.k(2131953716) +
										"</font><br><b>" + f.k(2131953722) +
										"</b><br><font color='#1976D2'><b>1.</b></font> " + f.k(2131953717) +
										"<br><font color='#1976D2'><b>2.</b></font> " + f.k(2131953718) +
										"<br><font color='#1976D2'><b>3.</b></font> " + f.k(2131953719) +
										"<br><font color='#1976D2'><b>4.</b></font> " + f.k(2131953720) +
										"<br><font color='#1976D2'><b>5.</b></font> " + f.k(2131953721), 0
								)
								val title = f.k(2131953723)
								val plainText = spanned.toString()
								val confirmText = f.k(2131952023)
								val callbacks = ConfirmCallbacks(noticeAction, 4)
								val layer = DialogLayer(activity)
								layer.c0(2131558508)
								layer.b0()
								layer.P_3().h = 17
								LayerExtensions.showLayerWithListener(layer, 2131362084, ConfirmClickListener(callbacks, 0))
								LayerExtensions.showLayerWithListener(layer, 2131362006, ConfirmClickListener(callbacks, 1))
								LayerExtensions.addLayerHideCallback(layer, ConfirmContentBinder(spanned, plainText, title, confirmText))
								layer.O()
								return
							}
							if (errorCode == -4) {
								ToastUtils.showWarning(f.k(2131951921), true)
								return
							}
							if (errorCode == -5 && d_.kind == LocalBackupKind.IMPORT_DIRECTORY) {
								DialogHelper.showNotice(activity, f.k(2131953545))
								return
							}
							// A failed import also refreshes the backup screen on the UI thread
							// before the warning.
							if (d_.isImport) {
								val c3 = c as BackupProgressListener?
								if (c3 != null) {
									val backupActivity = c3.activity
									backupActivity.progressHelper?.dismissProgress()
									backupActivity.runOnUiThread(BackupRefreshTask(backupActivity, 2))
								}
							}
							ToastUtils.showWarning(f.k(if (d_.isImport) 2131953556 else 2131951719), true)
						}
					}
				}
			}
		}
	}
}
