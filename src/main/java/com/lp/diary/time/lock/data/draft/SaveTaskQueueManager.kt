/*
 * Runs save tasks one at a time on a single background HandlerThread, spaced at least three
 * seconds apart. sendNewTask works out the remaining wait from when the last task finished and
 * drops any task still pending. It then posts the new task either at once or after that wait. The
 * thread is created on first use.
 */
package com.lp.diary.time.lock.data.draft

import android.os.Handler
import android.os.HandlerThread
import com.tencent.mm.opensdk.modelbiz.a_2

/**
 * @Describe 管理队列任务
 */
object SaveTaskQueueManager {
    /**
     * Minimum gap, in milliseconds, between the end of one task and the start of the next.
     */
    private const val delayTime = 3000L
    private var taskHandler: Handler? = null
    private var lastExecuteTime = 0L //上次执行的时间，用来做延时处理

    @Volatile
    private var hadInit: Boolean = false

    /**
     * Removes tasks that have not started yet; a task already running finishes.
     */
    fun cancelAllNotRunTask(){
        taskHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * 没有就创建一个线程初始化
     */
    @Synchronized
    fun initTaskThread() {
        // Runs inside the synchronized method, so concurrent first calls create only one thread.
        if (hadInit) return
        val newThread = HandlerThread("sdkTaskThread")
        newThread.start()
        taskHandler = Handler(newThread.looper)
        hadInit = true
    }

    /**
     * 同一队列延迟任务
     * @param forceStart 如果发现距离上次执行时间小于3s，是否要进行延迟，强行执行吗
     */
    fun sendNewTask(runnable: Runnable, forceStart: Boolean) {
        // Example: if the last task finished 1200 ms ago, exeTime is 3000 - 1200 = 1800 ms. Before
        // any task has run, lastExecuteTime is 0, the difference is huge, and the task runs at
        // once.
        val diffTime = System.currentTimeMillis() - lastExecuteTime

        //距离上次执行时间大于3s 不延迟，否则延时任务
        val exeTime = if (diffTime > delayTime) {
            0L
        } else {
            delayTime - diffTime
        }
        a_2.s(
            Thread.currentThread().name,
            ":",
            "距离上次真正执行 diffTime:${diffTime}" + "   本次延迟:${exeTime} forceRun：${forceStart}",
            "SaveTaskQueueManager"
        )

        if (taskHandler == null) {
            initTaskThread()
        }

        //没过时间得主动延迟 ，除非强制刷新
        // 执行任务后记录本次执行时间
        val scRunner = Runnable {
            runnable.run()
            lastExecuteTime = System.currentTimeMillis()
            a_2.s(
                Thread.currentThread().name,
                ":",
                "✅ 保存任务执行完成，更新lastExecuteTime: $lastExecuteTime",
                "SaveTaskQueueManager"
            )
        }
        // In both branches pending tasks are removed first, so each new task replaces any earlier
        // one still queued.
        if (exeTime == 0L || forceStart) {
            taskHandler?.apply {
                removeCallbacksAndMessages(null)
                post(scRunner)
            }
        } else {
            taskHandler?.apply {
                removeCallbacksAndMessages(null)
                postDelayed(scRunner, exeTime)
            }
        }
    }

    /**
     * Log tag also used by the warnings Drafter writes.
     */
    const val TAG = "SaveTaskQueueManager"

}
