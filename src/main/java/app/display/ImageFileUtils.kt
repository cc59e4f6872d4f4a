package app.display

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.lp.common.core.bean.WHSize
import java.io.File
import java.io.FileOutputStream

/**
 * Image and file helpers: sizes, decoding, compressing and saving bitmaps, names and sizes of
 * content Uris, version info of the app.
 */
class ImageFileUtils private constructor() {

    fun getVersionName(context: Context): String {
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    companion object {
        @JvmStatic
        val instance: ImageFileUtils by lazy { ImageFileUtils() }

        @JvmStatic
        fun getVersionCode(context: Context): Int {
            return try {
                val info = context.packageManager.getPackageInfo(context.packageName, 0)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode.toInt() else @Suppress("DEPRECATION") info.versionCode
            } catch (e: Exception) {
                0
            }
        }

        /** Width and height of the image file as stored, read without decoding pixels. */
        @JvmStatic
        fun getImageSize(path: String): WHSize {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, options)
            return WHSize(options.outWidth, options.outHeight)
        }

        /** The size as displayed: width and height swap when the EXIF orientation turns by 90 or 270. */
        @JvmStatic
        fun getExifSize(width: Int, height: Int, path: String): WHSize {
            val rotation = exifRotation(path)
            return if (rotation == 90 || rotation == 270) WHSize(height, width, rotation) else WHSize(width, height, rotation)
        }

        private fun exifRotation(path: String): Int {
            return try {
                when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                    ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_TRANSPOSE -> 90
                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                    ExifInterface.ORIENTATION_ROTATE_270, ExifInterface.ORIENTATION_TRANSVERSE -> 270
                    else -> 0
                }
            } catch (e: Exception) {
                0
            }
        }

        /** Scales size down, keeping its ratio, until it fits in maxWidth x maxHeight. */
        @JvmStatic
        fun calculateTargetSize(size: WHSize, maxWidth: Int, maxHeight: Int): WHSize {
            if (size.width <= 0 || size.height <= 0) return WHSize(maxWidth, maxHeight)
            val scale = minOf(1f, maxWidth.toFloat() / size.width, maxHeight.toFloat() / size.height)
            return WHSize(maxOf(1, (size.width * scale).toInt()), maxOf(1, (size.height * scale).toInt()))
        }

