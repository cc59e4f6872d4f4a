package mood.loader

import android.util.Log
import com.lp.diary.time.lock.application.LockTimeApplication
import kotlinx.coroutines.flow.onCompletion

internal object ObserveMoodFlowCoroutine {

    /**
     * Suspends for as long as the flow keeps emitting. Each emission is discarded, so it never
     * updates moodCache.
     */
    suspend fun run() {
        val moodDataAccess = LockTimeApplication.getDatabase().moodDataAccess()
        Log.i("MoodLoaderManager", "${Thread.currentThread().name}:订阅数据库Flow，监听后续变化")

        // 订阅，监听后续变化
        moodDataAccess.observeActiveMoods()
            .onCompletion { }
            .collect { }
    }
}
