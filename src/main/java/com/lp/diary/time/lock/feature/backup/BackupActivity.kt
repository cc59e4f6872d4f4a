package com.lp.diary.time.lock.feature.backup

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import app.cloud.WebDavConfigHolder
import app.launch.BaseActivity
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.toast.ToastHelper
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.backup.foreground.LocalBackupKind
import kotlinx.coroutines.launch
import pay.PaySuccessFlagHolder

/**
 * The data-management screen: local backup and restore (.mbk files), export, import from a file,
 * a folder or another diary app, and the cloud drives (WebDAV, Google Drive, AliPan, Baidu Pan)
 * with their auto-backup switches. HomeActivity passes on a VIEW intent for a backup file, which
 * is offered for restore at once.
 */
class BackupActivity : BaseActivity() {

    lateinit var binder: BackupScreenBinding

    /** Runs local backups, exports and imports after the background-run guide. */
    @JvmField
    val backupController = LocalBackupController(this)

    @JvmField
    var progressHelper: BackupProgressHelper? = BackupProgressHelper(this, Handler(Looper.getMainLooper()))

    @JvmField
    internal var exportProgress: ExportProgressController? = null

    /** WebDAV login, logout and auto-backup. */
    val webDavLoginHandler: Lazy<WebDavSyncSession> = lazy { BackupActionSupplier(this, 0).invoke() as WebDavSyncSession }

    /** AliPan sync. */
    @JvmField
    val alipanSyncController: Lazy<AlipanSyncController> = lazy { BackupActionSupplier(this, 1).invoke() as AlipanSyncController }

    /** Baidu Pan backup. */
    @JvmField
    val cloudBackupController: Lazy<BaiduDriveSyncController> = lazy { BackupActionSupplier(this, 2).invoke() as BaiduDriveSyncController }

    /** Google Drive backup. */
    private val driveBackupController: Lazy<GoogleDriveSyncLauncher> = lazy { BackupActionSupplier(this, 11).invoke() as GoogleDriveSyncLauncher }

    /** Reports local backup state to this screen (see l_2.D). */
    private val backupPresenter = androidx.work.impl.model.l_2(null, 0, null)

    /** When the switches were last set from the stored settings; within a second no toast is shown. */
    var lastSwitchTime = 0L

    @JvmField
    var paused = false

    /** True between onResume and onPause. */
    var isShowing = false

    fun getDriveBackupController(): GoogleDriveSyncLauncher = driveBackupController.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binder = BackupScreenBinding.inflate(layoutInflater)
        setContentView(binder.root)

        binder.googleDriveCard.setOnClickListener { BackupActivityLambda(this, 0).invoke(binder.googleDriveCard) }
        binder.signedInOptions.setOnClickListener { BackupActivityLambda(this, 1).invoke(binder.signedInOptions) }
        binder.localBackupCard.setOnClickListener { BackupActivityLambda(this, 3).invoke(binder.localBackupCard) }
        binder.aliPanCard.setOnClickListener { BackupActivityLambda(this, 4).invoke(binder.aliPanCard) }
        binder.webdavLogoutCard.setOnClickListener { BackupActivityLambda(this, 6).invoke(binder.webdavLogoutCard) }
        binder.webdavCard.setOnClickListener { BackupActivityLambda(this, 7).invoke(binder.webdavCard) }
        binder.baiduPanCard.setOnClickListener { BackupActivityLambda(this, 11).invoke(binder.baiduPanCard) }
        binder.interceptAutoWebDAV.setOnClickListener { BackupActivityLambda(this, 14).invoke(it) }
        binder.interceptAutoGoogleDrive.setOnClickListener { BackupActivityLambda(this, 15).invoke(it) }
        binder.interceptAutoALiPan.setOnClickListener { BackupActivityLambda(this, 16).invoke(it) }
        binder.interceptAutoBaiduPan.setOnClickListener { BackupActivityLambda(this, 17).invoke(it) }
        binder.exportRow.setOnClickListener { BackupActivityLambda(this, 21).invoke(binder.exportRow) }
        binder.thirdPartyImportRow.setOnClickListener { BackupActivityLambda(this, 23).invoke(binder.thirdPartyImportRow) }
        binder.localRestoreCard.setOnClickListener { BackupActivityLambda(this, 22).invoke(binder.localRestoreRow) }

        binder.webdavAutoBackupSwitch.setOnCheckedChangeListener(BackupSettingsListener(this))
        binder.googleDriveAutoBackupSwitch.setOnCheckedChangeListener(GoogleDriveAutoBackupSwitchListener(this))
        binder.aliPanAutoBackupSwitch.setOnCheckedChangeListener(BackupFinishListener(this))
        binder.baiduPanAutoBackupSwitch.setOnCheckedChangeListener(BaiduPanAutoBackupSwitchListener(this))

