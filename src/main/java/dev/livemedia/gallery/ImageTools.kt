package dev.livemedia.gallery

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/** Digest and bounded decoding for LiveMediaGallery's import and export checks. */
internal object ImageTools {

    /** SHA-256 of [bytes] as 64 lowercase hex digits (the form app.bundle's sha256Hex writes). */
    fun sha256(bytes: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

    /**
     * Decodes [file] with its longest edge at most [maxEdge] pixels: a power-of-two sample size
     * first, then an exact downscale when the sampled image is still larger. Throws when the file
     * is not a decodable image.
     */
    fun decodeBounded(file: File, maxEdge: Int): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IOException("Image decode failed")
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxEdge) sample *= 2
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        val decoded = BitmapFactory.decodeFile(file.path, options) ?: throw IOException("Image decode failed")
        val longest = maxOf(decoded.width, decoded.height)
        if (longest <= maxEdge) return decoded
        val scale = maxEdge.toDouble() / longest
        val scaled = Bitmap.createScaledBitmap(
            decoded,
            maxOf(1, (decoded.width * scale).toInt()),
            maxOf(1, (decoded.height * scale).toInt()),
            true
        )
        if (scaled !== decoded) decoded.recycle()
        return scaled
    }
}
