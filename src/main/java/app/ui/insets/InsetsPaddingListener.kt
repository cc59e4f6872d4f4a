/*
 * Pads the attached view so its content clears the system bars and display cutout, plus the
 * keyboard on SDK 35+. On each inset pass it casts the Any? fields back to their constructor
 * types, sets the padding, then reports the top and bottom of safeInsets to the optional callback.
 */
package app.ui.insets

import android.os.Build
import android.view.View
import androidx.core.graphics.Insets
import com.tencent.mm.opensdk.modelbiz.a_2
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import kotlin.jvm.internal.Ref
import kotlin.math.max

/**
 * Pads a screen's content for the system bars, the display cutout and (from SDK 35) the keyboard,
 * as its ScreenInfo asks.
 */
class InsetsPaddingListener : OnApplyWindowInsetsListener {
    /**
     * Holds a ScreenInfo; a value of any other type makes the cast in onApplyWindowInsets throw.
     */
    val target: Any?
    val flag: Boolean
    val state: Any?
    val payload: Any?

    constructor(
        screenInfo: ScreenInfo,
        notNeedStatusBarPadding: Boolean,
        notNeedNavigationBarPadding: Ref.BooleanRef,
        onSafeInsetsReady: ((Int, Int) -> Unit)?
    ) {
        target = screenInfo
        flag = notNeedStatusBarPadding
        // The Ref.BooleanRef itself is stored, so changing its element later changes the bottom
        // padding on the next inset pass, unlike flag, which is fixed at construction.
        state = notNeedNavigationBarPadding
        payload = onSafeInsetsReady
    }

    @Suppress("UNCHECKED_CAST")
    override fun onApplyWindowInsets(
        view: View,
        insetsCompat: WindowInsetsCompat
    ): WindowInsetsCompat {
        val screenInfo = target as ScreenInfo
        val impl = insetsCompat
        val statusBarInsets = impl.getInsets(1)
        val navBarInsets = impl.getInsets(2)
        val systemBarInsets = impl.getInsets(7)
        val cutoutInsets = impl.getInsets(128)
        val safeInsets = Insets.max(systemBarInsets, cutoutInsets)
        val version = Build.VERSION.SDK_INT

        // Below SDK 35 the side padding ignores navigation bars: statusBarInsets (0,80,0,0) with
        // cutoutInsets (100,0,0,0) gives left 100 and right 0.
        val internalValue =
            if (version >= 35) safeInsets else Insets.max(statusBarInsets, cutoutInsets)

        val imeBottom =
            if (screenInfo.avoidKeyboard && version >= 35) impl.getInsets(8).bottom else 0

        val standardTop = if (flag) 0 else safeInsets.top

        val navBarBottom = if ((state as Ref.BooleanRef).element) 0 else safeInsets.bottom
        // With the keyboard open, max(900, 48) gives 900; with it closed, imeBottom is 0, so the
        // result is 48.
        val paddingBottom = max(imeBottom, navBarBottom)

        view.setPadding(
            internalValue.left,
            standardTop,
            internalValue.right,
            paddingBottom
        )

        val content = "setOnApplyWindowInsetsListener safeInsets:" +
                "$safeInsets navigationBar h:${navBarInsets.bottom} "
        a_2.s(Thread.currentThread().name, ":", content, "setPaddingForContent")

        (payload as ((Int, Int) -> Unit)?)?.invoke(safeInsets.top, safeInsets.bottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insetsCompat
    }
}