        // the switches' first state, set here, shows no "auto backup on" toast
        lastSwitchTime = System.currentTimeMillis()
        BackupSettings.backupProgressState.observe(this) { BackupActivityLambda(this, 18).invoke(it as? Long) }
        BackupSettings.googleDriveBackupState.observe(this) { if (it is Long) BackupActivityLambda(this, 5).invoke(it) }
        BackupSettings.alipanBackupState.observe(this) { if (it is Long) BackupActivityLambda(this, 9).invoke(it) }
        WebDavConfigHolder.configLiveData.observe(this) { BackupActivityLambda(this, 8).invoke(it) }
        PaySuccessFlagHolder.userInfoData.observe(this) { BackupActivityLambda(this, 13).invoke(it) }
        app.backup2.LocalBackupManager.stateLiveData.observe(this) {
            if (!backupController.onStateChanged(it)) backupPresenter.D(this)
        }

        showLocalBackupTimes()
        refreshCloudState()
        applyTheme(ThemeManager.getCurrentTheme())
        openBackupFileFromIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        openBackupFileFromIntent(intent)
    }

    /** A backup file opened from another app (action VIEW) is offered for restore. */
    private fun openBackupFileFromIntent(intent: Intent?) {
        if (intent?.action != Intent.ACTION_VIEW || intent.data == null) return
        lifecycleScope.launch { BackupFileImportHandler(this@BackupActivity, intent).run() }
    }

    override fun applyTheme(theme: ThemeColors) {
        if (::binder.isInitialized) BackupActivityLambda(this, 10).invoke(theme)
    }

    override fun onResume() {
        super.onResume()
        paused = false
        isShowing = true
        backupPresenter.D(this)
    }

    override fun onPause() {
        paused = true
        isShowing = false
        super.onPause()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        val uri = data.data ?: return
        when (requestCode) {
            // a single backup file
            101 -> app.teltador.DispatchingAction(this, 8, data).invoke()
            // a folder of backups
            102 -> {
                androidx.work.impl.model.l_2.E(this, data)
                backupController.startImport(LocalBackupKind.IMPORT_DIRECTORY, uri, LocalBackupImportAction(this, uri, 1))
            }
            // the folder a local backup is saved to
            103 -> {
                try {
                    contentResolver.takePersistableUriPermission(
                        uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    )
                } catch (e: SecurityException) {
                    // the grant of this result still lasts while the app runs
                }
                backupController.saveBackupTo(uri)
            }
        }
    }

    private fun showLocalBackupTimes() {
        // the app's default preferences, which PrefsStore opens as "<package>_preferences"
        val prefs = getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
        BackupActivityLambda(this, 2).invoke(prefs.getLong("LAST_GLOBAL_ALL_BACKUP_TIME", -1L))
        val exported = prefs.getLong("LAST_MANUAL_EXPORT_TIME", -1L)
        if (exported >= 0) BackupActivityLambda(this, 12).invoke(exported)
    }

    /** True when a network is connected, so a cloud drive can be reached. */
    fun isCloudReady(): Boolean {
        val manager = getSystemService(ConnectivityManager::class.java) ?: return false
        return manager.activeNetwork != null
    }

    /** Like [isCloudReady], and tells the user when no network is connected. */
    fun checkCloudAvailable(): Boolean {
        if (isCloudReady()) return true
        ToastHelper.showInfo(getString(R.string.msg_network_error), false)
        return false
    }

    /** A cloud backup may start when the screen is live and no local backup is running. */
    fun canStartBackup(): Boolean {
        if (isFinishing || isDestroyed) return false
        val state = app.backup2.LocalBackupManager.stateLiveData.value as app.backup2.LocalBackupState?
        return state?.isRunning != true && isCloudReady()
    }

    fun refreshCloudState() {
        updateWebDavLoginState(WebDavConfigHolder.cachedConfig != null)
        updateGoogleDriveStatus()
        lastSwitchTime = System.currentTimeMillis()
        BackupActivityLambda(this, 18).invoke(null)
    }

    /** Shows the WebDAV logout row and auto-backup switch only while an account is set. */
    fun updateWebDavLoginState(loggedIn: Boolean) {
        binder.webdavLogoutCard.visibility = if (loggedIn) android.view.View.VISIBLE else android.view.View.GONE
        binder.webdavAutoBackupSwitch.isEnabled = loggedIn
    }

    fun updateGoogleDriveStatus() {
        lifecycleScope.launch { backupAccountContinuation() }
    }

    fun onCloudDisconnected() {
        refreshCloudState()
    }

    fun onDownloadComplete() {
        progressHelper?.dismissProgress()
        refreshCloudState()
    }

    /** Progress of a local SAVE backup; 1.0 closes the progress dialog. */
    fun showSaveProgress(progress: Float) {
        BackupProgressReporter(this).updateProgress(progress, true)
    }

    companion object {
        const val defaultFlag = 0
    }
}
