package app.notebook

import android.graphics.BitmapFactory
import app.diary.importer.NotebookImportUtils
import notebook.MediaMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.IOException

/** Reads the image bounds and EXIF orientation of a diary media file to build its metadata. */
internal class MediaMetadataLambda(
    private val owner: DiaryFileResolver,
    private val name: String,
) {
    suspend operator fun invoke(): MediaMetadata? {
        // The kind and resource URI come from this reference, not from the resolved file.
        val reference = NotebookImportUtils.parseResourceId(name)
        val file =
            withContext(Dispatchers.IO) {
                val (name, diaryDir) = owner.resolveDiaryDir(name)
                when {
                    // The file is chosen the same way as in ResourceLoadLambda: the manifest still
                    // for live photos, the "_shot" frame for videos, and the file itself for
                    // pictures.
                    name.name.matches(Regex("Live_(0|[1-9][0-9]*)")) -> {
                        val attachment = owner.resolveChild(diaryDir, name.name)
                        val manifestFile = owner.resolveChild(attachment, "manifest.json")
                        val manifest =
                            manifestFile.length().let { length ->
                                require(length in 1L..65536L) {
                                    "invalid-live-manifest"
                                }
                                val stillName = JSONObject(manifestFile.readText(Charsets.UTF_8)).getString("stillName")
                                if (!stillName.matches(Regex("still\\.[A-Za-z0-9]+"))) {
                                    throw IllegalArgumentException("invalid-live-manifest")
                                }
                                owner.resolveChild(attachment, stillName)
                            }
                        manifest
                    }
                    name.name.startsWith("Video_") ->
                        owner.resolveChild(diaryDir, name.name.substringBeforeLast('.', name.name) + "_shot")
                    name.name.startsWith("Pic_") -> owner.resolveChild(diaryDir, name.name)
                    else -> error("unsupported-diary-media")
                }
            } ?: return null
        val optionsWithMimeType =
            android.graphics.BitmapFactory
                .Options()
                .apply { inJustDecodeBounds = true }
        // Bounds-only decode: no bitmap is allocated, and only outWidth and outHeight are filled.
        BitmapFactory.decodeFile(file.path, optionsWithMimeType)
        // A file that BitmapFactory cannot decode reports a non-positive size and gives null
        // instead of metadata.
        if (optionsWithMimeType.outWidth <= 0 || optionsWithMimeType.outHeight <= 0) return null
        val orientation =
            try {
                androidx.exifinterface.media.ExifInterface(file).getAttributeInt("Orientation", 1)
            } catch (e: IOException) {
                1
            }
        // Orientations 5 to 8 swap width and height.
        val rotated = orientation in 5..8
        // Example: a 4000x3000 frame with orientation 6 is reported as 3000 wide and 4000 high.
        val width = if (rotated) optionsWithMimeType.outHeight else optionsWithMimeType.outWidth
        val height = if (rotated) optionsWithMimeType.outWidth else optionsWithMimeType.outHeight
        val kind =
            when {
                // A video is measured by its shot frame but is still reported as VIDEO.
                reference.name.startsWith("Video_") -> MediaMetadata.Kind.VIDEO
                reference.name.matches(Regex("Live_(0|[1-9][0-9]*)")) -> MediaMetadata.Kind.LIVE
                else -> MediaMetadata.Kind.IMAGE
            }
        return MediaMetadata(
            width = width,
            height = height,
            kind = kind,
            posterResourceID = NotebookImportUtils.buildResourceUri(reference.diaryID, reference.name, true),
        )
    }
}
