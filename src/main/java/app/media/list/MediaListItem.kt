/*
 * Holds one media list entry with its type, path, name and uuid, plus an isAddItem flag and the
 * drag direction value that ItemDrag requires.
 */
package app.media.list

import com.lp.diary.time.lock.feature.editor.data.MediaType
import com.drake.brv.item.ItemDrag

data class MediaListItem(
    val type: MediaType,
    val path: String,
    val name: String,
    val uuid: String,
    val isAddItem: Boolean = false,
    // 默认拖动方向标志
    override var itemOrientationDrag: Int = 12,
) : ItemDrag
