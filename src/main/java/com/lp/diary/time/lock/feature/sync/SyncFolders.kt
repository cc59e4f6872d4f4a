package com.lp.diary.time.lock.feature.sync

import app.media.util.FileMoveUtils
import app.sticker.CursorColumns
import java.io.File
import java.io.IOException

/*
 * The folders a cloud download swaps while it installs one diary. They are the sibling copies
 * LocalFileHelper.resolveDiaryDirectory knows how to recover from after an interrupted swap:
 * the freshly unzipped copy is parked as the newer copy (S_N1_), the diary's current folder as
 * the older copy (S_O1_), and the folder the files are first moved into is the intermediate one
 * (S_M1_), which recovery only ever removes.
 */

/** Where every diary folder lives: filesDir/LockTimeDiaryData. */
internal fun getDiaryRootPath(): String = CursorColumns.rootPath()

/** The folder the extracted files are moved into before the swap. */
internal fun getUnzippingDiaryPath(uuid: String): String = CursorColumns.syncBackupPath(uuid)

/** The extracted copy, parked while the database is updated. */
internal fun getUnzippingAliasPath(uuid: String): String = CursorColumns.backupPath(uuid)

/** The diary's current folder, parked while the database is updated. */
internal fun getDiaryAliasPath(uuid: String): String = CursorColumns.legacyBackupPath(uuid)

/** Deletes a file or a whole folder; a missing one counts as deleted. */
internal fun deleteFile(file: File): Boolean = FileMoveUtils.deleteFile(file)

/** Deletes a folder with everything in it. */
internal fun deleteFolder(folder: File): Boolean = FileMoveUtils.deleteFile(folder)

/** Moves every entry of the folder [fromPath] into the folder [toPath], replacing same-named ones. */
internal fun moveFiles(fromPath: String, toPath: String) {
    val target = File(toPath)
    if (!target.isDirectory && !target.mkdirs()) throw IOException("Cannot create folder $toPath")
    val children = File(fromPath).listFiles() ?: return
    for (child in children) {
        val dest = File(target, child.name)
        if (dest.exists()) deleteFile(dest)
        if (!child.renameTo(dest)) {
            child.copyRecursively(dest, overwrite = true)
            deleteFile(child)
        }
    }
}

/** Renames [from] to [to]; whatever stood at [to] is removed first. Throws when the rename fails. */
internal fun renameFolder(from: File, to: File) {
    if (to.exists()) deleteFile(to)
    to.parentFile?.mkdirs()
    if (!from.renameTo(to)) throw IOException("Cannot rename ${from.absolutePath} to ${to.absolutePath}")
}

/** Makes [folder] the live folder of the diary [uuid]. */
internal fun renameToDiaryFolder(folder: File, uuid: String) {
    renameFolder(folder, File(getDiaryRootPath() + File.separator + uuid))
}
