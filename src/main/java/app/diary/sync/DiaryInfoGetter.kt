package app.diary.sync

import app.ad.DiaryEditorViewModel
import app.style.CardStyle
import com.lp.common.core.bean.FileType
import com.lp.diary.time.lock.database.table.Diary
import java.io.File
import richeditor.view.InfoGetter

/**
 * What the diary editor tells its media blocks (EditorBinding.bindOutInfoGetter): the diary's
 * media live in its own directory, blocks keep the editor's horizontal padding as margin (and
 * [topPadding], when given, as vertical margin), the part of a line hidden under the input
 * toolbar is measured against the toolbar's place on screen, and a tapped picture opens full screen.
 */
class DiaryInfoGetter(
    val binding: EditorBinding,
    val diary: Diary,
    val keyboardHeight: Int?,
    val viewModel: DiaryEditorViewModel?,
    val topPadding: Int? = null,
) : InfoGetter {

    override fun getMargins(): InfoGetter.Margins {
        val editor = binding.editContent
        return InfoGetter.Margins(editor.paddingLeft, topPadding ?: editor.paddingTop)
    }

    /** Null: blocks are sized against the screen. */
    override fun getContainerSize(): Pair<Int, Int>? = null

    override fun getPicFolder(): File = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.IMG)

    override fun getVideoDir(): File = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.VIDEO)

    override fun getSoundDir(): String = LocalFileHelper.getOrCreateDirectory(diary.uuid, FileType.SOUND).absolutePath

    /** Null: the default card style. */
    override fun getCardStyle(): CardStyle? = null

    /** A tapped picture opens full screen in ImagePreviewActivity, which reads its path ("PATH"). */
    override fun onImageClick(block: android.view.View, imagePath: String, fromPreview: Boolean) {
        block.context.startActivity(android.content.Intent(block.context,
            com.ns.yc.yccustomtextlib.edit.feature.image.ImagePreviewActivity::class.java).putExtra("PATH", imagePath))
    }

    override fun getOffsetBelowInputBar(bottomInScreen: Int): Int {
        val bar = binding.views?.inputToolBar ?: return 0
        if (!bar.isShown) return 0
        val location = IntArray(2)
        bar.getLocationOnScreen(location)
        // The toolbar sits right above the keyboard: whatever lies below its top is covered.
        return (bottomInScreen - location[1]).coerceAtLeast(0)
    }
}
