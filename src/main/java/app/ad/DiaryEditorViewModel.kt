package app.ad

import androidx.lifecycle.viewModelScope
import android.app.Application
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.work.impl.model.f
import app.common.util.ColorResolver
import app.common2.FallbackProvider
import app.dialog.ProgressDialogFragment
import app.media.list.MediaListItem
import app.tag2.TagDataModel
import app.tagtask.Id2NameShowData
import app.text.state.EditorStateModel
import app.theme.ThemeManager
import app.util.Helpers
import com.google.android.gms.internal.auth.m_2
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.location.LocationSyncViewModel
import com.lp.diary.time.lock.feature.panel.background.BackgroundItem
import com.tencent.mm.opensdk.modelbiz.a_2

class DiaryEditorViewModel(
    application: Application,
) : AndroidViewModel(application) {
    val stateModel: EditorStateModel = EditorStateModel()
    val scopedLauncher: LocationSyncViewModel = LocationSyncViewModel(this.viewModelScope)
    val saveTracker: TagDataModel = TagDataModel()
    /** The diary's mood, weather, tag and notebook ids. */
    val tagData: TagDataModel get() = saveTracker
    val saveResultLiveData: MutableLiveData<List<Id2NameShowData>> = MutableLiveData()
    val toastMessageLiveData: MutableLiveData<List<Id2NameShowData>> = MutableLiveData()
    val navigateBackLiveData: MutableLiveData<List<Id2NameShowData>> = MutableLiveData()
    val showDialogLiveData: MutableLiveData<Any?> = MutableLiveData()
    val contentObserver = ViewModelObserver(this, 0)
    val mediaObserver = ViewModelObserver(this, 1)
    val loadingLiveData = MutableLiveData<Boolean>()
    val pathLiveData = MutableLiveData<String>()
    val timestamp = MutableLiveData<Long?>()
    /** Characters in the diary, as the editor last counted them. */
    val contentLength = MutableLiveData<Int>()
    /** True while the diary is shown read-only. */
    val previewMode = MutableLiveData<Boolean>()
    /** A background being tried in the background panel, shown instead of the diary's own until applied; null when none. */
    val previewBackground = MutableLiveData<BackgroundItem?>()
    val attachedFiles = ArrayList<MediaListItem>()
    var retainedState: DiaryEditorRetainedState? = null
    var uuid: String = ""

    /**
     * Volatile so a value set on one thread is seen by showProgressDialog on another. The log
     * lines record the thread name.
     */
    @Volatile
    var needShowMediaProgress = false

    var progressDialog: ProgressDialogFragment? = null
    var pendingPair: Pair<*, *>? = null
    var backgroundPanel: BackgroundItem? = null

    /**
     * A missing or non-positive stored time is replaced by the current time. That time is stored,
     * so later calls return the same value.
     */
    fun ensureTimestamp(): Long {
        val time = timestamp
        val value = time.value
        val ret = value
        if (ret != null) {
            if (ret > 0) return ret
        }
        val current = System.currentTimeMillis()
        time.value = current
        return current
    }

    /**
     * The first non-empty uuid sticks and later arguments are ignored. An empty or null argument
     * gets a random uuid.
     */
    fun getOrCreateUuid(passedUuid: String?): String =
        if (uuid.isNotEmpty()) {
            uuid
        } else {
            val next = passedUuid?.takeIf { it.isNotEmpty() } ?: Helpers.randomUuid("toString(...)")
            uuid = next
            next
        }

    /**
     * Example: ["a.jpg", "b.jpg"] gives "a.jpg,b.jpg". Attached file names are used only when the
     * rich view supplies no names.
     */
    fun joinPicNames(picNameListFromRichView: List<String>): String {
        var picNames = ""
        for (name in picNameListFromRichView) {
            if (picNames.length > 0) picNames += ","
            picNames += name
        }

        return if (picNames.length == 0) {
            for (item in attachedFiles) {
                if (picNames.length > 0) picNames += ","
                picNames += item.name
            }
            picNames
        } else {
            picNames
        }
    }

    /**
     * The flag is cleared first, so a later showProgressDialog call does not open a new dialog.
     */
    fun dismissProgressDialog() {
        shouldShowProgressDialog(false)
        progressDialog?.dismiss()
        progressDialog = null
    }

    /** Called when a media import is over: the legacy media progress dialog closes. */
    fun load() = dismissProgressDialog()

    fun shouldShowProgressDialog(show: Boolean) {
        val content = "shouldShowProgressDialog show:" + show
        a_2.s(Thread.currentThread().name, ":", content, "DiaryEditorViewModel")

        needShowMediaProgress = show
    }

    fun showProgressDialog(activity: AppCompatActivity) {
        val title = f.k(2131951961)
        val content =
            "showProgressDialog title:" + title + "  needShowInputMediaProgressDialog:" + needShowMediaProgress
        a_2.s(Thread.currentThread().name, ":", content, "DiaryEditorViewModel")
        // At most one dialog exists. It is created only while the flag is set.
        if (needShowMediaProgress && progressDialog == null) {
            try {
                progressDialog =
                    m_2.J(
                        activity,
                        ThemeManager.getCurrentTheme().isDarkMode(),
                        ColorResolver.getColor(R.color.main_theme_bk),
                        ThemeManager.getCurrentTheme().getBaseColor(),
                        title,
                        ThemeManager.getCurrentTheme().getTextColor(),
                        FallbackProvider(26),
                    )
            } catch (e: Exception) {
            }
        }
    }

    /**
     * An empty value is ignored. Otherwise, unlike getOrCreateUuid, this overwrites an existing
     * uuid.
     */
    fun updateUuid(uuid: String) {
        if (uuid.isNotEmpty()) {
            this.uuid = uuid
        }
    }

    /** The diary text as last serialized from the editor. */
    var currentContent: String? = null

    /** What loadEditor was asked to open: a note id (-1 for none), a template uuid, template editing. */
    var noteId: Int = -1
    var templateUuid: String? = null
    var forEditTemplate: Boolean = false

    /** State retained from an earlier instance of the same session; null when starting fresh. */
    var restoredState: DiaryEditorRetainedState? = null

    /** Ends any media progress shown for the editor: the flag is cleared and the dialog closed. */
    fun flushEditorState() {
        dismissProgressDialog()
    }

    fun updateContent(content: String) {
        currentContent = content
    }

    /**
     * Records what the editor opens and starts loading it. A recreated activity (non-null bundle)
     * of the same session resumes from the retained state instead of the stored diary.
     */
    fun loadEditor(noteId: Int, templateUuid: String?, forEditTemplate: Boolean, savedInstanceState: android.os.Bundle?, sessionUuid: String) {
        this.noteId = noteId
        this.templateUuid = templateUuid
        this.forEditTemplate = forEditTemplate
        val uuid = getOrCreateUuid(sessionUuid)
        restoredState = if (savedInstanceState != null) retainedState?.takeIf { it.uuid == uuid } else null
        restoredState?.let { currentContent = it.currentDiary.richContent }
        loadingLiveData.value = true
    }

    /** The user picked a new time for the diary. */
    fun diaryTimeChange(millis: Long) {
        timestamp.value = millis
    }

    /** Emits when the page that shows this view model's diary must close its editing session. */
    val dismissLiveData = MutableLiveData<Any?>()

    /** Loads a stored diary's content into the editor this view model drives (set by its DiaryDraftSaver). */
    internal var diaryInserter: ((com.lp.diary.time.lock.database.table.Diary) -> Unit)? = null

    /**
     * Shows the stored [diary] read-only (the preview pager's pages): its uuid, time and its mood,
     * tag, weather and notebook ids become this view model's state, and the editor's saver loads
     * its content.
     */
    fun insertDiaryData(diary: com.lp.diary.time.lock.database.table.Diary) {
        updateUuid(diary.uuid)
        timestamp.value = diary.suitShowTime
        saveTracker.setMoodIds(ArrayList(app.diary.content.DiarySyncUtils.splitIds(diary.moodIds)), this)
        saveTracker.setLabIds(app.diary.content.DiarySyncUtils.splitIds(diary.labIds), this)
        saveTracker.setWeatherIds(ArrayList(app.diary.content.DiarySyncUtils.splitIds(diary.weatherIds)), this)
        saveTracker.noteBook = diary.noteBookIds
        previewMode.value = true
        diaryInserter?.invoke(diary)
    }
}
