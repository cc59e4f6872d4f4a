package app.fonts

import java.io.File

/** Finds the directories that hold the platform's font files. */
interface FontDirectoryLocator {
    /** The font directories that exist and can be read. */
    fun listFontDirectories(): List<File>
}
