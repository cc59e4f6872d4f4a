/*
 * Pairs the source file to import with a session root File.
 */
package app.backup.thirdparty

import java.io.File

data class ThirdPartyImportInput(
    val sourceFile: File,
    val sessionRoot: File
)
