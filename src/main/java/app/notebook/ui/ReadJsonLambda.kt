package app.notebook.ui

import java.io.File
import org.json.JSONObject

/**
 * Reads [file] as UTF-8 and parses it as a JSON object. Returns null when reading or
 * parsing fails.
 */
class ReadJsonLambda(val file: File) {
    suspend operator fun invoke(): JSONObject? {
        // A missing file, or text that is not a JSON object, yields null.
        return runCatching { JSONObject(file.readText(Charsets.UTF_8)) }.getOrNull()
    }
}