        /** Decodes file with the largest power-of-two sample size that keeps it at least reqWidth x reqHeight. */
        @JvmStatic
        fun decodeSampledBitmap(file: File, reqWidth: Int, reqHeight: Int, config: Bitmap.Config?): Bitmap {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, options)
            var sample = 1
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2
            }
            options.inJustDecodeBounds = false
            options.inSampleSize = sample
            if (config != null) options.inPreferredConfig = config
            return BitmapFactory.decodeFile(file.absolutePath, options)
                ?: throw IllegalArgumentException("Cannot decode " + file.absolutePath)
        }

        /**
         * Re-encodes file into targetDir, scaled to fit maxWidth x maxHeight and turned upright.
         * The result is named fileName, or after the source with a timestamp. A GIF is copied as it
         * is when keepGif is set. createThumb also writes "<name>_thumb", thumbSize pixels wide.
         * Returns null when the source can't be decoded.
         */
        @JvmStatic
        fun compressImage(
            file: File,
            targetDir: File,
            maxWidth: Int,
            maxHeight: Int,
            fileName: String? = null,
            keepGif: Boolean = false,
            createThumb: Boolean = false,
            thumbSize: Int = 128,
        ): File? {
            if (!targetDir.exists()) targetDir.mkdirs()
            val name = fileName ?: (file.nameWithoutExtension + "_" + System.currentTimeMillis())
            val target = File(targetDir, name)
            val bounds = BitmapFactory.Options()
            bounds.inJustDecodeBounds = true
            BitmapFactory.decodeFile(file.absolutePath, bounds)
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
            if (keepGif && bounds.outMimeType == "image/gif") {
                file.copyTo(target, true)
                return target
            }
            val rotation = exifRotation(file.absolutePath)
            val upright = if (rotation == 90 || rotation == 270) WHSize(bounds.outHeight, bounds.outWidth) else WHSize(bounds.outWidth, bounds.outHeight)
            val size = calculateTargetSize(upright, maxWidth, maxHeight)
            val decoded = decodeSampledBitmap(file, if (rotation == 90 || rotation == 270) size.height else size.width,
                if (rotation == 90 || rotation == 270) size.width else size.height, null)
            val matrix = Matrix()
            if (rotation != 0) matrix.postRotate(rotation.toFloat())
            val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
            val scaled = Bitmap.createScaledBitmap(rotated, size.width, size.height, true)
            val png = bounds.outMimeType == "image/png"
            writeBitmap(scaled, target, png)
            if (createThumb && scaled.width > 0) {
                val thumbHeight = maxOf(1, scaled.height * thumbSize / scaled.width)
                val thumb = Bitmap.createScaledBitmap(scaled, thumbSize, thumbHeight, true)
                writeBitmap(thumb, File(targetDir, name + "_thumb"), png)
                if (thumb !== scaled) thumb.recycle()
            }
            if (scaled !== rotated) scaled.recycle()
            if (rotated !== decoded) rotated.recycle()
            decoded.recycle()
            return target
        }

        private fun writeBitmap(bitmap: Bitmap, file: File, png: Boolean, sync: Boolean = false) {
            FileOutputStream(file).use { out ->
                bitmap.compress(if (png) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, out)
                out.flush()
                if (sync) out.fd.sync()
            }
        }

        /**
         * Writes bitmap to dir/fileName as PNG (or JPEG when isPng is false) and returns its path.
         * With checkExists an existing file is kept and its path returned. With sync the file is
         * forced to storage before returning. Returns null when writing fails.
         */
        @JvmStatic
        fun saveBitmap(dir: File, fileName: String, checkExists: Boolean, bitmap: Bitmap, isPng: Boolean, sync: Boolean): String? {
            val file = File(dir, fileName)
            if (checkExists && file.exists()) return file.absolutePath
            return try {
                if (!dir.exists()) dir.mkdirs()
                writeBitmap(bitmap, file, isPng, sync)
                file.absolutePath
            } catch (e: Exception) {
                null
            }
        }

        /** saveBitmap as "<fileName>.png", the bitmap kept. */
        @JvmStatic
        fun saveBitmapWithDefaults(dir: File, fileName: String, srcBitmap: Bitmap, checkExists: Boolean): String? {
            return saveBitmap(dir, "$fileName.png", checkExists, srcBitmap, true, false)
        }

        /** Deletes everything inside dir, keeping dir itself. */
        @JvmStatic
        fun clearDirectory(dir: File) {
            if (!dir.exists()) {
                dir.mkdirs()
                return
            }
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }

        /** Deletes the children a previous run left in dir. */
        @JvmStatic
        fun deleteDirOldChildFile(dir: File) {
            dir.listFiles()?.forEach { it.deleteRecursively() }
        }

        /** The size the provider reports for uri, or -1 when it reports none. */
        @JvmStatic
        fun getFileSizeFromUri(context: Context, uri: Uri): Long {
            if (uri.scheme == "file") return uri.path?.let { File(it).length() } ?: -1L
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                if (index >= 0 && cursor.moveToFirst() && !cursor.isNull(index)) return cursor.getLong(index)
            }
            return -1L
        }

        /** The display name of uri, or its last path segment, or "". */
        @JvmStatic
        fun getFileNameFromUri(context: Context, uri: Uri): String {
            if (uri.scheme != "file") {
                context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
                    val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    if (index >= 0 && cursor.moveToFirst()) {
                        val name = cursor.getString(index)
                        if (!name.isNullOrEmpty()) return name
                    }
                }
            }
            return uri.lastPathSegment?.substringAfterLast('/') ?: ""
        }

        @JvmStatic
        fun getFileName(context: Context, uri: Uri): String = getFileNameFromUri(context, uri)

        /** Opens file in another app through the app's FileProvider (authority: the package name). */
        @JvmStatic
        fun openFile(activity: Activity, file: File) {
            val uri = FileProvider.getUriForFile(activity, activity.packageName, file)
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase()) ?: "*/*"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(uri, mime)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                activity.startActivity(Intent.createChooser(intent, null))
            } catch (e: Exception) {
                android.util.Log.e("ImageFileUtils", Thread.currentThread().name + ":openFile " + e.message)
            }
        }
    }
}
