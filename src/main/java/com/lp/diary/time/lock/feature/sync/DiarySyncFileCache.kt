/*
 * Serves either as a disk cache for cloud file bytes or as a wrapper that closes the sync error
 * screen. The constructor chosen decides which: target holds a File directory or the activity. The
 * cache methods cast target to File and onStart casts it to SyncErrorHelpActivity, so the wrong
 * constructor causes a ClassCastException. That exception is swallowed inside readCache but thrown
 * from writeCache. Cache entries are named by buildKey. Reads verify the MD5 embedded in the item
 * name, and writes go through a temp file and an atomic move.
 */
package com.lp.diary.time.lock.feature.sync

import app.cloud.CloudFileItem
import app.callback2.PageLifecycleListener
import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

class DiarySyncFileCache : PageLifecycleListener {
    val target: Any

    constructor(parent: File?, scope: String) {
        // The directory is named by the SHA-256 of scope and is created here. A failed mkdirs is
        // ignored.
        this.target = File(parent, CloudSyncScheduler.sha256(scope)).apply { mkdirs() }
    }

    constructor(target: SyncErrorHelpActivity) {
        this.target = target
    }

    override fun onStart() {
        (target as SyncErrorHelpActivity).finish()
    }

    override fun onStop() { }

    fun readCache(index: CloudFileItem): ByteArray? {
        // Any exception during lookup, reading or hashing yields null, which callers treat as a
        // cache miss.
        return runCatching {
            val file =
                File(
                    target as File,
                    buildKey(index),
                ).takeIf { it.isFile }
                    ?: return@runCatching null
            val bytes = file.readBytes()
            // 文件名中携带的 MD5 用于校验缓存内容
            val expectedMd5 =
                Regex(".*-([a-fA-F0-9]{32})(?:\\.json\\.gz)?")
                    .matchEntire(index.name)
                    ?.groupValues
                    ?.get(1)
                    ?: run {
                        file.delete()
                        return@runCatching null
                    }
            val actualMd5 =
                MessageDigest
                    .getInstance("MD5")
                    .digest(bytes)
                    .joinToString("") { "%02x".format(it) }
            // The digest is formatted as lowercase hex, so the comparison ignores case to accept
            // an uppercase MD5 in the name.
            if (!actualMd5.equals(
                    expectedMd5,
                    ignoreCase = true,
                )
            ) {
                file.delete()
                return@runCatching null
            }
            bytes
        }.getOrNull()
    }

    fun writeCache(
        index: CloudFileItem,
        bytes: ByteArray,
    ) {
        val dir = target as File
        runCatching {
            dir.mkdirs()
            // The temp file is created in the same directory, so the move to the final name stays
            // within one directory.
            val temp = File.createTempFile("index-", ".part", dir)
            try {
                temp.writeBytes(bytes)
                Files.move(
                    temp.toPath(),
                    File(dir, buildKey(index)).toPath(),
                    StandardCopyOption.ATOMIC_MOVE,
                    StandardCopyOption.REPLACE_EXISTING,
                )
            } finally {
                // After a successful move the temp path no longer exists and this delete does
                // nothing. After a failed write it removes the partial file. Errors are swallowed
                // by runCatching.
                temp.delete()
            }
        }
    }

    companion object {
        /**
         * The fields are joined with a NUL separator so adjacent values cannot run together, and
         * nulls become empty strings. A changed modifiedTime or size produces a new key, so
         * outdated entries simply stop being read.
         */
        fun buildKey(index: CloudFileItem): String {
            val modified = index.modifiedTime?.toString()
            val size = index.sizeBytes?.toString()
            return CloudSyncScheduler
                .sha256(
                    listOf(
                        index.driveId,
                        index.id,
                        index.name,
                        modified,
                        size,
                    ).joinToString(separator = "\u0000") { it.orEmpty() },
                )
        }
    }
}
