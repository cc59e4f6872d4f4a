/*
 * Pairs a root File with the list of segment Files below it.
 */
package filetree

import java.io.File

data class FilePathComponents(val root: File, val segments: List<File>)
