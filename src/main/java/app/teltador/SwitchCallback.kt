package app.teltador

import app.cloud.WebDavConfigHolder
import app.common2.PrefsStore
import app.util6.ErrorReporter
import app.webdav.WebDAVAccountInfo
import storage.StorageInitializer

/**
 * A one-argument callback that dispatches on [tag]; each branch is the lambda of the call site
 * that builds it:
 *  8 - CommonUtils.onError (LockTimeApplication): a font that failed to load is recorded.
 *  9 - BackupRestorer.copyDirectory for nested directories: their progress is not reported.
 * 10 - ImportSession of the third-party import: its finished session folder is deleted.
 * 27 - the WebDAV dialog's save (CloudSyncCoroutine): the account is cached, published and stored
 *      under the keys WebDavConfigHolder reads; a later tap on the WebDAV card then signs in and syncs.
 */
class SwitchCallback(private val tag: Int) : (Any?) -> Unit {

    override fun invoke(p1: Any?) {
        when (tag) {
            8 -> ErrorReporter.recordException(p1 as Throwable)
            9 -> Unit
            10 -> (p1 as java.io.File).deleteRecursively()
            27 -> (p1 as WebDAVAccountInfo?)?.let { config ->
                WebDavConfigHolder.cachedConfig = config
                WebDavConfigHolder.configLiveData.postValue(config)
                StorageInitializer.ensureInitialized()
                PrefsStore.putString("webdavServerUrl", config.serverUrl)
                PrefsStore.putString("webdavAccount", config.account)
                PrefsStore.putString("webdavPassword", config.password)
            }
            else -> throw IllegalStateException("SwitchCallback: no branch for tag $tag")
        }
    }
}
