package com.lp.diary.time.lock.feature.sync

import java.io.File

/**
 * 文件同步回调实现类
 */
class NotebookSettingsPublisher(
    private val kind: Int,
    private val handler: CloudIndexSession
) : (File) -> Unit {
    /**
     * Both kinds publish the file under the notebook settings index name.
     */
    override fun invoke(file: File) {
        when (kind) {
            0 -> {
                // Settings are read on each call, not when the callback is built.
                handler.publishIndex(file, CloudIndexParser.noteBookSettings.b as String)
            }

            else -> {
                handler.publishIndex(file, CloudIndexParser.noteBookSettings.b as String)
            }
        }
    }
}
