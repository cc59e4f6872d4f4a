package app.notebook

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

internal class ResourceLoadLambda(
    private val owner: DiaryFileResolver,
    private val name: String,
) {

    suspend operator fun invoke(): ByteArray {
        val file = withContext(Dispatchers.IO) {
            // This name is the parsed reference and shadows the raw id passed to the constructor.
            val (name, diaryDir) = owner.resolveDiaryDir(name)
            when {
                // Live ids need digits without leading zeros: "Live_0" and "Live_12" match,
                // "Live_012" does not.
                name.name.matches(Regex("Live_(0|[1-9][0-9]*)")) -> {
                    val attachment =
                        owner.resolveChild(diaryDir, name.name)
                    val manifestFile =
                        owner.resolveChild(attachment, "manifest.json")

                    // The manifest must be 1 to 65536 bytes before its text is read, so an empty
                    // or oversized manifest fails early.
                    val manifest = manifestFile.length().let { length ->
                        require(length in 1L..65536L) {
                            "invalid-live-manifest"
                        }
                        val stillName =
                            JSONObject(manifestFile.readText(Charsets.UTF_8)).getString("stillName")
                        // The still must be "still." plus alphanumerics, such as "still.jpg", so
                        // the manifest cannot point outside the attachment.
                        require(
                            stillName.matches(
                                Regex("still\\.[A-Za-z0-9]+")
                            )
                        ) { "invalid-live-manifest" }
                        owner.resolveChild(attachment, stillName)
                    }

                    manifest
                }

                // Videos load their shot frame: "Video_3.mp4" becomes "Video_3_shot", and a name
                // without a dot just gains "_shot".
                name.name.startsWith("Video_") ->
                    owner.resolveChild(
                        diaryDir,
                        name.name.substringBeforeLast('.', name.name) + "_shot"
                    )

                name.name.startsWith("Pic_") -> owner.resolveChild(
                    diaryDir,
                    name.name
                )

                else -> error("unsupported-diary-media")
            }
        } ?: throw IllegalArgumentException("Required value was null.")
        // Cap of 64 MiB (64 × 1024 × 1024), because the whole file is read into memory.
        require(file.length() <= 67108864L) {
            "resource-too-large-use-file-provider"
        }
        return file.readBytes()
    }
}
