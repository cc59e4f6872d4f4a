/*
 * Builds one flat bitmap list: the two given bitmaps first, then three bitmaps from each tile
 * source, kept in tile order.
 */
package app.notebook.ui

import android.graphics.Bitmap

class BitmapMergeCoroutine(
    private val first: Bitmap,
    private val second: Bitmap,
    private val tiles: List<BitmapSource>
) {
    fun execute(): List<Bitmap?> {
        val highPriority = listOf(first, second)
        val allTiles = ArrayList<Bitmap?>()
        for (tile in tiles) {
            // Each tile adds three entries in a fixed order (thumbnail, full, loadOrDefault), so
            // two tiles give 2 + 6 = 8 entries in all.
            allTiles.addAll(listOf(tile.getThumbnail(), tile.getFullBitmap(), tile.loadOrDefault()))
        }
        return highPriority + allTiles
    }
}
