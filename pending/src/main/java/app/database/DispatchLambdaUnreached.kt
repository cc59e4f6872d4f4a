/*
 * Holds a kind code and a target, and invoke dispatches on the kind: kind 22 disposes the target
 * as a Disposable, and every other kind leaves it untouched; both paths return Unit.
 */
package app.database

import android.content.ContextWrapper
import android.database.sqlite.SQLiteOpenHelper
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.InputMethodManager
import androidx.compose.runtime.Recomposer
import androidx.compose.ui.node.LayoutNode
import app.concurrency.Disposable
import app.feature.AppBridge
import app.indicator.DotsUpdater
import app.inflation.WrappedLayoutInflater
import app.inflation.context.InflationContextWrapper
import app.keyboard.KeyboardController
import app.launch.BaseBindingFragment
import app.layout.AppVersion
import app.sqlite.DatabaseRef
import app.sqlite.DbHandle
import app.sqlite.SqliteHelper
import app.text3.TextInputWrapper
import app.util.CollectionUtils3
import app.util.ListUtils
import com.github.ihsg.patternlocker.PatternIndicatorView
import com.tbuonomo.viewpagerdotsindicator.BaseDotsIndicator
import compose.collection.OpenHashMap
import java.io.File
import java.math.BigInteger
import java.security.cert.X509Certificate
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Lambda
import net.soltezo.RouteInfo
import ui.collection.NodeVector
import ui.focus.FileProducer
import ui.focus.FocusActions
import ui.focus.FocusChildRequest
import ui.focus.FocusTarget
import ui.graphics.RectOutline
import ui.layout.CompatNode
import ui.layout.DelegatingNode
import ui.layout.LayoutItem
import ui.layout.LayoutLambdas
import ui.layout.LayoutState
import ui.layout.MeasurePass
import ui.layout.NodeTraversal
import ui.layout.SharedLayout
import ui.node.ChainNode

// App branch of DispatchLambda moved verbatim: no call site constructs kind 22 and app.concurrency.Disposable exists nowhere.
private class DispatchLambdaUnreached(@JvmField val kind: Int, @JvmField val target: Any?) {
    /**
     * The result is Unit on every path, so a caller cannot tell from it whether dispose ran.
     */
    fun invoke(): Any? {
        when (kind) {
            // A null or non-Disposable target with kind 22 throws at the cast, before dispose
            // runs.
            22 -> {
                (target as Disposable).dispose()
                return Unit
            }
        }
        // Reached for any kind other than 22, such as kind 0, without reading target.
        return Unit
    }
}
