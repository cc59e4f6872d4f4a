package app.mood2

import viewinit.LayoutInitData

/**
 * The init data MoodScoreSelector hands its base view. It carries nothing; passing it makes the
 * base view run initWithData, where the selector sets up its icon cache and seek bar.
 */
object MoodScoreSelectorInitData : LayoutInitData
