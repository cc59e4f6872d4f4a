package com.lp.diary.time.lock.feature.topic

import app.feature.AppBridge
import com.lp.diary.time.lock.database.table.TemplateInfo
import app.common.util.ColorResolver
import template.TemplateDefaults
import app.common2.PrefsStore
import app.util.Helpers

/**
 * Inserts a default template when no template exists and the first-open check has not run yet,
 * then marks the first-open check as done.
 */
internal suspend fun seedFirstOpenTemplate() {
    ColorResolver.resolve()
    // The flag is written true at the end whether or not a template was inserted. So seeding is
    // tried at most once, and an existing template also prevents it.
    val nothingHappen = PrefsStore.getBoolean("TEMPLATE_FIRST_OPEN_CHECK", false)

    if (AppBridge.getDatabase().templateDao().getAll().isEmpty() && !nothingHappen) {
        val todayUuid = androidx.work.impl.model.f.k(2131952460)
        val todayTitle = androidx.work.impl.model.f.k(2131952456)
        // Uuid and title come from string resources, so every seeded template gets the same
        // values.
        val templateInfo = TemplateInfo(
            null,
            todayUuid,
            todayTitle,
            TemplateDefaults.lines(),
            0,
            System.currentTimeMillis(),
            Helpers.randomUuid("toString(...)"),
            1,
        )
        AppBridge.getDatabase().templateDao().insert(templateInfo)
    }
    ColorResolver.resolve()
    PrefsStore.putBoolean("TEMPLATE_FIRST_OPEN_CHECK", true)
}
