/*
 * Keeps the in-memory list of moods shown by the UI, the eight built-in default moods, and
 * LiveData values that observers watch for change times. initialize fills the cache synchronously
 * through InitDefaultMoodsCoroutine, then starts ObserveMoodFlowCoroutine on an IO scope, which
 * refills the same list on every database change. Every lookup reads through getMoodsFromCache,
 * which loads from the database itself when the cache is not yet loaded. refreshMonthMoodMap hands
 * calendar refresh work to a background looper.
 */
package mood.loader

import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.internal.measurement.x1_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.application.LockTimeApplication
import com.lp.diary.time.lock.feature.tag.TagType
import app.common.util.AppContextProvider
import app.diary.model.MoodInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import app.mood.MoodData
import app.common2.ValueProvider
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 心情数据加载器
 * 提供默认心情数据与心情缓存，支持LiveData数据观察
 */
object MoodLoaderManager {

    private const val TAG = "MoodLoaderManager"

    // ========================== 心情图标路径 ==========================
    const val assetBasePath = "file:///android_asset/mood/line/"
    // 原配图标：填充笑脸
    const val fillFaceIcon = "line_mood_fill_face"
    const val fillFaceIconPath = "${assetBasePath}line_mood_fill_face.png"
    // 对应：描边笑脸
    const val strokeFaceIcon = "line_mood_stroke_face"
    const val strokeFaceIconPath = "${assetBasePath}bold/${strokeFaceIcon}.png"

    // ========================== 异步初始化 ==========================
    // 协程作用域
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    private val initialized = AtomicBoolean(true)

    // 缓存是否已加载
    var isCacheLoaded = false

    // 初始化状态：记录初始化是否已启动
    private var isInitStarted = false

    // 缓存容器：缓存心情显示数据
    val moodCache = ArrayList<MoodData>()

    // LiveData：心情数据变化通知 (the time of the latest change to the mood data; the home tabs
    // refresh only on a newer time)
    val moodsLiveData = MutableLiveData<Long>()

    // LiveData：the time of a request to refresh the calendar's month moods (the calendar answers
    // with refreshMonthMoodMap)
    val selectedMoodLiveData = MutableLiveData<Long>()

    val loadStateLiveData = MutableLiveData<MoodMapCache>()

    // ========================== 工具方法 ==========================

    /**
     * 初始化 MoodLoaderManager
     * 填充缓存并订阅数据库变化
     */
    fun initialize() {
        // 防止重复初始化
        if (isInitStarted) {
            Log.w(TAG, "${Thread.currentThread().name}:MoodLoaderManager已初始化，跳过")
            return
        }

        // The flag is set before loading, so a repeated call is skipped; if
        // InitDefaultMoodsCoroutine.run throws, the flag stays true and a later call will not
        // retry.
        isInitStarted = true
        Log.i(TAG, "${Thread.currentThread().name}:初始化MoodLoaderManager，开始加载心情数据")

        // 加载默认心情/填充缓存/加载标识，阻塞当前线程直到完成
        runBlocking { InitDefaultMoodsCoroutine.run() }

        // 订阅数据库Flow，监听后续心情数据变化
        scope.launch {
            // The collector suspends for as long as the flow emits; SupervisorJob keeps a failure
            // here from cancelling other coroutines launched on this scope.
            ObserveMoodFlowCoroutine.run()
        }
    }

    /**
     * 从缓存获取心情列表（同步兜底，无需异步）
     */
    fun getMoodsFromCache(): List<MoodData> {
        // Locking the list itself matches the writers, and toList hands callers a copy they can
        // iterate while the flow collector replaces the contents.
        return synchronized(moodCache) {
            // 优先从缓存取，若缓存未加载则同步从数据库取（兜底）
            if (isCacheLoaded) {
                moodCache.toList()
            } else {
                // 兜底逻辑：同步从数据库加载
                Log.w(TAG, "${Thread.currentThread().name}:缓存尚未加载，从数据库同步加载")
                val localMoods = LockTimeApplication.getDatabase()
                    .moodDataAccess().loadActiveMoods() // 同步查询数据库
                moodCache.clear()
                moodCache.addAll(localMoods.map { it.toDisplayItem() })
                isCacheLoaded = true
                Log.i(TAG, "${Thread.currentThread().name}:从数据库同步加载${moodCache.size}条心情数据")
                moodCache.toList()
            }
        }
    }

    /**
     * 根据心情id获取名称（适配UI显示）
     */
    fun getMoodNameById(id: String): String?{
        return getMoodsFromCache().find { it.uuid == id }?.name
    }

