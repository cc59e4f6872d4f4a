package errors

/**
 * Rethrows what no caller should swallow: ThreadDeath and virtual-machine errors other than
 * OutOfMemoryError. Anything else returns, so the caller can turn it into a failure result.
 */
fun Throwable.throwIfFatal() {
    if (this is ThreadDeath || this is VirtualMachineError && this !is OutOfMemoryError) {
        throw this
    }
}

/**
 * Rethrows a CancellationException found anywhere in [throwable]'s cause chain, unwrapped, so a
 * cancelled media copy is not reported as a resource failure.
 */
fun rethrowMediaPickerResultBoundaryCancellation(throwable: Throwable) {
    var cause: Throwable? = throwable
    while (cause != null) {
        if (cause is java.util.concurrent.CancellationException) throw cause
        cause = cause.cause
    }
}
