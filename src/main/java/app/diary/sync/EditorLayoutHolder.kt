/*
 * Holds the views and coroutine scope of one editor layout, plus a pending state integer and two
 * lazily built helpers. One helper is a ToolbarLayoutHelper over the rich text editor and input
 * toolbar; the other is a Handler on the main looper.
 */
package app.diary.sync

import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lp.diary.time.lock.feature.editor.view.MetaLayoutView
import com.lp.diary.time.lock.feature.editor.view.RichTextEditorView
import com.lp.diary.time.lock.feature.toolbar.InputToolBar
import kotlinx.coroutines.CoroutineScope

class EditorLayoutHolder(
    @JvmField val activity: AppCompatActivity?,
    @JvmField val scope: CoroutineScope,
    @JvmField val contentPanel: View, panelView: View?,
    @JvmField val inputToolBar: InputToolBar?, @JvmField val richTextEditor: RichTextEditorView?,
    @JvmField val metaLayout: MetaLayoutView?,
    @JvmField val bottomView: View?
) {
    @JvmField val panelView: View? = panelView
    @JvmField var pendingState: Int = 0

    @JvmField val toolbarLazy: Lazy<ToolbarLayoutHelper> = lazy {
        // Both views are force-unwrapped, so reading toolbarLazy.value directly throws when either
        // is null. getToolbarHelper checks them first and returns null instead.
        ToolbarLayoutHelper(scope, richTextEditor!!, inputToolBar!!)
    }
    @JvmField val layoutLazy: Lazy<Handler> = lazy { Handler(Looper.getMainLooper()) }

    fun getToolbarHelper(): ToolbarLayoutHelper? {
        if (richTextEditor == null || inputToolBar == null) return null
        return toolbarLazy.value
    }
} // EditorLayoutHolder
