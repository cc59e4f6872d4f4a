package app.notebook.ui

/** Block that never completes normally: it always aborts with an "interrupted" error. */
val interruptingCoroutine: suspend InterruptibleScope.() -> Unit = {
  throw IllegalStateException("interrupted")
}
