package app.mood2

import com.lp.diary.time.lock.feature.mood.MoodScoreSelector

/**
 * Listeners MoodScoreSelector puts on its BidirectionalMoodSeekBar. Kind 0 gets the integer value
 * (-100..100): it becomes the selector's score, the mood icon follows it and onScoreChangeListener
 * hears it. Any other kind gets the actual mood score and passes it to
 * onActualValueChangeListener.
 */
class SeekBarListener(private val selector: MoodScoreSelector, private val kind: Int) : (Any?, Boolean) -> Unit {
    override fun invoke(value: Any?, fromUser: Boolean) {
        when (kind) {
            0 -> {
                val score = value as Int
                selector.score = score
                selector.updateMoodIcon(score)
                selector.onScoreChangeListener?.invoke(score)
            }
            else -> selector.onActualValueChangeListener?.invoke(value as Float)
        }
    }
}
