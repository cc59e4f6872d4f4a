/*
 * Loads the state the editor starts from on the calling dispatcher, then hands off to the main
 * thread. When caching is on for an existing diary that is not save-enabled, the first listed
 * diary with a stored draft is resumed and applyBgJob takes over. Otherwise the template named by
 * templateId is looked up and a default background may be applied. applyTemplate then decides how
 * to fill the editor.
 */
package app.diary.sync

import app.bridge2.DiaryRepository
import app.feature.AppBridge
import app.diary.util.DiaryHelper
import app.settings.AppSettingsUtils
import app.theme.ThemeColors
import app.theme.ThemeManager
import app.theme.transition.ThemeTransitionManager
import com.lp.diary.time.lock.data.draft.DraftBean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DiaryDraftSaver.loadDiary(cacheToggle: Boolean, diaryUuid: String?, templateId: String?, onResume: EditorLambda, data: ArrayList<MediaResource>, noteBook: String?) {
    if (cacheToggle && !isNewDiary() && !isSaveEnabled()) {
        // Resume the first diary that still holds a draft
        val diary = DiaryRepository.list(AppBridge.getDatabase().diaryDao(), diaryUuid).firstOrNull {
            it.draftContent.isNotEmpty()
        }
        if (diary != null) {
            draftUuid = diary.uuid
            viewModel.setUuid(diary.uuid)

            currentDiary = diary
            // Cleared on this path, so a resumed draft has no pre-edit snapshot.
            originalDiary = null

            LocalFileHelper.ensureDiaryRoot(draftUuid)

            val draftInfo: DraftBean? = diary.generateDraftBean()
            // Draft content wins, and the locally stored file is read only when the diary yields
            // no draft bean.
            val diaryContent = draftInfo?.richContent ?: LocalFileHelper.loadDiaryContent(diary, diary.uuid)
            draftInfo?.refreshDiaryByDraftInfo(diary)

            lastChangeTime = System.currentTimeMillis()
            withContext(Dispatchers.Main) {
                applyBgJob(diaryContent, diary, onResume)
            }
            return
        }
    }

    val templateInfo = if (!templateId.isNullOrEmpty()) {
        AppBridge.getDatabase().templateDao().getByUuid(templateId).firstOrNull()
    } else null

    val templateForm = templateInfo?.getTemplateJsonObj()

    currentTemplate = templateInfo
    // template gets a copy, so it is a separate object from currentTemplate.
    currentTemplate?.let { template = it.copy() }
    draftUuid = resolveDraftUuid()

    if (!isSaveEnabled() && !isNewDiary()) LocalFileHelper.ensureDiaryRoot(draftUuid)

    if (!isSaveEnabled() && !isReadOnly()) {
        viewModel.let { vm ->
            val currentTheme = ThemeTransitionManager.instance.getCurrentTheme()
            val isNowDark = if (currentTheme is ThemeColors) {
                currentTheme.isDarkMode
            } else {
                ThemeManager.getCurrentTheme().isDarkMode
            }
            // Falls back to a fixed color key by mode both when no liked color is stored and when
            // reading it throws; for example, dark mode with nothing stored gives
            // "color_black_blue_more".
            val bgTel = try {
                AppSettingsUtils.getLikeBgColor(isNowDark) ?: if (isNowDark) "color_black_blue_more" else "color_0"
            } catch (e: Exception) {
                if (isNowDark) "color_black_blue_more" else "color_0"
            }
            DiaryHelper.applyBackground(vm, bgTel)
        }
    }

    lastChangeTime = System.currentTimeMillis()
    withContext(Dispatchers.Main) {
        applyTemplate(data, templateForm, noteBook, onResume)
    }
}
