/*
 * Combines several unrelated roles in one class: the untyped fields b and c hold different things
 * depending on which constructor ran, and a holds a tag that the constructor sets or the caller
 * passes in. The roles are a localized string table merged from a JSON asset, a compact JSON Web
 * Signature splitter, a handler for backup progress and results, a camera2 capture-result adapter
 * for CameraX metadata and EXIF, a backup file filter, an HTTP callback and request description,
 * and a small string log. Each method casts b or c to the type its role needs. So a method must
 * only run on an instance built by the matching constructor; otherwise the cast fails at run time.
 */
package androidx.work.impl.model

import androidx.appcompat.view.ActionMode.Callback as ActionModeCallback
import androidx.appcompat.view.ActionMode as ActionModeHandle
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
import com.lp.diary.time.lock.feature.dialog.AppDialogs as DialogHelper
import com.squareup.moshi.JsonAdapter
import app.common2.PrefsStore as PrefStore
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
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
import actions.ActionLambda as NoticeAction
import callbacks.DialogCallback
import callbacks.ExportFileCallback
import callbacks.ExportShareDialog
import confirm.ConfirmCallbacks
import confirm.ConfirmClickListener
import confirm.ConfirmContentBinder
import events.BackupEvents
import events.ExportEvent

class l_2 : BackupFileFilter, HttpCallback, ApiRequest,
	RootBinding, CameraCaptureResult {
	/**
	 * Tag set by every constructor; in the code shown, only toString reads it, to choose the a ==
	 * 9 log format.
	 */
	@JvmField
	val a: Int
	/**
	 * First role-dependent slot, such as a LocalizationConfig, a JsonParserFactory, a callback
	 * lambda, a path list, a TagBundle or the last handled export id.
	 */
	@JvmField
	var b: Any? = null
	/**
	 * Second role-dependent slot, such as the merged JSONObject, a payload class, a
	 * TotalCaptureResult, a JsonAdapter, a LinkedHashMap or a BackupProgressListener.
	 */
	@JvmField
	var c: Any? = null

	constructor(i: Int) {
		a = i
	}

	/**
	 * z1 is ignored, and o goes to c while o1 goes to b, which is the reverse of the (o, i, o1)
	 * constructor below.
	 */
	constructor(i: Int, o: Any?, o1: Any?, z1: Boolean) {
		a = i
		c = o
		b = o1
	}

	constructor(o: Any?, i: Int, o1: Any?) {
		a = i
		b = o
		c = o1
	}

	/**
	 * Log mode: c is the object whose simple class name toString prints, and b starts as an empty
	 * list that q appends to.
	 */
	constructor(c1: Any?) {
		a = 9
		c = c1
		b = ArrayList<String>()
	}

	constructor(c1: ManagerFactory) {
		a = 12
		b = HashMap<Any?, Any?>()
		c = c1
	}

	/**
	 * c wraps the same database in a DaoInsertionAdapter built with 3, so b and c refer to one
	 * database.
	 */
	constructor(b1: WorkDatabase_Impl) {
		a = 0
		b = b1
		c = DaoInsertionAdapter(b1, 3)
	}

	constructor(b1: EditText) {
		a = 16
		b = b1
		// emoji2's helper adds its text watcher to the field and installs its editable factory,
		// one factory per process shared by every EditText.
		c = EmojiEditTextHelper(b1)
	}

	/**
	 * Opening the asset throws IOException if strings.json is missing. use closes the reader and
	 * the stream after the whole file is read as UTF-8.
	 */
	constructor(assetSource: AssetSource, b1: LocalizationConfig) {
		a = 3
		b = b1
		val stream = (assetSource.assets as AssetManager).open("strings.json")
		val s = BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { it.readText() }
		val root = JSONObject(s)
		// English strings are the base, the current language overrides them
		val merged = JSONObject(root.getJSONObject("en").toString())
		// optJSONObject returns null when the language has no entry, which leaves the English
		// strings alone. Example: en {ok:"OK", hi:"Hello"} with localized {hi:"Bonjour"} merges to
		// {ok:"OK", hi:"Bonjour"}.
		val localized = root.optJSONObject(LanguageKeys.keyFor(b1.locale))
		if (localized != null) {
			val iterator = localized.keys()
			while (iterator.hasNext()) {
				val key = iterator.next()
				// put overwrites English values, and it also adds keys that exist only in the
				// localized object.
				merged.put(key, localized.get(key))
			}
		}
		c = merged
	}

	constructor(b1: JsonParserFactory) {
		a = 20
		c = JsonWebToken.Payload::class.java
		b = b1
	}

	/**
	 * Request role: b is the drive id and c is the file id, both read by params.
	 */
	constructor(b1: String, c1: String) {
		a = 6
		b = b1
		c = c1
	}

	/**
	 * A key missing from the merged table falls back to the key text itself; the config's
	 * transform then gets both the key and that text and decides the final string.
	 */
	fun A(key: String): String {
		val transform = (b as LocalizationConfig).transform
		val s = (c as JSONObject).optString(key, key)
		return transform.invoke(key, s) as String
	}

	/**
	 * Returns element i of the array stored under s, or fallback when there is no such array or
	 * element. The transform receives the key that a_2.i builds from i, s and ".", not s alone.
	 */
	fun B(i: Int, s: String?, fallback: String): String {
		var result = fallback
		val b1 = b as LocalizationConfig
		val s1 = com.tencent.mm.opensdk.modelbiz.a_2.i(i, s, ".")
		val array = (c as JSONObject).optJSONArray(s)
		if (array != null) {
			val s2 = array.optString(i, fallback)
			if (s2 != null) {
				result = s2
			}
		}
		return b1.transform.invoke(s1, result) as String
	}

	/**
	 * Splits a compact token "header.payload.signature" at its two dots. Example: "h.p.s" gives
	 * indexOf 1 and indexOf1 3, so the signed content is "h.p". Header and payload are
	 * Base64-decoded and parsed with the factory in b, and the payload is parsed as the class in
	 * c.
	 */
	fun C(s: String): i_2 {
		val indexOf = s.indexOf('.')
		Preconditions.checkArgument(indexOf != -1)
		val headerBytes = Base64.decodeBase64(s.substring(0, indexOf))
		val i = indexOf + 1
		val indexOf1 = s.indexOf('.', i)
		Preconditions.checkArgument(indexOf1 != -1)
		val i1 = indexOf1 + 1
		// A third dot is rejected, so the token must have exactly three parts; each check throws
		// IllegalArgumentException.
		Preconditions.checkArgument(s.indexOf('.', i1) == -1)
		val payloadBytes = Base64.decodeBase64(s.substring(i, indexOf1))
		val signatureBytes = Base64.decodeBase64(s.substring(i1))
		// The signed bytes are the still-encoded "header.payload" text in UTF-8, returned together
		// with the decoded signature bytes.
		val signedContent = s.substring(0, indexOf1)
		val signedBytes = signedContent.toByteArray(StandardCharsets.UTF_8)
		val stream = ByteArrayInputStream(headerBytes)
		val factory = b as JsonParserFactory
		val charset = StandardCharsets.UTF_8
		val reader = InputStreamReader(stream, charset)
		val header = factory.createJsonParser(reader)
			.parseAndClose(JsonWebSignature.Header::class.java) as JsonWebSignature.Header
		// A header without an algorithm is rejected before the payload is parsed.
		Preconditions.checkArgument(header.algorithm != null)
		val stream1 = ByteArrayInputStream(payloadBytes)
		val payloadClass = c as Class<*>
		val reader1 = InputStreamReader(stream1, charset)
		val payload = factory.createJsonParser(reader1).parseAndClose(payloadClass) as JsonWebToken.Payload
		return i_2(header, payload, signatureBytes, signedBytes)
	}

	/**
	 * Reacts to the current LocalBackupManager state. It does nothing while the activity is not
	 * showing, after the fragment manager has saved its state, or when there is no state. A
	 * running SAVE shows save progress, and other running kinds forward progress to the listener
	 * in c. A finished operation is handled by kind and status.
	 */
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
						// The second argument is true for every operation that is not an import.
						c1.updateProgress(d_.progress, !d_.isImport)
						return
					}
				} else {
					// Every finished operation except a successful export is cleared here, before
					// its result is shown.
					if (d_.kind != LocalBackupKind.EXPORT || d_.status != LocalBackupStatus.SUCCESS) {
						LocalBackupManager.clearOperation(activity, d_.id)
					}
					if (d_.kind == LocalBackupKind.SAVE) {
						activity.showSaveProgress(1.0f)
					}
					val dialogs = DialogHelper.instance
					if (d_.status == LocalBackupStatus.SUCCESS) {
						when (d_.kind) {
							LocalBackupKind.EXPORT -> {
								val c2 = c as BackupProgressListener?
								c2?.updateProgress(1.0f, true)
								// b remembers the last export id handled, so later calls for the
								// same state skip this block and do not reopen the share dialog.
								if ((b as String?) != d_.id) {
									val id = d_.id
									b = id
									val sharedPreferences = activity.getSharedPreferences("local_backup_operation", Context.MODE_PRIVATE)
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
											// Records the export time and posts an ExportEvent
											// with source "local" carrying that same time.
											PrefStore.putLong(currentTimeMillis, "LAST_MANUAL_EXPORT_TIME")
											BackupEvents.exportCompleted.postValue(ExportEvent(currentTimeMillis, "local"))
											ErrorReporter.getInstance().getEventTracker()
										}
									}
									// Without a file path, no share dialog opens and the method
									// ends after this block.
									val filePath = d_.filePath
									if (filePath != null) {
										ExportShareDialog.showShareDialog(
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
								DialogHelper.showContentDialog(activity, f.k(2131953558), null, DialogCallback(24))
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
						// A cancelled operation ends here silently, after progress was dismissed
						// above.
						if (c2 != LocalBackupStatus.CANCELLED) {
							if (c2 == LocalBackupStatus.INTERRUPTED) {
								DialogHelper.showContentDialog(activity, f.k(2131952731), null, null)
								return
							}
							// Failures are checked in a fixed order: storage failure details, then
							// error code -3 for a file import, -4 for any kind, -5 for a directory
							// import, and finally a generic warning.
							val error = d_.storageFailure
							if (error != null) {
								dialogs.showBackupDetails(activity, error)
								return
							}
							val errorCode = d_.errorCode
							if (errorCode == -3 && d_.kind == LocalBackupKind.IMPORT_FILE) {
								val noticeAction = NoticeAction(25)
								// Flag 0 is the legacy HTML mode. Both the styled text and its
								// plain-string form go to the content binder below.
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
								// One ConfirmCallbacks object serves both views; the second
								// argument, 0 or 1, tells the listener which view was clicked.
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
								DialogHelper.showContentDialog(activity, f.k(2131953545), null, null)
								return
							}
							if (d_.isImport) {
								val c3 = c as BackupProgressListener?
								if (c3 != null) {
									val backupActivity = c3.activity
									backupActivity.progressHelper?.dismissProgress()
									// After a failed import, the activity also runs
									// BackupRefreshTask on the UI thread.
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

	/**
	 * Raises the counter on every call, so even a repeated b1 produces a new Pair and the
	 * StateFlow, which skips equal values, still emits. Example: (3, true) followed by F(true)
	 * becomes (4, true).
	 */
	fun F(b1: Boolean?) {
		val flow = b as MutableStateFlow<Pair<Int, Boolean?>>
		flow.value = Pair(flow.value.first + 1, b1)
	}

	override fun getTagBundle(): TagBundle {
		return b as TagBundle
	}

	/**
	 * The default EXIF data is written first, and the fields below are then added from the
	 * TotalCaptureResult in c.
	 */
	override fun populateExifData(m_: ExifData.Builder) {
		val result: CaptureResult = c as TotalCaptureResult
		super<CameraCaptureResult>.populateExifData(m_)
		try {
			val jpegOrientation = result[CaptureResult.JPEG_ORIENTATION]
			if (jpegOrientation != null) {
				m_.setOrientation(jpegOrientation)
			}
		} catch (e: BufferUnderflowException) {
			w1_2.G("C2CameraCaptureResult", "Failed to get JPEG orientation.")
		}
		val sensorExposureTime = result[CaptureResult.SENSOR_EXPOSURE_TIME]
		if (sensorExposureTime != null) {
			// Converts nanoseconds to seconds: 10,000,000 ns gives 0.01.
			val seconds: Double = sensorExposureTime.toDouble() / TimeUnit.SECONDS.toNanos(1L)
			m_.setAttribute("ExposureTime", seconds.toString())
		}
		val aperture = result[CaptureResult.LENS_APERTURE]
		if (aperture != null) {
			m_.setAttribute("FNumber", aperture.toString())
		}
		val sensitivity = result[CaptureResult.SENSOR_SENSITIVITY]
		if (sensitivity != null) {
			val boost = result[CaptureResult.CONTROL_POST_RAW_SENSITIVITY_BOOST]
			val iso = if (boost != null) sensitivity * (boost / 100.0f).toInt() else sensitivity
			m_.setAttribute("SensitivityType", 3.toString())
			// Capped at 65535, the largest EXIF short value; an ISO of 80000 is written as 65535.
			m_.setAttribute("PhotographicSensitivity", min(65535, iso).toString())
		}
		val focalLength = result[CaptureResult.LENS_FOCAL_LENGTH]
		if (focalLength != null) {
			// Written as a rational with denominator 1000: 4.38 mm becomes "4380/1000".
			m_.setAttribute("FocalLength", (focalLength * 1000.0f).toLong().toString() + "/1000")
		}
		val awbMode = result[CaptureResult.CONTROL_AWB_MODE]
		if (awbMode != null) {
			val mode = ExifData.WhiteBalanceMode.AUTO
			// CONTROL_AWB_MODE_OFF (0) maps to MANUAL and any other mode maps to AUTO; the
			// ordinals 0 and 1 are then written as "0" or "1".
			val ordinal = (if (awbMode == 0) ExifData.WhiteBalanceMode.MANUAL else mode).ordinal
			m_.setAttribute(
				"WhiteBalance",
				if (ordinal != 0) (if (ordinal != 1) null else 1.toString()) else 0.toString()
			)
		}
	}

	/**
	 * A missing key gives UNKNOWN. Unavailable and charging both count as NONE, and full or
	 * partial firing counts as FIRED.
	 */
	override fun getFlashState(): CameraCaptureMetaData.FlashState {
		val flashState = (c as TotalCaptureResult)[CaptureResult.FLASH_STATE]
			?: return CameraCaptureMetaData.FlashState.UNKNOWN

		return when (flashState) {
			CaptureResult.FLASH_STATE_UNAVAILABLE, CaptureResult.FLASH_STATE_CHARGING -> {
				CameraCaptureMetaData.FlashState.NONE
			}

			CaptureResult.FLASH_STATE_READY -> {
				CameraCaptureMetaData.FlashState.READY
			}

			CaptureResult.FLASH_STATE_FIRED, CaptureResult.FLASH_STATE_PARTIAL -> {
				CameraCaptureMetaData.FlashState.FIRED
			}

			else -> {
				w1_2.n("C2CameraCaptureResult", "Undefined flash state: $flashState")
				CameraCaptureMetaData.FlashState.UNKNOWN
			}
		}
	}

	override val params: Map<String, String?>
		get() = mapOf("drive_id" to (b as String), "file_id" to (c as String))

	/**
	 * Returns -1 when the result carries no sensor timestamp.
	 */
	override fun getTimestamp(): Long {
		val time = (c as TotalCaptureResult)[CaptureResult.SENSOR_TIMESTAMP]
			?: return -1L
		return time
	}

	// true when the file is left out of the backup
	override fun isExcluded(file: File): Boolean {
		// Pending and partial temporary diary files are excluded before any other rule applies.
		if (file.name == "DiaryContent.pending") return true
		if (file.name.startsWith(".DiaryContent.") && file.name.endsWith(".part")) return true
		// Any path in b that equals the file, lies under it, or contains it keeps the file.
		// Trailing separators are trimmed first, so "/a/b/" matches "/a/b". Example: an entry of
		// "/a/b/c" keeps "/a/b".
		for (pathFromAvoid in b as ArrayList<String>) {
			val myPath = file.absolutePath.trimEnd(File.separatorChar)
			val avoidPath = pathFromAvoid.trimEnd(File.separatorChar)
			if (myPath == avoidPath
				|| myPath.startsWith(avoidPath + File.separator)
				|| avoidPath.startsWith(myPath + File.separator)
			) return false
		}
		var thisUnder: String? = null
		var parentName: String? = null
		// Takes the path segment right after the first "LockTimeDiaryData". For
		// ".../LockTimeDiaryData/abc/img.jpg" the segment is "abc". A file with no segment after
		// it gets null and is excluded.
		for (pathPart in file.absolutePath.split(File.separator)) {
			if (thisUnder != null) {
				parentName = pathPart
				break
			} else if (pathPart == "LockTimeDiaryData") {
				thisUnder = pathPart
			}
		}
		if (parentName != null) {
			LogUtil.info("BackupTask", "getFileUUIDName uuid:" + parentName + "  file:" + file.absolutePath)
			// Only keys of the map in c count here; a segment that is not a key leaves the file
			// excluded.
			if ((c as LinkedHashMap<*, *>).containsKey(parentName)) {
				LogUtil.info("BackupTask", "\u662f\u6709\u6548\u7684\u65e5\u8bb0\u6587\u4ef6\uff0c\u4e0d\u6392\u9664\u6389")
				return false
			}
		}
		return true
	}

	override fun getRoot(): View {
		return b as ScrollView
	}

	/**
	 * Any network failure is reported to the lambda in b as false.
	 */
	override fun onFailure(call: HttpCall, e1: IOException) {
		(b as ((Boolean) -> Any?)).invoke(false)
	}

	override fun getAwbState(): CameraCaptureMetaData.AwbState {
		val awbState = (c as TotalCaptureResult)[CaptureResult.CONTROL_AWB_STATE]
			?: return CameraCaptureMetaData.AwbState.UNKNOWN
		return when (awbState) {
			CaptureResult.CONTROL_AWB_STATE_INACTIVE -> CameraCaptureMetaData.AwbState.INACTIVE
			// Camera2's SEARCHING state is reported as METERING.
			CaptureResult.CONTROL_AWB_STATE_SEARCHING -> CameraCaptureMetaData.AwbState.METERING
			CaptureResult.CONTROL_AWB_STATE_CONVERGED -> CameraCaptureMetaData.AwbState.CONVERGED
			CaptureResult.CONTROL_AWB_STATE_LOCKED -> CameraCaptureMetaData.AwbState.LOCKED
			else -> {
				w1_2.n("C2CameraCaptureResult", "Undefined awb state: $awbState")
				CameraCaptureMetaData.AwbState.UNKNOWN
			}
		}
	}

	override val path: String
		get() = "adrive/v1.0/openFile/delete"

	override fun getAeState(): CameraCaptureMetaData.AeState {
		val aeState =
			(c as TotalCaptureResult)[CaptureResult.CONTROL_AE_STATE] ?: return CameraCaptureMetaData.AeState.UNKNOWN
		return when (aeState) {
			CaptureResult.CONTROL_AE_STATE_INACTIVE -> CameraCaptureMetaData.AeState.INACTIVE
			CaptureResult.CONTROL_AE_STATE_SEARCHING,
			CaptureResult.CONTROL_AE_STATE_PRECAPTURE -> CameraCaptureMetaData.AeState.SEARCHING

			CaptureResult.CONTROL_AE_STATE_CONVERGED -> CameraCaptureMetaData.AeState.CONVERGED
			CaptureResult.CONTROL_AE_STATE_LOCKED -> CameraCaptureMetaData.AeState.LOCKED
			CaptureResult.CONTROL_AE_STATE_FLASH_REQUIRED -> CameraCaptureMetaData.AeState.FLASH_REQUIRED
			else -> {
				w1_2.n("C2CameraCaptureResult", "Undefined ae state: $aeState")
				CameraCaptureMetaData.AeState.UNKNOWN
			}
		}
	}

	/**
	 * Appends an entry built from s, "=" and o's text. A null o contributes the text "null".
	 */
	fun q(o: Any?, s: String?) {
		(b as ArrayList<String>).add(Helpers.concatThree(s, "=", o.toString()))
	}

	fun r(i: Int, s: String?): String {
		val arr = (c as JSONObject).getJSONArray(s)
		val config = b as LocalizationConfig
		// Chooses a singular or plural form. With ["{n} day", "{n} days"], i = 3 gives "3 days"
		// and i = 1 gives "1 day". A one-element array always uses index 0, and an empty array
		// makes getString throw JSONException.
		val idx = if (i == 1) 0 else min(1, arr.length() - 1)
		val text = arr.getString(idx).replace("{n}", i.toString())
		return config.transform.invoke(s, text) as String
	}

	override fun getCaptureResult(): CaptureResult {
		return c as TotalCaptureResult
	}

	override fun getAfState(): CameraCaptureMetaData.AfState {
		val afState =
			(c as TotalCaptureResult)[CaptureResult.CONTROL_AF_STATE] ?: return CameraCaptureMetaData.AfState.UNKNOWN
		return when (afState) {
			CaptureResult.CONTROL_AF_STATE_INACTIVE -> CameraCaptureMetaData.AfState.INACTIVE
			CaptureResult.CONTROL_AF_STATE_PASSIVE_SCAN,
			CaptureResult.CONTROL_AF_STATE_ACTIVE_SCAN -> CameraCaptureMetaData.AfState.SCANNING

			CaptureResult.CONTROL_AF_STATE_PASSIVE_FOCUSED -> CameraCaptureMetaData.AfState.PASSIVE_FOCUSED
			CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED -> CameraCaptureMetaData.AfState.LOCKED_FOCUSED
			CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED -> CameraCaptureMetaData.AfState.LOCKED_NOT_FOCUSED
			CaptureResult.CONTROL_AF_STATE_PASSIVE_UNFOCUSED -> CameraCaptureMetaData.AfState.PASSIVE_NOT_FOCUSED
			else -> {
				w1_2.n("C2CameraCaptureResult", "Undefined af state: $afState")
				CameraCaptureMetaData.AfState.UNKNOWN
			}
		}
	}

	override fun toString(): String {
		// Only log-mode instances (a == 9) use the custom format; every other instance uses
		// Object's default. Example: entries "x=1" and "y=2" on a Foo print "Foo{x=1, y=2}".
		if (a != 9) return super.toString()

		val s = StringBuilder(100)
		// c must not be null in log mode, or !! throws.
		s.append(c!!::class.java.simpleName)
		s.append('{')
		val flowLogs = b as ArrayList<*>
		val numFlows = flowLogs.size
		for (i in 0 until numFlows) {
			val flowLog = flowLogs[i] as String
			s.append(flowLog)
			if (i < numFlows - 1) {
				s.append(", ")
			}
		}
		s.append('}')
		return s.toString()
	}

	/**
	 * AUTO and MACRO map to ON_MANUAL_AUTO, both continuous modes map to ON_CONTINUOUS_AUTO, and
	 * OFF and EDOF map to OFF.
	 */
	fun w(): CameraCaptureMetaData.AfMode {
		val afMode =
			(c as TotalCaptureResult)[CaptureResult.CONTROL_AF_MODE] ?: return CameraCaptureMetaData.AfMode.UNKNOWN
		return when (afMode) {
			CaptureResult.CONTROL_AF_MODE_AUTO,
			CaptureResult.CONTROL_AF_MODE_MACRO -> CameraCaptureMetaData.AfMode.ON_MANUAL_AUTO

			CaptureResult.CONTROL_AF_MODE_CONTINUOUS_PICTURE,
			CaptureResult.CONTROL_AF_MODE_CONTINUOUS_VIDEO -> CameraCaptureMetaData.AfMode.ON_CONTINUOUS_AUTO

			CaptureResult.CONTROL_AF_MODE_OFF,
			CaptureResult.CONTROL_AF_MODE_EDOF -> CameraCaptureMetaData.AfMode.OFF

			else -> {
				w1_2.n("C2CameraCaptureResult", "Undefined af mode: $afMode")
				CameraCaptureMetaData.AfMode.UNKNOWN
			}
		}
	}

	/**
	 * The handler gets the parsed data value only when the response is successful, has a body, and
	 * parses to a MyResult that reports success with non-null data. Every other path passes false.
	 */
	override fun onResponse(call: HttpCall, y_: HttpResponse) {
		val successful = y_.isSuccessful
		val handler = b as ((Boolean) -> Any?)
		if (successful) {
			val body = y_.body
			if (body != null) {
				// string() reads the whole body and closes it, so the response is released on this
				// path.
				val s = body.string()
				val result = (c as JsonAdapter<*>).fromJson(s) as MyResult<*>?
				if (if (result != null) result.isSuccess() else false) {
					if (result != null) {
						val data = result.data as Boolean?
						if (data != null) {
							handler.invoke(data)
							return
						}
					}
					handler.invoke(false)
					return
				}
				handler.invoke(false)
				return
			}
			handler.invoke(false)
			return
		}
		// An unsuccessful response is closed before the handler is told.
		y_.close()
		handler.invoke(false)
	}

	fun y(): LocalizationConfig {
		return b as LocalizationConfig
	}

	companion object {
		@JvmStatic
		fun E(activity: BackupActivity, intent: Intent) {
			// Keeps only the read and write grant bits of the result intent's flags.
			val i = intent.flags and 3
			// keep access to the picked location across restarts
			if ((intent.flags and 0x40) != 0) {
				try {
					val contentResolver = activity.contentResolver
					// A missing data Uri throws IllegalArgumentException here, and that exception
					// is not caught below; only a SecurityException from the provider is logged.
					val data = requireNotNull(intent.data)
					contentResolver.takePersistableUriPermission(data, i)
				} catch (e1: SecurityException) {
					Log.e(
						"BackupPresenter",
						Thread.currentThread().name + ":Provider did not retain URI permission localizedMessage:" +
							e1.localizedMessage
					)
				}
			}
		}
	}
}
