/*
 * Builds rounded, logo-shaped 200x200 calendar thumbnails for diary days and keeps them at three
 * levels: per-month maps from show time to diary image File, an in-memory bitmap LRU, and PNG
 * files in the app cache directory. getThumbnail fills a month's map through queryDiariesInRange
 * on first use, or requeries a single day when editing, then decodes that day's file, shapes it
 * with roundThumb, writes it to disk and records it in pendingFiles. The default logo and its
 * tinted overlay are decoded or drawn once and reused until recycled. refreshThumbs posts a
 * ThumbnailRefreshTask to a background handler it creates lazily.
 */
package app.thumbs

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.util.Log

import android.util.LruCache
import androidx.lifecycle.MutableLiveData

import app.common.util.ColorResolver
import app.common.util.ensureDirectory
import app.diary.content.ContentRewriter
import app.common.util.AppContextProvider
import app.common2.DateTimeHelper
import app.bridge2.DiaryDaoImpl
import app.diary.sync.DiaryFileLambda
import app.display.ImageFileUtils
import androidx.room.RoomSQLiteQuery
import layout.PreferenceFactory
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.database.AppDatabase
import com.lp.diary.time.lock.database.table.Diary
import com.lp.diary.time.lock.feature.calendar.ThumbnailRefreshTask
import java.io.File
import kotlin.jvm.internal.Ref

object CalendarThumbs {

    /**
     * Keyed by month-start millis; each inner map goes from a show time to the File whose image
     * becomes that day's thumbnail. A month is filled once and then patched one day at a time on
     * edit.
     */
    @JvmField
    val thumbCache = LinkedHashMap<Long, LinkedHashMap<Long, File>>()
    /**
     * Keyed by the show time as a string, the same key getThumbnail puts and removes.
     */
    @JvmField
    val memoryCache: LruCache<String, Bitmap>
    /** Posted (a CalendarThumbsCache) when a month's thumbnails are built; CalendarFragment shows them. */
    @JvmField
    val thumbQueue = MutableLiveData<Any?>()
    /** Posted (a time) when thumbnails changed and the shown month should be rebuilt. */
    @JvmField
    val thumbRenderQueue = MutableLiveData<Any?>()

    /**
     * When non-null, collects thumbnail files written by getThumbnail; entries with the same name
     * are removed before a rewrite or delete, so one day never appears twice.
     */
    @JvmField
    var pendingFiles: ArrayList<File>? = null

    /**
     * Logo cached by getDefaultBitmap; decoded again if it has been recycled.
     */
    @JvmField
    var defaultBitmap: Bitmap? = null
    /**
     * Tinted logo overlay built lazily by roundThumb and shared by every later thumbnail.
     */
    @JvmField
    var maskBitmap: Bitmap? = null

    init {
        // Up to 100 MiB of thumbnails, each weighed by its bitmap's size in bytes.
        memoryCache = object : LruCache<String, Bitmap>(100 * 1024 * 1024) {
            override fun sizeOf(key: String, value: Bitmap): Int = value.byteCount
        }
    }

