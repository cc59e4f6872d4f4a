/*
 * Bundles many small callbacks into one function object whose integer kind picks the branch
 * applied to the single argument. Each branch casts the argument to the type it expects, so a
 * wrong type throws ClassCastException. Some branches only convert a value: a throwable's cause, a
 * byte's hex text, a file's length or a match's text. Others report errors, start exports, restart
 * the process, post background work, save WebDAV settings or open an activity. Several kinds share
 * the same body.
 */
package app.teltador

import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import app.backup.BackupSource
import app.backup.thirdparty.MappingItem
import app.backup.thirdparty.TagDraftCreate
import app.cloud.CloudFileItem
import app.cloud.WebDavConfigHolder
import app.common.util.AppContextProvider
import app.export.ExportLauncher
import storage.StorageInitializer
import layout.PreferenceFactory
import app.common2.PrefsStore
import app.util6.ErrorReporter
import app.webdav.WebDAVAccountInfo
import com.google.android.gms.internal.measurement.W1_2
import com.lp.diary.time.lock.data.premium.PremiumValidator
import com.lp.diary.time.lock.feature.list.PerActivity
import com.lp.diary.time.lock.feature.presenter.ExportType
import com.lp.diary.time.lock.feature.presenter.LocalCloudNotebookImporter
import per.goweii.layer.dialog.DialogLayer
import java.io.File
import java.io.IOException
import java.nio.file.Files

/**
 * The kind is fixed at construction and read on every invoke. Side-effect branches return Unit,
 * the others return a value, hence Any?.
 */
class CalendarClickListener(@JvmField val kind: Int) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? =
        when (kind) {
            0 -> (input as Throwable).cause
            1 -> MediaDiagnosticReport.sanitizeToken((input as String))
            2 -> {
                // The text a regex match covered.
                val match = input as MatchResult
                match.value
            }
            3 -> MediaDiagnosticReport.sanitizeToken((input as String))
            4 -> MediaDiagnosticReport.sanitizeToken((input as String))
            5 -> (input as Throwable).cause
            // Gives two lowercase hex digits: 10 becomes "0a" and -1 becomes "ff", because a
            // negative Byte is formatted as unsigned.
            6 -> "%02x".format((input as Byte))
            7 -> "%02x".format((input as Byte))
            8 -> {
                ErrorReporter.getInstance().uploadError((input as Exception))
                Unit
            }
            9 -> {
                // The cast is the only work: a non-Float argument throws, and anything else
                // returns Unit.
                input as Float
                Unit
            }
            10, 11, 12 -> {
                input as CloudFileItem
                // After the type check this always throws IllegalStateException, so deleting the
                // source is refused.
                error("Local import cannot delete source files")
            }
            13 -> (input as BackupSource).displayName()
            14 -> (input as BackupSource).location()
            15 -> {
                val file = input as CloudFileItem
                // The file's cloudBean must be a local importer Source. A null stream becomes an
                // IOException that names the source, and use closes the stream even if reading
                // fails.
                val source = file.cloudBean as LocalCloudNotebookImporter.Source
                val stream = source.open()
                    ?: throw IOException("Cannot open notebook index: " + source.name)
                stream.use { it.readBytes() }
            }

            16 -> {
                input as CloudFileItem
                error("Local directory import cannot delete source files")
            }
            17 -> "%02x".format((input as Byte))
            18 -> "%02x".format((input as Byte))
            // True for ordinary paths and false for symbolic links.
            19 -> !Files.isSymbolicLink((input as File).toPath())
            20 -> (input as File).length()
            21 -> {
                input as ConstraintLayout
                // The layout is only type-checked; the export starts with an empty second
                // argument.
                ExportLauncher.start(ExportType.TEXT, "")
                Unit
            }
            22 -> {
                input as ConstraintLayout
                ExportLauncher.start(ExportType.PDF, "")
                Unit
            }
            23 -> (input as Throwable).cause
            24 -> {
                input as DialogLayer
                // Relaunches the app from its launcher activity and ends the current process.
                val context = AppContextProvider.context
                // Throws NullPointerException if the package has no launch intent. The restart
                // task clears the existing task before exit(0) ends the process.
                val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
                context.startActivity(Intent.makeRestartActivityTask(intent.component))
                Runtime.getRuntime().exit(0)
                Unit
            }

            25 -> {
                val entry = input as Map.Entry<*, *>
                // A null value or any MappingItem that is not a TagDraftCreate maps to null.
                val value = entry.value as MappingItem?
                (value as? TagDraftCreate)?.draft
            }

            26 -> {
                val root = input as File
                val task = com.airbnb.lottie.k_2(12, root)
                // The background handler is created on first use.
                if (com.google.android.gms.internal.measurement.x1_2.c == null && com.google.android.gms.internal.measurement.x1_2.c == null) {
                    val thread = HandlerThread("taskThread")
                    thread.start()
                    com.google.android.gms.internal.measurement.x1_2.c = Handler(thread.looper)
                }
                // The task is posted, not run inline, so this returns before the work for the
                // given root is done.
                com.google.android.gms.internal.measurement.x1_2.c?.post(task)
                Unit
            }
            27 -> {
                val config = input as WebDAVAccountInfo?
                if (config != null) {
                    WebDavConfigHolder.cachedConfig = config
                    // postValue may be called from any thread; observers get the value later on
                    // the main thread.
                    WebDavConfigHolder.configLiveData.postValue(config)
                    // Initialization is requested before each of the three writes.
                    StorageInitializer.ensureInitialized()
                    PrefsStore.putString(
                        "webdavServerUrl",
                        config.serverUrl,
                    )
                    StorageInitializer.ensureInitialized()
                    PrefsStore.putString(
                        "webdavAccount",
                        config.account,
                    )
                    StorageInitializer.ensureInitialized()
                    PrefsStore.putString(
                        "webdavPassword",
                        config.password,
                    )
                }
                Unit
            }

            28 -> {
                input as FrameLayout
                // With an empty pair array the activity is started from the current top activity
                // with an empty extras bundle.
                val pairs = emptyArray<Pair<String, Any?>>()
                val activity = com.dylanc.longan.topActivity
                PreferenceFactory.startActivityWithExtras(
                    activity,
                    PerActivity::class.java,
                    W1_2.x(*pairs),
                    "Intent(this, T::class.java).putExtras(bundle)",
                )
                Unit
            }
            else -> {
                input as FrameLayout
                val pairs = emptyArray<Pair<String, Any?>>()
                val activity = com.dylanc.longan.topActivity
                PreferenceFactory.startActivityWithExtras(
                    activity,
                    PerActivity::class.java,
                    W1_2.x(*pairs),
                    "Intent(this, T::class.java).putExtras(bundle)",
                )
                Unit
            }
        }
}
