package exportinfo

import java.io.File
import org.json.JSONObject

/**
 * Reads result.json, which a finished PDF export leaves in its folder (PdfExportSuspendLambda):
 * how many entries it holds and the paper size. Throws when the file is missing or malformed.
 */
object ExportInfoReader {
    data class ExportInfo(val diaryCount: Int, val paperName: String)

    fun read(exportDir: File): ExportInfo {
        val json = JSONObject(File(exportDir, "result.json").readText())
        return ExportInfo(json.getInt("diaryCount"), json.getString("paperName"))
    }
}
