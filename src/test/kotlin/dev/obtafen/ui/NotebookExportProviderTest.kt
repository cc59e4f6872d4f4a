/*
 * Registers NotebookExportProvider under its authority and drives it through a ContentResolver and
 * directly. For an export in the notebook-exports folder under noBackupFilesDir, query must return
 * the display name and byte size, and getType must give the mime. Opening for read must return the
 * file's text, while opening with mode "w" must be refused. resolveExportFile must reject a file
 * outside the export folder, an export name with no file behind it, and a path with an extra
 * segment.
 */
package dev.obtafen.ui

import android.net.Uri
import android.provider.OpenableColumns
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NotebookExportProviderTest {

    /**
     * The same authority is used both to register the provider and to build every Uri, so the
     * resolver routes these Uris to it.
     */
    private val authority = "com.lp.diary.time.lock.obtafen.exports"

    private fun uri(name: String) = Uri.parse("content://$authority/$name")

    @Test
    fun servesAnExportedNotebookReadOnly() {
        Robolectric.setupContentProvider(NotebookExportProvider::class.java, authority)
        val app = RuntimeEnvironment.getApplication()
        // "%PDF-1.4" is 8 ASCII bytes, which is why the SIZE column below must read 8.
        val pdf = File(app.noBackupFilesDir, "notebook-exports/Notebook-Travel.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") }
        val resolver = app.contentResolver

        resolver.query(uri(pdf.name), null, null, null, null)!!.use { cursor ->
            cursor.moveToFirst()
            assertEquals(pdf.name, cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(8L, cursor.getLong(cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        assertEquals("application/pdf", resolver.getType(uri(pdf.name)))
        resolver.openInputStream(uri(pdf.name))!!.use { assertEquals("%PDF-1.4", it.reader().readText()) }
        // Opening with mode "w" throws IllegalArgumentException, so the export can only be read.
        assertThrows(IllegalArgumentException::class.java) { resolver.openFileDescriptor(uri(pdf.name), "w") }
    }

    @Test
    fun refusesNamesThatAreNotExportsOrLeaveTheFolder() {
        val provider = Robolectric.setupContentProvider(NotebookExportProvider::class.java, authority)
        val app = RuntimeEnvironment.getApplication()
        File(app.cacheDir, "notebook-exports/Notebook-Old.mp4").apply { parentFile!!.mkdirs(); writeText("video") }
        // secret.pdf sits directly in cacheDir, outside notebook-exports, even though the file
        // exists.
        File(app.cacheDir, "secret.pdf").writeText("no")

        // getType answers video/mp4 for the .mp4 export name.
        assertEquals("video/mp4", provider.getType(uri("Notebook-Old.mp4")))
        assertThrows(IllegalArgumentException::class.java) { provider.resolveExportFile(uri("secret.pdf")) }
        // The name has the export form, but no file exists for it.
        assertThrows(IllegalArgumentException::class.java) { provider.resolveExportFile(uri("Notebook-Missing.pdf")) }
        // A Uri with a sub segment before the name must be refused.
        assertThrows(IllegalArgumentException::class.java) { provider.resolveExportFile(Uri.parse("content://$authority/sub/Notebook-Old.mp4")) }
    }
}
