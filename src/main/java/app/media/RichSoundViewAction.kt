/*
 * Acts as a one-argument callback for a RichSoundLayoutView, with behaviour fixed by the
 * constructor that built it. The one-argument constructor gives a play/pause toggle. The
 * constructor with the extra string gives a handler that tells the enclosing HyperTextEditorView
 * its parse has finished.
 */
package app.media

import android.widget.ImageView
import com.ns.yc.yccustomtextlib.edit.feature.sound.RichSoundLayoutView
import richeditor.view.HyperTextEditorView

internal class RichSoundViewAction private constructor(
    private val kind: Int,
    private val view: RichSoundLayoutView
) : (Any?) -> Unit {

    constructor(view: RichSoundLayoutView) : this(0, view)

    constructor(view: RichSoundLayoutView, dummy: String) : this(1, view)

    override fun invoke(param: Any?) {
        when (kind) {
            0 -> {
                val playButton = param as ImageView
                // Taps are ignored while a seek drag is in progress, that is, while seekTarget is
                // non-null.
                if (view.seekTarget != null) return
                if (view.isPlaying) {
                    view.pause()
                } else {
                    val path = view.getSoundPath()
                    if (path != null) {
                        // Before playback starts, the editor is given this view's uuid with false.
                        // When getSoundPath returns null, nothing happens.
                        view.binding?.let {
                            (it.target as HyperTextEditorView).updateSoundPlayback(view.uuid, false)
                        }
                        view.startPlayback(path)
                    }
                }
            }
            else -> {
                @Suppress("UNUSED_VARIABLE")
                val remove = param as Boolean
                view.binding?.let {
                    (it.target as HyperTextEditorView).onParseFinished()
                }
            }
        }
    }
}
