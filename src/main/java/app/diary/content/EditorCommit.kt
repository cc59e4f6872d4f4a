/*
 * Holds a saved diary row, whether its body changed, and an optional location selection.
 */
package app.diary.content

import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.location.LocationSelection

data class EditorCommit(
    val diary: Diary,
    val bodyChanged: Boolean,
    val location: LocationSelection?,
)