    /**
     * Returns the rounded thumbnail for showTime, or null when the month map has no file under
     * exactly that show time or the decode fails; each outcome also updates the memory cache and,
     * on the paths shown, the PNG file.
     */
    fun getThumbnail(showTime: Long, isEdit: Boolean): Bitmap? {
        val monthStart = DateTimeHelper.monthStartMillis(showTime)
        // Held in a Ref so DiaryFileLambda can receive the map holder itself instead of a copy of
        // the reference.
        val diaryList = Ref.ObjectRef<MutableMap<Long, File>?>()
        diaryList.element = thumbCache[monthStart]
        // The month map is stored even when empty, so a month without diaries is not queried again
        // unless an edit forces a day requery.
        if (diaryList.element == null) {
            val dayRange = DateTimeHelper.getMonthRange(showTime)
            val monthDiaryMap = LinkedHashMap<Long, File>()
            @Suppress("UNCHECKED_CAST")
            queryDiariesInRange(dayRange, ContentRewriter(monthDiaryMap as LinkedHashMap<Any, Any>, 3))
            diaryList.element = monthDiaryMap
            thumbCache[monthStart] = monthDiaryMap
        } else if (isEdit) {
            val dayRange = Pair(
                first = showTime,
                second = DateTimeHelper.dayEndMillis(showTime)
            )

            diaryList.element!!.remove(showTime)
            @Suppress("UNCHECKED_CAST")
            queryDiariesInRange(dayRange, DiaryFileLambda(diaryList as Ref.ObjectRef<Any?>, 2))
        }

        val mapFile = diaryList.element!![showTime]
        if (mapFile != null) {
            // Sampled to about 200x200 before shaping; any exception becomes null and falls
            // through to the no-thumbnail path below.
            val roundedBitmap = try {
                roundThumb(ImageFileUtils.decodeSampledBitmap(mapFile, 200, 200, null))
            } catch (e: Exception) {
                null
            }
            if (roundedBitmap != null) {
                val targetFile = getThumbFile(showTime)
                // Drops pending entries that share the thumbnail's file name.
                pendingFiles?.let { files ->
                    files.removeAll(BackupFileCheck(targetFile, 0) as (Any?) -> Boolean)
                }
                // The old file is removed first because the save below is told not to check for an
                // existing file.
                if (targetFile.exists()) {
                    targetFile.delete()
                }
                PreferenceFactory.log(Thread.currentThread().name, ":getCacheDir", "exportFile")
                val cacheDir = LockTimeApplication.instance!!.cacheDir
                val thumbDir = File(cacheDir, "calendarThumbDir")
                ensureDirectory(thumbDir)
                // getThumbFile expects this same stem plus ".png", so the file is found below only
                // if the save produces that name.
                ImageFileUtils.saveBitmapWithDefaults(
                    dir = thumbDir,
                    fileName = DateTimeHelper.dayStartMillis(showTime).toString() + "_rounded01_alpha20",
                    srcBitmap = roundedBitmap,
                    checkExists = false
                )
                val savedFile = getThumbFile(showTime)
                // Only a file that now exists is recorded in pendingFiles.
                val thumbFile = if (savedFile.exists()) {
                    savedFile
                } else null
                if (thumbFile != null) {
                    pendingFiles?.add(thumbFile)
                }

                memoryCache.put(showTime.toString(), roundedBitmap)
                return roundedBitmap
            }
        }

        // No thumbnail for this day: the memory entry is evicted, and on edit the stale PNG and
        // its pending entry are removed as well, so no old image lingers.
        memoryCache.remove(showTime.toString())
        if (isEdit) {
            val targetFile = getThumbFile(showTime)
            pendingFiles?.let { files ->
                files.removeAll(BackupFileCheck(targetFile, 0) as (Any?) -> Boolean)
            }

            if (targetFile.exists()) {
                targetFile.delete()
            }
        }
        return null
    }

