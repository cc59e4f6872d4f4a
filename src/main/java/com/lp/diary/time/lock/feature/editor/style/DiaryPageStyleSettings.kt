/*
 * Reads and writes the diary page layout, date style and page style as preference values. It keeps
 * separate field-order and hidden-field keys for the compact style and for every other style, plus
 * one mood-at-top flag shared by all styles. Each read or write first calls ensurePrefsStore so
 * the store exists. saveLayout writes the current style's layout, then rewrites the other styles'
 * hidden sets, then increments versionCounter so observers can reload.
 */
package com.lp.diary.time.lock.feature.editor.style

import androidx.lifecycle.MutableLiveData
import app.common.util.AppContextProvider
import layout.PreferenceFactory
import app.common2.PrefsStore

object DiaryPageStyleSettings {

    val versionCounter = MutableLiveData(0)

    fun loadLayout(style: DiaryPageStyle): DiaryPageStyleConfiguration {
        val orderId = if (style == DiaryPageStyle.COMPACT) "DIARY_PAGE_COMPACT_ORDER_V1" else "DIARY_PAGE_LINES_ORDER_V1"
        val hiddenId = if (style == DiaryPageStyle.COMPACT) "DIARY_PAGE_COMPACT_HIDDEN_V1" else "DIARY_PAGE_LINES_HIDDEN_V1"
        ensurePrefsStore()
        // Saved ids come first in their saved order and unknown ids are dropped, then distinct
        // appends each default field not yet present; for example, saved ids for TAGS and MOOD
        // give TAGS, MOOD, WEATHER, NOTEBOOK, LOCATION, WORDS.
        val order = PrefsStore.getStringOr(orderId, "").orEmpty()
            .split(',')
            .mapNotNull { DiaryMetadataField.findById(it) }
            .let { saved ->
                saved + listOf(
                    DiaryMetadataField.MOOD,
                    DiaryMetadataField.WEATHER,
                    DiaryMetadataField.TAGS,
                    DiaryMetadataField.NOTEBOOK,
                    DiaryMetadataField.LOCATION,
                    DiaryMetadataField.WORDS
                )
            }
            .distinct()
        ensurePrefsStore()
        val hidden = PrefsStore.getStringOr(hiddenId, "").orEmpty()
            .split(',')
            .mapNotNull { DiaryMetadataField.findById(it) }
            .toSet()

        val base = DiaryPageStyleConfiguration(order = order, hidden = hidden, moodAtTop = false)
        val config = base.copy(moodAtTop = base.isMoodAtTopShown())
        ensurePrefsStore()
        // The returned moodAtTop is the stored flag, which defaults to true, and while it is true
        // MOOD is removed from the hidden set.
        val moodAtTop = PrefsStore.getBoolean("DIARY_PAGE_MOOD_AT_TOP_V1", true)
        return config.copy(
            hidden = if (moodAtTop) config.hidden - DiaryMetadataField.MOOD else config.hidden,
            moodAtTop = moodAtTop
        )
    }

    fun loadCurrentLayout(): DiaryPageStyleConfiguration = loadLayout(readPageStyle())

    fun readDateStyle(): DiaryDateStyle {
        ensurePrefsStore()
        val id = PrefsStore.getStringOr("DIARY_DATE_STYLE_V1", DiaryDateStyle.CLASSIC.id)
        // An unknown stored id falls back to CLASSIC, just as readPageStyle falls back to LINES.
        return DiaryDateStyle.entries.firstOrNull { it.id == id }
            ?: DiaryDateStyle.CLASSIC
    }

    fun readPageStyle(): DiaryPageStyle {
        ensurePrefsStore()
        val id = PrefsStore.getStringOr("DIARY_PAGE_STYLE_V1", DiaryPageStyle.LINES.id)
        return DiaryPageStyle.entries.firstOrNull { it.id == id }
            ?: DiaryPageStyle.LINES
    }

    fun bumpVersion() {
        // LiveData.setValue must run on the main thread, so bumpVersion and saveLayout must run
        // there too.
        versionCounter.setValue((versionCounter.value ?: 0) + 1)
    }

    fun saveLayout(config: DiaryPageStyleConfiguration) {
        val style = readPageStyle()
        ensurePrefsStore()
        PrefsStore.putString(
            if (style == DiaryPageStyle.COMPACT) "DIARY_PAGE_COMPACT_ORDER_V1" else "DIARY_PAGE_LINES_ORDER_V1",
            config.order.joinToString(",") { it.id }
        )
        ensurePrefsStore()
        PrefsStore.putString(
            if (style == DiaryPageStyle.COMPACT) "DIARY_PAGE_COMPACT_HIDDEN_V1" else "DIARY_PAGE_LINES_HIDDEN_V1",
            config.toIdString()
        )
        ensurePrefsStore()
        // The flag is written before the loop because loadLayout reads it for the other styles,
        // dropping MOOD from their hidden sets before they are written back.
        PrefsStore.putBoolean("DIARY_PAGE_MOOD_AT_TOP_V1", config.isMoodAtTopShown())

        if (config.isMoodAtTopShown()) {
            DiaryPageStyle.entries.filterNot { it == style }.forEach { other ->
                ensurePrefsStore()
                val otherConfig = loadLayout(other)
                PrefsStore.putString(
                    if (other == DiaryPageStyle.COMPACT) "DIARY_PAGE_COMPACT_HIDDEN_V1" else "DIARY_PAGE_LINES_HIDDEN_V1",
                    otherConfig.toIdString()
                )
            }
        }

        bumpVersion()
    }

    // Creates the shared preference store on first use.
    private fun ensurePrefsStore() {
        // prefs is assigned before instance, so a non-null instance means prefs has already been
        // set.
        if (PrefsStore.instance == null) {
            val context = AppContextProvider.context
            val store = PrefsStore(17)
            PrefsStore.prefs = PreferenceFactory.create(0, context.applicationContext, context.packageName, "_preferences")
            PrefsStore.instance = store
        }
        PrefsStore.instance!!
    }
}
