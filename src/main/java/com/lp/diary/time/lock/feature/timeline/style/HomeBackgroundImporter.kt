/*
 * Imports the first selected media item as the custom home background. The staged sandbox copy is
 * re-encoded into a temp directory inside the destination folder and checked to read as an image.
 * The result then replaces the target file, and other files with the background base name are
 * removed. The temp directory is deleted on every exit path, and the failures checked here are
 * reported as IOException.
 */
package com.lp.diary.time.lock.feature.timeline.style

import app.background.CustomHomeBg
import com.lp.common.core.bean.FileType
import com.luck.picture.lib.entity.LocalMedia
import app.display.ImageFileUtils
import app.teltador.ChannelMediaSelection
import app.diary.sync.LocalFileHelper
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.StandardCopyOption

class HomeBackgroundImporter(private val mediaResult: ChannelMediaSelection) {
    @Throws(IOException::class)
    fun importHomeBackground() {
        // An empty selection or a missing sandbox path ends in IOException before any directory is
        // touched.
        val media = mediaResult.media.firstOrNull() as LocalMedia?
        val sandboxPath = media?.sandboxPath
        val src = if (sandboxPath != null) File(sandboxPath) else null
        if (src == null) {
            throw IOException("Missing staged background")
        }
        val destDir = LocalFileHelper.getOrCreateDirectory("", FileType.HOME_BG)
        // Creating the temp directory inside destDir keeps it on the same file system, which the
        // atomic move below requires.
        val tempDir = Files.createTempDirectory(destDir.toPath(), ".home-bg-").toFile()
        try {
            val encoded = ImageFileUtils.compressImage(
                src,
                tempDir,
                2160,
                3840,
                CustomHomeBg.customBgFileName,
                false,
                true
            )
            if (encoded == null) {
                throw IOException("Could not encode home background")
            }
            if (!CustomHomeBg.isValidImage(encoded)) {
                throw IOException("Could not read encoded home background")
            }
            val target = File(destDir, "CustomHomePageBg.img")
            Files.move(
                encoded.toPath(),
                target.toPath(),
                StandardCopyOption.ATOMIC_MOVE,
                StandardCopyOption.REPLACE_EXISTING
            )
            // Every other file whose name without extension equals customBgFileName is deleted,
            // and a failed delete is ignored.
            val files = destDir.listFiles()
            if (files != null) {
                val toDelete = ArrayList<File>()
                for (f in files) {
                    if (f != target && f.nameWithoutExtension == CustomHomeBg.customBgFileName) {
                        toDelete.add(f)
                    }
                }
                for (f in toDelete) {
                    f.delete()
                }
            }
        } finally {
            tempDir.deleteRecursively()
        }
    }
}