    /**
     * Loads diaries with status 1 and showTime between first and second, both ends inclusive, in
     * ascending showTime order, then passes each Diary to action. It runs synchronously on the
     * calling thread. Large text is trimmed in SQL: smallContent is cut to 30000 characters,
     * draftContent is reduced to a presence marker, and richContent is replaced with a fixed
     * not-loaded marker.
     */
    fun queryDiariesInRange(
        dayRange: Pair<Long, Long>,
        action: Function1<Any?, Any?>
    ) {
        val dao = AppDatabase.getInstance(LockTimeApplication.instance!!).diaryDao()
        val start = dayRange.first
        val end = dayRange.second
        val diaryDao = dao as DiaryDaoImpl
        val statement = RoomSQLiteQuery.acquire(
            "SELECT \n    id,\n    uuid,\n    title,\n    substr(smallContent, 1, 30000) AS smallContent,\n    CASE WHEN draftContent = '' THEN '' ELSE '__LOCKTIME_DRAFT_PRESENT__' END AS draftContent,\n    '__LOCKTIME_CONTENT_NOT_LOADED__' AS richContent,\n    createTime,\n    lastUpdateTime,\n    showTime,\n    globalTextSize,\n    globalTextColor,\n    globalLineSpaceScale,\n    globalTextSpaceScale,\n    globalAlignGravity,\n    labIds,\n    weatherIds,\n    moodIds,\n    noteBookIds,\n    placeIds,\n    picNames,\n    bgId,\n    textNum,\n    status,\n    pinTime,\n    metaUpdateTime,\n    favoriteTime,\n    favoriteUpdateTime,\n    commentsJson,\n    commentUpdateTime,\n    commentsRef\n FROM Diary WHERE showTime >= ? AND showTime <= ? AND status == 1 ORDER BY showTime ASC",
            2
        )
        statement.bindLong(1, start)
        statement.bindLong(2, end)
        val database = diaryDao.database
        // Room refuses this blocking query inside a suspending transaction.
        database.assertNotSuspendingTransaction()
        val cursor = androidx.room.util.query(database, statement, false, null)
        // The finally block closes the cursor and returns the statement to Room's pool even if
        // building a row throws.
        val list = try {
            val rows = ArrayList<Diary>(cursor.count)
            while (cursor.moveToNext()) {
                // Null text columns become empty strings; only id stays nullable.
                val id = if (cursor.isNull(0)) null else cursor.getInt(0)
                val uuid = if (cursor.isNull(1)) "" else cursor.getString(1)
                val title = if (cursor.isNull(2)) "" else cursor.getString(2)
                val smallContent = if (cursor.isNull(3)) "" else cursor.getString(3)
                val draftContent = if (cursor.isNull(4)) "" else cursor.getString(4)
                val richContent = if (cursor.isNull(5)) "" else cursor.getString(5)
                val createTime = cursor.getLong(6)
                val lastUpdateTime = cursor.getLong(7)
                val showTime = cursor.getLong(8)
                val globalTextSize = cursor.getInt(9)
                val globalTextColor = if (cursor.isNull(10)) "" else cursor.getString(10)
                val globalLineSpaceScale = cursor.getFloat(11)
                val globalTextSpaceScale = cursor.getFloat(12)
                val globalAlignGravity = cursor.getInt(13)
                val labIds = if (cursor.isNull(14)) "" else cursor.getString(14)
                val weatherIds = if (cursor.isNull(15)) "" else cursor.getString(15)
                val moodIds = if (cursor.isNull(16)) "" else cursor.getString(16)
                val noteBookIds = if (cursor.isNull(17)) "" else cursor.getString(17)
                val placeIds = if (cursor.isNull(18)) "" else cursor.getString(18)
                val picNames = if (cursor.isNull(19)) "" else cursor.getString(19)
                val bgId = if (cursor.isNull(20)) "" else cursor.getString(20)
                val textNum = cursor.getInt(21)
                val status = cursor.getInt(22)
                val pinTime = cursor.getLong(23)
                val metaUpdateTime = cursor.getLong(24)
                val favoriteTime = cursor.getLong(25)
                val favoriteUpdateTime = cursor.getLong(26)
                val commentsJson = if (cursor.isNull(27)) "" else cursor.getString(27)
                val commentUpdateTime = cursor.getLong(28)
                val commentsRef = if (cursor.isNull(29)) "" else cursor.getString(29)
                // The constructor takes placeIds, favoriteUpdateTime and commentUpdateTime in
                // different positions from the column order, so the arguments are listed to match
                // the constructor, not the query.
                rows.add(
                    Diary(
                        id, uuid, title, smallContent, draftContent, richContent,
                        createTime, lastUpdateTime, showTime, globalTextSize, globalTextColor,
                        globalLineSpaceScale, globalTextSpaceScale, globalAlignGravity,
                        labIds, weatherIds, moodIds, noteBookIds, picNames, bgId,
                        textNum, status, pinTime, metaUpdateTime, favoriteTime,
                        commentsJson, commentsRef, placeIds, favoriteUpdateTime, commentUpdateTime
                    )
                )
            }
            rows
        } finally {
            cursor.close()
            statement.release()
        }
        // Callbacks run only after the cursor is closed, so they can safely query again.
        for (diary in list) {
            action.invoke(diary)
        }
    }


    /**
     * Centre-crops bitmap into a 200x200 ARGB image clipped to the logo's shape, then lays a faint
     * tinted copy of the logo over it. The logo is drawn first so its alpha defines where the
     * photo may appear.
     */
    fun roundThumb(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        val p = Paint()
        val srcRect = squareRect(Rect(0, 0, bitmap.width, bitmap.height))
        val dstRectF = RectF(0f, 0f, 200f, 200f)
        p.isAntiAlias = true

        val defBitmap = getDefaultBitmap()
        canvas.drawBitmap(defBitmap, squareRect(Rect(0, 0, defBitmap.width, defBitmap.height)), dstRectF, p)

        // SRC_IN keeps the photo's pixels only where the logo is opaque and takes the logo's
        // alpha, so fully transparent logo areas stay empty.
        p.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)

        canvas.drawBitmap(bitmap, srcRect, dstRectF, p)

