/*
 * Seeds and loads the mood list on the calling thread. It reads the active moods, and only when
 * there are none and the MoodInfo table has no rows at all does it insert the defaults from
 * MoodLoaderManager.getDefaultMoods in one transaction and read them back. It then replaces
 * MoodLoaderManager.moodCache and sets isCacheLoaded under the list's own lock, the same lock and
 * flag that getMoodsFromCache and ObserveMoodFlowCoroutine use.
 */
package mood.loader

import android.util.Log
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import com.lp.diary.time.lock.application.LockTimeApplication
import app.diary.model.MoodInfo

internal object InitDefaultMoodsCoroutine {

    fun run() {
        val moodDataAccess = LockTimeApplication.getDatabase().moodDataAccess()
        var localMoods = moodDataAccess.loadActiveMoods()

        // 1. 没有可用心情时检查数据库是否为空，如果为空则初始化默认心情数据
        if (localMoods.isEmpty()) {
            // The count covers every row, not just active ones, so a table that holds only rows
            // that loadActiveMoods skips is not reseeded and the cache ends up empty.
            val countQuery = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM MoodInfo", 0)
            val database: RoomDatabase = moodDataAccess.database
            database.assertNotSuspendingTransaction()
            val cursor = query(database, countQuery, false, null)
            // An empty result reads as 0, and the finally block closes the cursor and releases the
            // pooled query even when reading the count throws.
            val localMoodCount = try {
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            } finally {
                cursor.close()
                countQuery.release()
            }

            if (localMoodCount == 0) {
                Log.w("MoodLoaderManager", "${Thread.currentThread().name}:数据库为空，初始化默认心情数据")

                try {
                    //获取数据存取对象
                    val moodDataAccess = LockTimeApplication.getDatabase().moodDataAccess()

                    // 2. 将默认数据转换为数据库实体并保存
                    // 转换为数据库实体
                    val entities = MoodLoaderManager.getDefaultMoods().mapIndexed { index, mood ->
                        MoodInfo(
                            id = null,
                            name = mood.name,
                            sortNum = index,
                            lastUpdateTime = 0,
                            uuid = mood.uuid,
                            status = 1,
                            score = mood.score,
                            type = 0,
                            coreFileName = mood.coreFileName,
                            moodColor = mood.moodColor,
                        )
                    }

                    // 批量插入数据库
                    val db: RoomDatabase = moodDataAccess.database
                    db.assertNotSuspendingTransaction()
                    // Inside one transaction the eight defaults are inserted all or none, with
                    // sortNum running from 0 for happy up to 7 for ungry in list order.
                    db.beginTransaction()
                    try {
                        moodDataAccess.insertAdapter.insert(entities)
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }

                    Log.i("MoodLoaderManager", "${Thread.currentThread().name}:初始化默认心情数据完成，共${entities.size}条")
                } catch (e: Exception) {
                    val content = "初始化默认心情数据失败: " + e.message
                    Log.e("MoodLoaderManager", "${Thread.currentThread().name}:$content localizedMessage:null")
                }

                // Reloading gives the cache rows with their database-assigned ids instead of the
                // id = null entities; it runs even when the insert threw, since the catch only
                // logs.
                localMoods = moodDataAccess.loadActiveMoods()
            }
        }

        // 3. 更新内存缓存（使用同步块确保线程安全）
        synchronized(MoodLoaderManager.moodCache) {
            MoodLoaderManager.moodCache.clear()
            MoodLoaderManager.moodCache.addAll(localMoods.map { it.toDisplayItem() })
            MoodLoaderManager.isCacheLoaded = true // 标记缓存已加载
        }

        Log.i("MoodLoaderManager", "${Thread.currentThread().name}:初始化完成，缓存已填充，共${MoodLoaderManager.moodCache.size}条心情数据")
    }
}
