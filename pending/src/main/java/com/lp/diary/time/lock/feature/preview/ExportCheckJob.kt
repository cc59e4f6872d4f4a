/*
 * Publishes a live asset to one export target, then shows a success or failure toast on the main
 * thread.
 */
package com.lp.diary.time.lock.feature.preview

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ExportCheckJob(
    private val exporter: app.bundle.PublicationStore,
    private val source: app.bundle.LiveAsset,
    private val exportTarget: dev.livemedia.kit.ExportTarget,
    private val activity: com.lp.diary.time.lock.feature.preview.MediaPreviewActivity,
) {
    suspend fun run() {
        // Success means publish returned a PublishedOperation; any exception from createPlan or
        // publish becomes false instead.
        val success = runCatching {
            exporter.publish(exporter.createPlan(source, exportTarget)) is app.bundle.PublishedOperation
        }.getOrDefault(false)
        withContext(Dispatchers.Main) {
            com.lp.diary.time.lock.feature.preview.ShowToastCoroutine(activity, success).run()
        }
    }
}