        val tempCanvas = Canvas(output)
        // Faint tinted copy of the logo laid over the thumbnail; built once and reused.
        val maskBitmap = maskBitmap?.takeIf { !it.isRecycled } ?: run {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).also { newMaskBitmap ->
                val tempCanvas = Canvas(newMaskBitmap)
                val dstMaskRectF = RectF(0f, 0f, 200f, 200f)

                val defBitmap = getDefaultBitmap()
                val srcMaskRect = squareRect(Rect(0, 0, defBitmap.width, defBitmap.height))

                val alphaP = Paint().apply {
                    isAntiAlias = true
                    // The matrix discards the logo's own RGB values, puts the mask colour into
                    // every pixel and keeps the logo's alpha, giving a one-colour silhouette;
                    // Paint alpha 20 of 255 then makes it about 8% opaque.
                    ColorResolver.getColor(R.color.calendar_color_thumb_mask).let {
                        val rgb = listOf(*arrayOf(Color.red(it), Color.green(it), Color.blue(it)))
                        colorFilter = ColorMatrixColorFilter(
                            floatArrayOf(
                                0f, 0f, 0f, 0f, rgb[0].toFloat(),
                                0f, 0f, 0f, 0f, rgb[1].toFloat(),
                                0f, 0f, 0f, 0f, rgb[2].toFloat(),
                                0f, 0f, 0f, 1f, 0f
                            )
                        )
                    }
                    alpha = 20
                }
                tempCanvas.drawBitmap(defBitmap, srcMaskRect, dstMaskRectF, alphaP)
            }.also {
                this.maskBitmap = it
            }
        }

        // The whole 200x200 mask is stretched over the full output.
        val mvRect = Rect(0, 0, maskBitmap.width, maskBitmap.height)
        val mvDstRectF = RectF(0f, 0f, output.width.toFloat(), output.height.toFloat())
        val mvP = Paint()
        mvP.isAntiAlias = true
        tempCanvas.drawBitmap(
            maskBitmap,
            mvRect,
            mvDstRectF,
            mvP
        )

        return output
    }

    // Largest square centred inside the given rect.
    fun squareRect(rect: Rect): Rect {
        val width = rect.width()
        val height = rect.height()
        val squareSide = minOf(width, height)
        // E.g. Rect(0,0,300,200) gives side 200 and left 50, so the result is Rect(50,0,250,200).
        val left = (width - squareSide) / 2 + rect.left
        val top = (height - squareSide) / 2 + rect.top
        return Rect(left, top, left + squareSide, squareSide + top)
    }

    /**
     * Returns the cached logo, or decodes main_icon_logo and caches it when the cached copy is
     * missing or recycled.
     */
    fun getDefaultBitmap(): Bitmap {
        val previous = defaultBitmap?.takeIf { !it.isRecycled }
        if (previous != null) {
            return previous
        }
        return BitmapFactory.decodeResource(
            AppContextProvider.context.resources, R.drawable.main_icon_logo
        ).also { defaultBitmap = it }
    }

    /**
     * The name uses the start of the day, so any show time within the same day maps to the same
     * file; the directory is created as a side effect.
     */
    fun getThumbFile(showTime: Long): File {
        PreferenceFactory.log(Thread.currentThread().name, ":getCacheDir", "exportFile")
        val cacheDir = LockTimeApplication.instance!!.cacheDir
        val dir = File(cacheDir, "calendarThumbDir")
        ensureDirectory(dir)
        return File(
            dir,
            DateTimeHelper.dayStartMillis(showTime).toString() + "_rounded01_alpha20" + ".png"
        )
    }

    /**
     * Queues a ThumbnailRefreshTask on the handler held in x1_2.c, first starting a HandlerThread
     * named "taskThread" and storing a Handler for it if that field is null. The check and
     * creation are not synchronized.
     */
    fun refreshThumbs(time: Long) {
        Log.i("CalendarFragment", Thread.currentThread().name + ":" + "refreshCurrentMonthThumbMap reqTime:" + time)
        val task = ThumbnailRefreshTask(1, time, time)
        if (x1_2.c != null) {
        } else if (x1_2.c != null) {
        } else {
            val thread = HandlerThread("taskThread")
            thread.start()
            x1_2.c = Handler(thread.looper)
        }

        // The task runs on that handler's looper thread, not on the caller's thread.
        x1_2.c?.post(task)

    }

}
