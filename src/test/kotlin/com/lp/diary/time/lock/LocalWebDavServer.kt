package com.lp.diary.time.lock

import java.io.File
import java.net.ServerSocket
import java.net.Socket
import java.nio.file.Files
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertTrue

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

    fun stop() {
        server?.destroy()
        server?.waitFor(10, TimeUnit.SECONDS)
        dir.deleteRecursively()
    }
}
