package app.diary.dispatch

import E.d_2
import E.j_2
import p.H_2
import p.m_2
import java.util.ArrayList

// WallInsetsListener's second role, moved verbatim: a copy of a CameraX
// capture-pipeline step (an AsyncFunction over the library's internal p.m_2 control, E.j_2 futures
// and C6) that nothing in the tree builds; p.m_2, E.d_2, E.j_2 and p.H_2 exist nowhere. Stays in
// pending.
private class WallInsetsListenerCopies(val minTop: Int, val header: Any, val content: Any, val topOffset: Int, val bottomOffset: Int) {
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
}
