package app.notebook.ui

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.media.list.MediaListItem
import com.drake.brv.BindingAdapter
import com.lp.diary.time.lock.R
import com.lp.diary.time.lock.feature.editor.view.MediaItemBinder
import com.lp.diary.time.lock.feature.editor.view.MediaReorderCallback
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView

/** Setup block for the media list: item layout, binding and drag reordering. */
internal fun editorMediaSetup(black: Boolean, metaLayoutView: MetaLayoutView): BindingAdapter.(RecyclerView) -> Unit =
    { recycler ->
        addType<MediaListItem>(R.layout.notebook_bottomsheet_addmeta)

        onBind(MediaItemBinder(black, recycler, metaLayoutView))

        itemTouchHelper = ItemTouchHelper(MediaReorderCallback(black, metaLayoutView))
    }
