package panel

/** What a panel asks its host to do (SoundRecordView → ResultCallback.dispatchAction). */
enum class ActionType {
    /** Start (value true) or stop (value false) recording. */
    SOUND,

    /** Resume (value true) or pause (value false) recording. */
    SOUND_PAUSE,

    /** Finish a paused or stopped recording and hand the file over. */
    TOOL_SEND_RECORD,
}
