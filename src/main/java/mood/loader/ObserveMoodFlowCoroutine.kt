package mood.loader

import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.camera.core.impl.I_2
import com.lp.diary.time.lock.application.LockTimeApplication
import kotlinx.coroutines.flow.onCompletion

internal object ObserveMoodFlowCoroutine {

    /**
     * Suspends for as long as the flow keeps emitting. Each emission (the active moods) replaces
     * moodCache.
     */
    suspend fun run() {
        val moodDataAccess = LockTimeApplication.getDatabase().moodDataAccess()
        Log.i("MoodLoaderManager", "${Thread.currentThread().name}:订阅数据库Flow，监听后续变化")

        // 订阅，监听后续变化
        moodDataAccess.observeActiveMoods()
            .onCompletion { }
            .collect { moods ->
                // Each emission refills the cache as InitDefaultMoodsCoroutine fills it.
                synchronized(MoodLoaderManager.moodCache) {
                    MoodLoaderManager.moodCache.clear()
                    MoodLoaderManager.moodCache.addAll((moods as List<*>).map { (it as app.diary.model.MoodInfo).toDisplayItem() })
                    MoodLoaderManager.isCacheLoaded = true
                }
                // The time of this change, set on the main thread: the timeline, calendar and charts
                // refresh on a newer one. Each change is its own post (postValue would drop a change
                // while an earlier one is still pending).
                Handler(Looper.getMainLooper()).post { I_2.x(MoodLoaderManager.moodsLiveData) }
            }
    }
}
