package app.diary.dispatch

import E.a_2
import E.d_2
import E.j_2
import I1.v0_2
import I1.w_2
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.common.util.concurrent.ListenableFuture
import com.lp.diary.time.lock.feature.photowall.PhotoWallActivity
import p.H_2
import p.m_2
import java.util.ArrayList

/**
 * Plays one of two roles, chosen by constructor: an insets listener (View and RecyclerView) or an
 * async step (m_2 and ArrayList). Each method casts the fields to its own role's types, so calling
 * the other role's method throws ClassCastException.
 */
class WallInsetsListener private constructor(
    val minTop: Int,
    val header: Any,  // View or m_2
    val content: Any,  // RecyclerView or ArrayList
    val topOffset: Int,
    val bottomOffset: Int
) : w_2, a_2<Void?, Any?> {

    constructor(
        minTop: Int,
        header: View,
        content: RecyclerView,
        topOffset: Int,
        bottomOffset: Int
    ) : this(minTop, header as Any, content as Any, topOffset, bottomOffset)

    constructor(
        control: m_2,
        outputs: ArrayList<*>,
        minTop: Int,
        topOffset: Int,
        bottomOffset: Int
    ) : this(minTop, control, outputs, topOffset, bottomOffset)

    override fun apply(input: Void?): ListenableFuture<Any?> {
        val control = (header as m_2).o_3
        val pipeline = control.f(minTop, topOffset, bottomOffset)
        val started = d_2.a(pipeline.a(topOffset))
        val next = C6.f(pipeline, topOffset, content as ArrayList<*>)
        val executor = pipeline.b
        val chain = j_2.j(started, next, executor)
        chain.f(H_2(0, pipeline), executor)

        return j_2.f(chain)
    }

    override fun onApplyWindowInsets(view: View, windowInsets: v0_2): v0_2 {
        val v = PhotoWallActivity.defaultFlag
        val systemInsets = windowInsets.a.g(135)
        val top = systemInsets.b
        // Header top padding never drops below minTop, even when the reported top inset is
        // smaller.
        val maxTop = maxOf(minTop, top)

        // The root gets only horizontal padding. The vertical insets go to the header and the list
        // instead.
        view.setPadding(systemInsets.a, 0, systemInsets.c, 0)
        val headerView = header as View
        headerView.setPadding(headerView.paddingLeft, maxTop, headerView.paddingRight, headerView.paddingBottom)
        val listView = content as RecyclerView
        // The list starts topOffset below the header's padding. Example: minTop 24, top 48,
        // topOffset 56 gives header 48 and list 104.
        listView.setPadding(listView.paddingLeft, maxTop + topOffset, listView.paddingRight, systemInsets.d + bottomOffset)

        return windowInsets
    }
}
