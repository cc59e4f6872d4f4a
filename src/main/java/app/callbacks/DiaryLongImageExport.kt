/*
 * Renders a diary off screen and exports it as one shareable image file. An inflated editor view
 * is bound to a new state model, filled with the diary content and background, and laid out. Its
 * total height is then taken from the sum of its line ranges. The view is drawn into horizontal
 * strips whose height is limited by available system memory, and each strip is written as a PNG
 * under the cache folder bmpSeqDir. Only the first strip is composed over the background with
 * padding and handed to exportBitmapToCache. The method returns null when the content has no
 * height.
 */
package app.callbacks

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.Log
import app.ad.DiaryEditorViewModel
import app.diary.sync.DiaryBackupHelper
import app.diary.sync.EditorBinding
import app.diary.sync.LocalFileHelper
import app.diary.util.DiaryHelper
import app.diary.util2.DiaryUtils
import app.dispatch4.AppUtils
import app.util5.AppUtils.Companion as DisplayUtils
import line.LineRange
import app.common.util.ensureDirectory
import app.common.util.exportBitmapToCache
import app.tasks.LatchRunnable
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.editor.preview.DiaryPreviewActivity
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.panel.background.BgView
import layout.PreferenceFactory
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class DiaryLongImageExport(
    private val diary: Diary,
    private val activity: DiaryPreviewActivity,
) {
    fun export(): File? {
        val binding = DiaryBackupHelper.createDiaryEditView(DiaryBackupHelper, activity)
        val editorView = binding.findViewById<RichTextEditorView>(R.id.edit_content)
        val bgView = binding.findViewById<BgView>(R.id.bg_view)

        val content = LocalFileHelper.loadDiaryContent(diary, diary.uuid)

        // 构建编辑器状态模型
        val stateModel = DiaryEditorViewModel(LockTimeApplication.instance!!)
        // The state model is attached before the content conversion below, which fills that same
        // model.
        editorView.textEditorStateModel = stateModel.stateModel
        EditorBinding(null, null, editorView).bindOutInfoGetter(diary, topPadding = DisplayUtils.dpToPx(40))

        // 转换日记内容
        DiaryHelper.convertDetailContent(diary, content, stateModel, editorView, false, false)

        editorView.refreshContent()

        editorView.getHeadLayout()?.let { headLayoutView ->
            headLayoutView.updateModel(diary.suitShowTime, stateModel, null)
        }

        // 设置背景
        val bgId = diary.bgId ?: "color_0"
        // When this lookup returns null, refreshBg is skipped and the background view stays as
        // inflated.
        android.support.v4.media.session.a_2.i(bgId)
            ?.let { param ->
                bgView.refreshBg(param, true)
            }
        editorView.setEditMode(false)

        Log.i("ExportPresenter", "${Thread.currentThread().name}:getScrollViewBitmap invalidate")
        // This must run before the line ranges and the width are read below, because they depend
        // on the view having been laid out.
        app.util4.AppUtils.layoutRecursively(binding)

        val childTopBottoms = mutableListOf<LineRange>()
        childTopBottoms.addAll(editorView.getLineRangeList())
        // The total height is the sum of the line range heights, not a measured view height; an
        // empty list gives 0, which skips the strip loop and makes the method return null.
        val resultH = childTopBottoms.sumOf { it.height }
        DiaryUtils.logWarning("Diary2Bmp", "getDiaryViewBitmap 长图实际view:$resultH")

        DiaryUtils.logWarning("Diary2Bmp", "getDiaryViewBitmap resultH.coerceAtMost(maxHeight) :$resultH")
        PreferenceFactory.logWithThread(
            "${Thread.currentThread().name}", ":getCacheDir", "exportFile"
        )
        val cacheDir = LockTimeApplication.instance!!.cacheDir
        val bmpSeqDir = File(cacheDir, "bmpSeqDir")
        ensureDirectory(bmpSeqDir)
        val systemAvailMB =
            (AppUtils.context.getSystemService(
                Context.ACTIVITY_SERVICE
            ) as ActivityManager)
                .let { activityManager ->
                    val memoryInfo = ActivityManager.MemoryInfo()
                    activityManager.getMemoryInfo(memoryInfo)
                    // memoryInfo.availMem是以字节为单位返回可用内存
                    val systemAvailMB = memoryInfo.availMem / (1024 * 1024)
                    Log.i("MemoryUtils",
                        "${Thread.currentThread().name}:" + "系统可用内存: $systemAvailMB MB"
                    )
                    systemAvailMB
                }

        // 按系统可用内存的5%（限制在20~80MB之间）计算单段位图允许的最大高度
        val limitedMB = (systemAvailMB * 0.05F).toInt().coerceAtMost(80).coerceAtLeast(20)
        // Example: with 1000 MB available, 5% is 50 MB, which is inside the 20 to 80 range. At a
        // width of 1080 px and 4 bytes per ARGB_8888 pixel, the limit is 52428800 / 4320 = 12136
        // rows per strip.
        val maxHeight = limitedMB * 1024 * 1024 / (editorView.width * 4)
        // Content shorter than that limit is written as a single strip.
        val finalHeight = resultH.coerceAtMost(maxHeight)
        DiaryUtils.logWarning("Diary2Bmp",
            "maxHeight:$maxHeight systemAvailMB:${systemAvailMB}MB resultH:${resultH} segmentHeight:$finalHeight"
        )

        // 将编辑器视图按段绘制并保存为PNG文件
        val segmentWidth = editorView.width
        val outputDir = bmpSeqDir.absolutePath
        val segments = ArrayList<BitmapSegment>()
        var progressStep = finalHeight.toFloat() / resultH
        if (progressStep > 1.0F) {
            progressStep = 1.0F
        }
        var progress = 0.0F
        var index = 0
        var top = 0
        while (top < resultH) {
            val next = top + finalHeight
            // The last strip takes only the remaining rows: with resultH 30000 and a limit of
            // 12136, the strip heights are 12136, 12136 and 5728.
            val currentSegmentHeight = if (next > resultH) resultH - top else finalHeight
            val segmentBitmap = Bitmap.createBitmap(segmentWidth, currentSegmentHeight, Bitmap.Config.ARGB_8888)
            Log.i(
                "Diary2Bmp",
                "${Thread.currentThread().name}:createSegmentedBitmapsFromView currentSegmentWidth:$segmentWidth currentSegmentHeight:$currentSegmentHeight"
            )
            val segmentCanvas = Canvas(segmentBitmap)
            // Shifting the canvas up by top places the view's rows from top onward at the bitmap
            // origin, and rows past the bitmap's height are clipped.
            segmentCanvas.translate(0.0F, -top.toFloat())
            editorView.draw(segmentCanvas)
            // File names depend only on the index, so each export overwrites the strips an earlier
            // export wrote at the same index.
            val outputPath = "$outputDir/bitmap_$index.png"
            val outputFile = File(outputPath)
            val stream: OutputStream = FileOutputStream(outputFile)
            segmentBitmap.compress(Bitmap.CompressFormat.PNG, 96, stream)
            stream.flush()
            stream.close()
            // Each strip is recycled once it is written, so the loop holds only one strip bitmap
            // at a time.
            segmentBitmap.recycle()
            System.gc()
            segments.add(BitmapSegment(outputPath, Pair(segmentWidth, currentSegmentHeight), top))
            index++
            progress += progressStep
            if (progress > 1.0F) {
                progress = 1.0F
            }
            top = next
        }
        try {
            System.gc()
            // Waits at most 3000 ms for the started thread to count the latch down; a timeout or
            // an exception here is ignored and the export continues.
            val lock = CountDownLatch(1)
            val thread = Thread(LatchRunnable(29, lock))
            thread.start()
            lock.await(3000, TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
        }
        val titlePaddingTop = DisplayUtils.dpToPx(40)
        // 底边距
        val titlePaddingBottom = DisplayUtils.dpToPx(5)
        // 取第一段绘制到背景上导出，高度至少为宽度的16/9
        val firstSegment = segments.getOrNull(0)
        return if (firstSegment != null) {
            val file = File(firstSegment.path)
            val bitmapOptions = BitmapFactory.Options()
            val config = Bitmap.Config.ARGB_8888
            bitmapOptions.inPreferredConfig = config
            val bitmap: Bitmap = BitmapFactory.decodeFile(file.path, bitmapOptions)
            // For a width of 1080 px the exported image is at least 1920 px tall, so short content
            // gets background filled in below it.
            val minExportHeight = editorView.width * 16.0F / 9.0F
            val exportHeight: Int = bitmap.height + titlePaddingTop + titlePaddingBottom
            val exportBitmap =
                Bitmap.createBitmap(
                    bitmap.width,
                    exportHeight.coerceAtLeast(minExportHeight.toInt()), config
                )
            val canvas = Canvas(exportBitmap)
            // Without a current background parameter nothing is drawn under the content, so those
            // pixels stay transparent.
            bgView.curBgParam?.let { bgParam ->
                bgView.draw(canvas)
            }
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            try {
                paint.isAntiAlias = true
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The strip is drawn titlePaddingTop below the top edge; the bottom padding and any
            // extra height from the 16:9 minimum stay below it.
            canvas.drawBitmap(bitmap, 0f, titlePaddingTop.toFloat(), paint)
            if (!bitmap.equals(exportBitmap)) {
                bitmap.recycle()
            }
            exportBitmapToCache(exportBitmap)
        } else {
            null
        }
    }
}
