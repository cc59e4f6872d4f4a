/*
 * Holds a movie resource's ID, its file and its duration.
 */
package app.notebook.ui

import java.io.File

data class MovieMedia(val id: String, val file: File, val duration: Double)
