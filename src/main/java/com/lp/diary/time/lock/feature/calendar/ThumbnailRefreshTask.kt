/*
 * Runs calendar thumbnail work in one of two modes chosen by kind. Kind 0 requests thumbnails for
 * the days of startTime and endTime. It then posts the current time to the thumbnail render queue
 * and the selected-mood live data. Any other kind builds a day-to-bitmap map for the whole month
 * of endTime. Each day comes from the memory cache, else from a file in the thumbnail cache
 * directory, else from CalendarThumbs.getThumbnail. The map is then posted on thumbQueue as a
 * CalendarThumbsCache.
 */
package com.lp.diary.time.lock.feature.calendar

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import app.common.util.ensureDirectory
import app.common2.DateTimeHelper
import app.thumbs.CalendarThumbs
import app.thumbs.CalendarThumbsCache
import com.lp.diary.time.lock.application.LockTimeApplication
import mood.loader.MoodLoaderManager
import java.io.File
import java.util.Calendar

class ThumbnailRefreshTask(
    private val kind: Int,
    private val startTime: Long,
    private val endTime: Long
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val firstDay: Long = DateTimeHelper.dayStartMillis(startTime)
                val lastDay: Long = DateTimeHelper.dayStartMillis(endTime)
                // When both times fall on the same day, the thumbnail is requested once; otherwise
                // the end day is requested before the start day.
                if (firstDay == lastDay) {
                    CalendarThumbs.getThumbnail(lastDay, true)
                } else {
                    CalendarThumbs.getThumbnail(lastDay, true)
                    CalendarThumbs.getThumbnail(firstDay, true)
                }
                val refreshTimeMillis = System.currentTimeMillis()
                CalendarThumbs.thumbRenderQueue.postValue(refreshTimeMillis)
                MoodLoaderManager.selectedMoodLiveData.postValue(refreshTimeMillis)
            }

            else -> {
                val content = "sendNewTask getTargetMonthBitmapMap:$startTime"
                com.tencent.mm.opensdk.modelbiz.a_2.s(Thread.currentThread().name, ":", content, LOG_TAG)
                val targetMonthBitmapMap = LinkedHashMap<Long, Bitmap>()
                val cal = Calendar.getInstance().apply {
                    timeInMillis = endTime
                }
                // The loop bound is the real month length, for example 28 for a non-leap February
                // or 31 for January.
                val dayOfMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH)
                for (i in 1..dayOfMonth) {
                    // Setting the day keeps endTime's time of day, so dayStartMillis is needed to
                    // reduce each date to its day start. As decimal text, that day start is also
                    // the memory cache key.
                    cal.set(Calendar.DAY_OF_MONTH, i)
                    val targetTimeInMillis = cal.timeInMillis
                    val dayStart = DateTimeHelper.dayStartMillis(targetTimeInMillis)
                    var bitmap: Bitmap? = CalendarThumbs.memoryCache.get(dayStart.toString()) as Bitmap?

                    if (bitmap == null) {
                        val targetDayLongStr = dayStart.toString()
                        // The thumbnail directory listing is cached and only rebuilt when empty
                        val fileList: Iterable<File>
                        // A null or empty list is rebuilt from the directory listing; a non-empty
                        // one is reused. This code therefore does not see files added later until
                        // the list is emptied.
                        if (!CalendarThumbs.pendingFiles.isNullOrEmpty()) {
                            fileList = CalendarThumbs.pendingFiles!!
                        } else {
                            CalendarThumbs.pendingFiles = ArrayList()
                            Log.d("exportFile", "${Thread.currentThread().name}:getCacheDir")
                            val thumbDir = File(LockTimeApplication.context!!.cacheDir, "calendarThumbDir")
                            ensureDirectory(thumbDir)
                            val listFiles = thumbDir.listFiles()
                            if (!listFiles.isNullOrEmpty()) {
                                CalendarThumbs.pendingFiles?.addAll(listFiles)
                            }
                            fileList = CalendarThumbs.pendingFiles ?: ArrayList()
                        }
                        for (file in fileList) {
                            try {
                                // A file matches when its name begins with the day-start digits.
                                // The break below makes the first file that decodes win.
                                if (!file.name.startsWith(targetDayLongStr)) {
                                    continue
                                }
                                val options = BitmapFactory.Options()
                                options.inPreferredConfig = Bitmap.Config.ARGB_8888
                                // If decodeFile returns null, the non-null Bitmap declaration
                                // throws. The catch turns that into a skip to the next file.
                                val decoded: Bitmap = BitmapFactory.decodeFile(file.path, options)
                                // 缓存文件今天还没被访问过时更新其修改时间
                                if (DateTimeHelper.dayStartMillis(file.lastModified()) != DateTimeHelper.dayStartMillis(System.currentTimeMillis()))
                                    file.setLastModified(System.currentTimeMillis())  //延迟缓存时间
                                bitmap = decoded
                            } catch (e: Exception) {
                                continue
                            }
                            break
                        }

                        if (bitmap == null)//没有内存缓存 也没有文件缓存
                            // This last resort passes false, unlike the kind 0 calls.
                            bitmap = CalendarThumbs.getThumbnail(dayStart, false)
                    }
                    // Days with no bitmap from any source are left out. The LinkedHashMap keeps
                    // the days in ascending order.
                    if (bitmap != null)
                        targetMonthBitmapMap[DateTimeHelper.dayStartMillis(targetTimeInMillis)] = bitmap
                }
                // endTime is stored with the map as the month it was built for.
                CalendarThumbs.thumbQueue.postValue(
                    CalendarThumbsCache(
                        targetMonthBitmapMap,
                        endTime
                    )
                )
            }
        }
    }

    companion object {
        private const val LOG_TAG = "CalendarFragment"
    }
}
