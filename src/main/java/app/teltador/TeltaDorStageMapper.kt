/*
 * Translates operation strings into TeltaDorStage values by exact, case-sensitive match, with
 * several names sharing one stage.
 */
package app.teltador

import com.lp.diary.time.lock.feature.picker.TeltaDorStage

internal object TeltaDorStageMapper {
    /**
     * Aliases map together, so "sdk.decode" and "decode" both give SDK_DECODE. Any unlisted
     * string, such as "SDK.decode", gives UNKNOWN.
     */
    fun stageOf(operation: String): TeltaDorStage = when (operation) {
        "launch", "picker" -> TeltaDorStage.PICKER_OPEN
        "result" -> TeltaDorStage.PICKER_RESULT
        "source.open" -> TeltaDorStage.SOURCE_OPEN
        "source.read", "copy" -> TeltaDorStage.SOURCE_READ
        "sdk.store", "sdk.cache" -> TeltaDorStage.SDK_STORE
        "sdk.inspect" -> TeltaDorStage.SDK_INSPECT
        "sdk.metadata" -> TeltaDorStage.SDK_METADATA
        "sdk.decode", "decode" -> TeltaDorStage.SDK_DECODE
        "sdk.commit" -> TeltaDorStage.SDK_COMMIT
        "sdk.read" -> TeltaDorStage.SDK_READ
        "sdk.cleanup" -> TeltaDorStage.SDK_CLEANUP
        "cache.open" -> TeltaDorStage.CACHE_OPEN
        "metadata", "metadata.type", "metadata.query" -> TeltaDorStage.METADATA
        "attachment.metadata" -> TeltaDorStage.ATTACHMENT_METADATA
        "save" -> TeltaDorStage.ATTACHMENT_SAVE
        "staging" -> TeltaDorStage.STAGING
        "format" -> TeltaDorStage.FORMAT
        "export.open", "recording.export" -> TeltaDorStage.EXPORT_OPEN
        "export.write" -> TeltaDorStage.EXPORT_WRITE
        "editor.insert" -> TeltaDorStage.EDITOR_INSERT
        "cache.write" -> TeltaDorStage.CACHE_WRITE
        else -> TeltaDorStage.UNKNOWN
    }
}
