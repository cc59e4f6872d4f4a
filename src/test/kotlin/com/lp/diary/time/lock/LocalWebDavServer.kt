package com.lp.diary.time.lock

import app.cloud.CloudDriveService
import app.common2.PrefsStore
import com.lp.common.cloud.data.webdav.DriveType
import com.lp.diary.time.lock.data.cloud.CloudDriveManager
import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue
import storage.StorageInitializer

/** lighttpd with mod_webdav on 127.0.0.1 and a free port, user diary / secret, files under [docroot]. */
class LocalWebDavServer {
    private val dir = Files.createTempDirectory("webdav").toFile()
    val docroot = File(dir, "root").apply { mkdirs() }
    val port = ServerSocket(0).use { it.localPort }
    private var server: Process? = null

    fun start() {
        File(dir, "users").writeText("diary:secret\n")
        File(dir, "lighttpd.conf").writeText("""
            server.modules = ( "mod_auth", "mod_authn_file", "mod_webdav" )
            server.bind = "127.0.0.1"
            server.port = $port
            server.document-root = "${docroot.path}"
            server.errorlog = "${dir.path}/error.log"
            webdav.activate = "enable"
            webdav.is-readonly = "disable"
            webdav.sqlite-db-name = "${dir.path}/webdav.db"
            auth.backend = "plain"
            auth.backend.plain.userfile = "${dir.path}/users"
            auth.require = ( "/" => ( "method" => "basic", "realm" => "diary", "require" => "valid-user" ) )
        """.trimIndent())
        // in the foreground (-D), so that the test owns the process and ends it
        val lighttpd = File("/usr/sbin/lighttpd").takeIf { it.canExecute() }?.path ?: "lighttpd"
        server = ProcessBuilder(lighttpd, "-D", "-f", File(dir, "lighttpd.conf").path).inheritIO().start()
        val deadline = System.currentTimeMillis() + 20_000
        while (runCatching { Socket("127.0.0.1", port).close() }.isFailure) {
            assertTrue("lighttpd did not start", server!!.isAlive && System.currentTimeMillis() < deadline)
            Thread.sleep(50)
        }
    }

    /**
     * The app set to this server: the settings of this application (PrefsStore keeps the store it first
     * opened), no cloud state of an earlier test, the account as the settings store it (read back by
     * WebDavConfigHolder), then the WebDAV drive chosen; returns that drive.
     */
    fun chosenAsDrive(): CloudDriveService? {
        ProcessState.freshPrefs()
        ProcessState.freshCloud()
        StorageInitializer.ensureInitialized()
        PrefsStore.putStringCommit("webdavServerUrl", "http://127.0.0.1:$port/")
        PrefsStore.putStringCommit("webdavAccount", "diary")
        PrefsStore.putStringCommit("webdavPassword", "secret")
        return CloudDriveManager.change2NewDrive(DriveType.WEBDAV)
    }

    fun stop() {
        server?.destroy()
        server?.waitFor(10, TimeUnit.SECONDS)
        dir.deleteRecursively()
    }
}
