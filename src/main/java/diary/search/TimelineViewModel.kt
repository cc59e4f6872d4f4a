package diary.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.paging.PagingData
import app.bridge2.DiaryDao
import app.feature.AppBridge
import app.diary.timeline.DiaryListItem as TimelineItem

/**
 * Keeps the timeline's paging stream across view recreation: the stream (liveData) built for the
 * filter it was built for (currentFilter), the observer last attached to it, and the diary DAO the
 * streams read from. TimelineFragment.observeFilters rebuilds the stream only when the filter
 * changes.
 */
class TimelineViewModel : ViewModel() {
    var liveData: LiveData<PagingData<TimelineItem>>? = null
    var currentFilter: DiarySearchFilterParam? = null
    var observer: Observer<PagingData<TimelineItem>>? = null
    val daoLazy: Lazy<DiaryDao> = lazy { AppBridge.getDatabase().diaryDao() }
}
