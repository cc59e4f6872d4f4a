package controls

/**
 * Something that can be told to finish: [onFinish] runs its finishing step. ItemTransform kind 2
 * (a reference to `finish()` bound to the holder) invokes it; the notebook PDF export hands its
 * running scope in as the holder (ImageLoadLambda).
 */
interface FinishHandle {
    val onFinish: () -> Unit
}
