package typewriter

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.TextView

/**
 * Types a [TypewriterTask]'s lines into its TextView on the main thread, one character per step.
 * Message 1 with the task as obj starts the task or takes its next step; removing the task's
 * message 1 (or setting cancelled) stops it.
 */
object Typewriter {
    private const val CHAR_DELAY_MS = 60L
    private const val LINE_PAUSE_MS = 600L

    @JvmField
    val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val task = msg.obj as? TypewriterTask ?: return
            if (msg.what != 1 || task.cancelled) return
            when (task.step()) {
                TypewriterTask.Step.CHAR -> sendMessageDelayed(obtainMessage(1, task), CHAR_DELAY_MS)
                TypewriterTask.Step.LINE_END -> sendMessageDelayed(obtainMessage(1, task), LINE_PAUSE_MS)
                TypewriterTask.Step.DONE -> {}
            }
        }
    }
}

/**
 * The lines to type into [textView], line after line; [onText] receives the text shown so far
 * (the finished lines and the typed part of the current one).
 */
class TypewriterTask(
    @JvmField val textView: TextView,
    private val lines: Array<String>,
    private val onText: (CharSequence) -> Unit,
) {
    enum class Step { CHAR, LINE_END, DONE }

    @JvmField
    var cancelled = false

    private var line = 0
    private var chars = 0

    /** Shows one more character, and reports whether a line or the whole text was finished. */
    internal fun step(): Step {
        if (line >= lines.size) return Step.DONE
        textView.visibility = View.VISIBLE
        val current = lines[line]
        chars = minOf(chars + 1, current.length)
        val done = lines.take(line).joinToString("\n")
        onText(if (line == 0) current.substring(0, chars) else done + "\n" + current.substring(0, chars))
        if (chars < current.length) return Step.CHAR
        line++
        chars = 0
        return if (line < lines.size) Step.LINE_END else Step.DONE
    }
}
