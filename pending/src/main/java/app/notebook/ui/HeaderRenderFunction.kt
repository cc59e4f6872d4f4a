/*
 * Wraps a call to NotebookHost.buildShelfLayout as a zero-argument function. The shelf layout,
 * host, header reference and container are captured at construction, so a caller can rebuild the
 * shelf header later without supplying anything.
 */
package app.notebook.ui

import android.widget.FrameLayout
import kotlin.jvm.internal.FunctionReferenceImpl
import kotlin.jvm.internal.Ref

class HeaderRenderFunction(
    private val shelfLayout: SwipeNavigationLayout,
    private val kit: NotebookHost,
    private val headerRef: Ref.ObjectRef<*>,
    private val container: FrameLayout
) : FunctionReferenceImpl(
    0,
    kotlin.jvm.internal.f::class.java,
    "renderHeader",
    "showShelf\$renderHeader(Ldev/obtafen/ui/NotebookShelfLayout;Ldev/obtafen/ui/ObtaFen;Lkotlin/jvm/internal/Ref\$ObjectRef;Landroid/widget/FrameLayout;)V",
    0
), Function0<Any?> {

    override fun invoke() {
        NotebookHost.buildShelfLayout(shelfLayout, kit, headerRef, container)
    }
}
