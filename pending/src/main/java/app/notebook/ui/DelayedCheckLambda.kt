/*
 * Waits 180 ms, then asks the owner's cache to load the pages for this tag. Cancellation passes
 * through unchanged, but any other failure ends the owner's loading state.
 */
package app.notebook.ui

import app.dialog2.DialogActionLambda
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

class DelayedCheckLambda(private val owner: BaiduToken, private val tag: String) {
    suspend operator fun invoke() {
        try {
            delay(180L)
            owner.cache.loadPages(tag, DialogActionLambda(owner, 1, tag))
        } catch (throwable: CancellationException) {
            throw throwable
        } catch (throwable: Exception) {
            // A failure only touches state while its tag is still active, so an older tag's
            // failure leaves a newer load untouched.
            if (owner.activeTag == tag) {
                owner.loading = false
                owner.ready = true
                owner.refresh()
            }
        }
    }
}
