package com.lp.diary.time.lock.feature.review

import android.net.Uri
import java.io.File
import java.io.IOException
import java.util.UUID

/**
 * Copies the image the user picked for a comment into the app's cache (cache/review_pick), so the
 * composer holds its own file until the comment is saved. Runs on an IO thread; throws when the
 * picked content cannot be read or is empty, and then leaves no partial file behind.
 */
class CopyPickedImageLambda(
    private val fragment: DiaryCommentComposerDialogFragment,
    private val uri: Uri,
) {
    operator fun invoke(): File {
        val context = fragment.requireContext()
        val dir = File(context.cacheDir, "review_pick")
        if (!dir.isDirectory && !dir.mkdirs()) throw IOException("Cannot create ${dir.absolutePath}")
        val target = File(dir, "pick_" + UUID.randomUUID().toString().replace("-", ""))
        try {
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IOException("Cannot open picked image $uri")
            input.use { source -> target.outputStream().use { source.copyTo(it) } }
            if (target.length() <= 0L) throw IOException("Picked image is empty: $uri")
        } catch (e: Throwable) {
            target.delete()
            throw e
        }
        return target
    }
}
