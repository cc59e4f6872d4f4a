/*
 * Applies system-bar and display-cutout insets to the photo wall. The root view takes the side
 * insets. The header gets a top padding no smaller than a fixed minimum. The list is padded by
 * fixed offsets beyond the header top and the bottom inset. Every pass recomputes from the values
 * given at construction, so repeated passes never add up.
 */
package app.diary.dispatch

import androidx.camera.core.impl.utils.futures.AsyncFunction
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.common.util.concurrent.ListenableFuture
import java.util.ArrayList

/**
 * The header and content are stored untyped and are cast back to View and RecyclerView when insets
 * arrive; the public constructor supplies exactly those types.
 */
class WallInsetsListener private constructor(
    val minTop: Int,
    val header: Any,  // View or m_2
    val content: Any,  // RecyclerView or ArrayList
    val topOffset: Int,
    val bottomOffset: Int
) : OnApplyWindowInsetsListener, AsyncFunction<Void?, Any?> {

    constructor(
        initialHeaderTop: Int,
        header: View,
        contentArea: RecyclerView,
        initialContentTop: Int,
        initialContentBottom: Int
    ) : this(initialHeaderTop, header as Any, contentArea as Any, initialContentTop, initialContentBottom)

    // The capture-pipeline step that nothing builds: see WallInsetsListenerLibraryCopies.kt.
    override fun apply(input: Void?): ListenableFuture<Any?> = error("no call site builds this role, see WallInsetsListenerLibraryCopies.kt")

    override fun onApplyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // 135: status, navigation and caption bars plus the display cutout.
        val systemInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        val top = systemInsets.top
        // With a minimum of 24 and a status bar of 63, the top padding is 63; with no top inset,
        // it stays 24.
        val maxTop = maxOf(minTop, top)

        // The root view keeps only the horizontal insets, and its top and bottom padding are
        // forced to zero.
        view.setPadding(systemInsets.left, 0, systemInsets.right, 0)
        val headerView = header as View
        headerView.setPadding(headerView.paddingLeft, maxTop, headerView.paddingRight, headerView.paddingBottom)
        val listView = content as RecyclerView
        // The list's top padding is the header top plus topOffset; its bottom padding is the
        // bottom inset plus bottomOffset.
        listView.setPadding(listView.paddingLeft, maxTop + topOffset, listView.paddingRight, systemInsets.bottom + bottomOffset)

        return windowInsets
    }
}
