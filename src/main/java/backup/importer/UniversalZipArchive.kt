/*
 * Holds a JSONL file, media keyed by an Int pair, collected warnings and regexes for media paths.
 */
package backup.importer

import java.io.File

data class UniversalZipArchive(
    val jsonlFile: File,
    val media: LinkedHashMap<Pair<Int, Int>, ExtractedMedia>,
    val warnings: MutableList<InvalidWarningResult>
) {

    companion object {

        /**
         * Numbers need no leading zero and one of six extensions: "media/3/12.jpg" matches,
         * "media/03/1.jpg" does not.
         */
        val MEDIA_FILE_PATTERN = Regex(
            "media/[1-9][0-9]*/" +
                    "[1-9][0-9]*\\." +
                    "(?:jpg|jpeg|png|mp4|m4a|mp3)"
        )

        val MEDIA_DIRECTORY_PATTERN = Regex(
            "media/[1-9][0-9]*/"
        )

        val DRIVE_PREFIX_PATTERN = Regex(
            "^[A-Za-z]:"
        )
    }
}
