package app.notebook

import java.io.File

/** Returns the diary video or live-photo motion file, or null for other media. */
internal class MotionVideoLocateLambda(
    private val owner: DiaryFileResolver,
    private val name: String,
) {
    /**
     * Runs on the caller's dispatcher. Pictures give null, but a missing or unreadable video or
     * motion file throws from resolveChild.
     */
    suspend operator fun invoke(): File? {
        val (name, diaryDir) = owner.resolveDiaryDir(name)
        return when {
            name.name.matches(Regex("Live_(0|[1-9][0-9]*)")) -> {
                val attachment = owner.resolveChild(diaryDir, name.name)
                owner.resolveChild(attachment, "motion.mp4")
            }
            name.name.startsWith("Video_") -> owner.resolveChild(diaryDir, name.name)
            else -> null
        }
    }
}
