package app.callbacks

/**
 * Told once a diary's content has been put into the editor and its draft state restored
 * (DispatchTask kind 9, which SaveDiaryJob posts after building the content).
 */
fun interface DiaryLoadCallback {
    fun invoke()
}
