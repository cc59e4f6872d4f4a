// Library copies moved verbatim out of DispatchHolder. Only kind 17
// (the window-insets padding that BaiduPanWebAuthActivity sets) is built in the tree; the rest
// are copies of library internals that nothing reaches: Material's MultiViewUpdateListener
// listeners (27, 28, scale), Firebase DataTransport's registrar factories (13, 14), media3 player
// events and formatters (22-24), and small function objects (6, 7, 10, 18, 19). The class header
// below is the original one. Stays in pending.
package app.ui.dispatch

import android.animation.ValueAnimator
import android.view.View
import androidx.media3.common.Player.Listener as H_2
import androidx.media3.common.p_2
import androidx.media3.common.util.x_2
import androidx.media3.exoplayer.ExoPlaybackException
import androidx.media3.exoplayer.ExoTimeoutException
import androidx.work.impl.model.o_2
import app.diary.util2.ShelfLoader
import app.dispatch3.EmptyValue
import callback.Completer
import callback.Resolver
import com.google.firebase.datatransport.TransportRegistrar
import extractor.Disposable
import extractor.Marker
import extractor.fallback.FallbackDisposable
import extractor.primary.PrimaryDisposable
import function.Mapper
import holder.EmptyValueBox
import holder.ValueBox
import layout.Policy
import media.UtilAdapter
import pipeline.Stage
import stream.Sink
import text.ExecutorProvider
import transform.Transformer
import java.nio.charset.Charset

private class DispatchHolderLibraryCopies(private val kind : Int): Mapper<Any?, Any?>, Transformer, Marker, Resolver,
 Stage, ViewListener, Policy, androidx.compose.animation.core.b_2, Sink,
 androidx.media3.common.util.ListenerSet.Event<Any?>, com.google.android.material.internal.h_2 {

    /**
     * input must already be the type its kind expects, or the cast throws ClassCastException. Kind
     * 6 ignores input.
     */
    override fun apply(input: Any?): Any? {
        when (kind) {
            18 -> {
                return EmptyValueBox(input as EmptyValue)
            }
            19 -> return (input as ValueBox).value
            // For example, a = "x" and b = 3 give "x: 3".
            22 -> return (input as p_2).run { "$a: $b"}
            23 -> return UtilAdapter(input as x_2)
            6 -> return EmptyValue.VALUE
            7 -> {
                val shelf = input as ShelfLoader
                // The encoded text is turned into UTF-8 bytes.
                return ShelfEncoder.format.encode(shelf).toByteArray(Charset.forName("UTF-8"))
            }
            else -> {
                // This is the default for all unlisted kinds. A null list returns null; otherwise
                // it returns one a() result per element, in order.
                val specs = input as List<o_2>?
                val result = specs?.map { it.a() }
                return result
            }
        }
    }

    override fun createDisposables(): Array<Disposable> {

        // Only kind 10 gets the primary disposable; every other kind gets the fallback.
        val disposable: Disposable = when(kind){
           10 -> PrimaryDisposable()
            else ->  FallbackDisposable()
        }
        return arrayOf(disposable)
    }

    /**
     * Kind 27 moves along x, 28 along y, and any other kind scales both axes by the same value. A
     * null animator or view throws, and animatedValue must be a Float.
     */
    override fun c(animator: ValueAnimator?, view: View?) {
        when(kind){
            27 -> {
                view!!.translationX = animator!!.animatedValue as Float
            }
            28 -> {
                view!!.translationY = animator!!.animatedValue as Float
            }
            else ->  {
                view!!.scaleX = animator!!.animatedValue as Float
                view!!.scaleY = animator!!.animatedValue as Float
            }
        }

    }

    override fun check(
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        flags: Int
    ): Boolean {
        // Returns false for every kind and every bound.
        return false
    }

    override fun create(container: ExecutorProvider?): Any? {
        return when(kind){
            13 ->  TransportRegistrar.c(container)
            14 ->  TransportRegistrar.b(container)
            else ->  TransportRegistrar.a(container)
        }
    }

    override fun resolve(completer: Completer?): Any {
        // Always throws, whatever completer is passed.
        throw NullPointerException()
    }

    override fun  invoke(value: Any) {
        when(kind){
            24 -> {
                // Kind 24 hands the player a timeout error; every other kind calls w() instead.
                val playbackException: ExoPlaybackException = ExoPlaybackException
                    .createForUnexpected(
                        ExoTimeoutException(1),
                        1003
                    )
                val player =value as H_2
                player.onPlayerError(playbackException)
            }
            else ->  {
                val  player = value as H_2
                player.onRenderedFirstFrame()
            }
        }
    }

}
