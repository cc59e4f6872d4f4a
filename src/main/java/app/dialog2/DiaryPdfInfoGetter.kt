package app.dialog2

import app.diary.sync.LocalFileHelper
import app.style.CardStyle
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.database.table.Diary
import java.io.File
import richeditor.view.InfoGetter

/**
 * What the media blocks of a diary drawn into a PDF page need to know: the diary's own media
 * folders, no extra margin (the page margins are already outside the content area) and the content
 * area (in px) as the size media must fit in. Nothing covers the page, so no input bar offset.
 */
class DiaryPdfInfoGetter(
    val diary: Diary,
    val contentSize: Pair<Int, Int>,
) : InfoGetter {
    override fun getMargins(): InfoGetter.Margins = InfoGetter.Margins(0, 0)

    override fun getContainerSize(): Pair<Int, Int> = contentSize

    override fun getPicFolder(): File = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.IMG)

    override fun getVideoDir(): File = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.VIDEO)

    override fun getSoundDir(): String = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.SOUND).absolutePath

    /** Null: the default card style. */
    override fun getCardStyle(): CardStyle? = null

    override fun isEnabled(): Boolean = true

    override fun getOffsetBelowInputBar(bottomInScreen: Int): Int = 0
}