    /**
     * Only the built-in defaults are checked, not the cache, so a mood that exists only in the
     * database returns false; each call rebuilds all eight entries and their resource strings.
     */
    fun containsMood(uuid: String): Boolean {
        getDefaultMoods().forEach { mood ->
            if(mood.uuid == uuid) {
                return true
            }
        }
        return false;
    }

    /**
     * 根据 tagIDs 查找心情
     */
    fun findMoodByTagIds(ids: String): MoodData?{
        // An empty string returns null without parsing, and of the parsed ids only the first is
        // looked up.
        if (ids.isEmpty()) return null
        val idList = ValueProvider.parseTagIds(ids, true, TagType.MOOD)

        if (idList.isNotEmpty()) {
            val moodId = idList[0]
            // 从缓存中查找对应的心情
            return  getMoodsFromCache().find { it.uuid == moodId }

        }
        return null
    }


    /**
     * 根据 uuid 获取心情
     */
    fun getMoodByUuid(uuid: String): MoodData {
        // An unknown uuid falls back to a fresh happy mood, so callers never get null.
        return getMoodsFromCache().find { it.uuid == uuid}
            ?: happyMood()// 默认兜底
    }


    /**
     * 获取指定心情的描边图标路径
     */
    fun getBoldIconPath(id: String): String {
        val mood = getMoodsFromCache().find { it.uuid == id}
        return mood?.getCoreAssetPath(true)
            ?: "${assetBasePath}bold/line_core_mood_1.png"
    }
    // ========================== 心情静态数据 ==========================

    /**
     * 获取默认心情列表
     */
    fun getDefaultMoods(): ArrayList<MoodData> {
        // This order becomes sortNum when the defaults are seeded, and names are read from
        // resources on every call, so they follow the current locale.
        return arrayListOf(
            happyMood(),
            fillMood(),
            notBadMood(),
            normalMood(),
            dispiritedMood(),
            sadMood(),
            // 特殊：灰色背景
            MoodData(
                "unhappy",
                name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_6),
                coreFileName = "line_core_mood_28",
                fillFaceFileName = fillFaceIcon,
                strokeFaceFileName = strokeFaceIcon,
                score = -1.0f,
                moodColor = "#D8D8D8"
            ),
            ungryMood()
        )
    }

    /**
     * Default scores fall in 0.5 steps from 1.5 for happy through 1 fill, 0.5 notbad, 0 normal and
     * -0.5 dispirited to -1.5 for ungry, with sad and unhappy both at -1.
     */
    fun happyMood(): MoodData { // 值越大，心情越好
        return MoodData(
            "happy",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_15),
            coreFileName = "line_core_mood_1",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = 1.5f,
            moodColor = "#BCEBD8"
        )
    }

    fun normalMood(): MoodData {
        return MoodData(
            "normal",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_7),
            coreFileName = "line_core_mood_11",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = 0f,
            moodColor = "#FFF8C6"
        )
    }

    fun notBadMood(): MoodData {
        return MoodData(
            "notbad",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_8),
            coreFileName = "line_core_mood_7",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = 0.5f,
            moodColor = "#FFE5CC"
        )
    }

    fun fillMood(): MoodData {
        return MoodData(
            "fill",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_3),
            coreFileName = "line_core_mood_5",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = 1f,
            moodColor = "#E7DDF4"
        )
    }

    fun dispiritedMood(): MoodData {
        return MoodData(
            "dispirited",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_9),
            coreFileName = "line_core_mood_23",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = -0.5f,
            moodColor = "#CDE1FD"
        )
    }

    fun sadMood(): MoodData {
        return MoodData(
            "sad",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_10),
            coreFileName = "line_core_mood_24",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = -1f,
            moodColor = "#CDE1FD"
        )
    }

    fun ungryMood(): MoodData {
        return MoodData(
            "ungry",
            name = AppContextProvider.context.resources.getString(R.string.HandCalendarDayContainer_2),
            coreFileName = "line_core_mood_30",
            fillFaceFileName = fillFaceIcon,
            strokeFaceFileName = strokeFaceIcon,
            score = -1.5f,
            moodColor = "#FFB2B2"
        )
    }

    fun refreshMonthMoodMap(dateTime: Long) {
        Log.i("CalendarFragment", "${Thread.currentThread().name}:refreshCurrentMonthMoodMap sendNewTask:$dateTime")
        // Each call posts a new task carrying dateTime, and nothing here removes tasks still
        // pending from earlier calls.
        val task = MonthMoodRefreshTask(dateTime)
        // 首次使用时创建任务线程
        if (x1_2.c == null && x1_2.c == null) {
            // The thread is started here and not quit, so its looper keeps running for later
            // posts.
            val thread = HandlerThread("taskThread")
            thread.start()
            x1_2.c = Handler(thread.looper)
        }
        x1_2.c?.post(task)
    }


}
