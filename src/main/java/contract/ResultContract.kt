package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult

/**
 *
 * @param <I> Input type
 * @param <O> Output type
 */
abstract class ResultContract<in I, O>
{
    /**
     * Allows to check if this contract can be invoked for a given input synchronously. If yes, returns the
     * value wrapped in the [SynchronousResult] object; the default returns null.
     *
     * @param context receiver context used to start an activity
     * @param input the input of this contract
     * @return T wrapped in the [SynchronousResult] object.
     */
    open fun getSynchronousResult(
        context: Context,
        input: I?
    ): SynchronousResult<O>? {
        // Null means no synchronous result, so the caller goes on to createIntent.
        return null
    }

    /**
     * Create an intent that can be used to start an activity for result.
     *
     * @param context receiver context used to start an activity
     * @param input the input of this contract
     * @return the intent used to start an activity to handle this contract.
     */
    abstract fun createIntent(context: Context, input: I?): Intent

    /**
     * Convert the result obtained from activity into an output.
     *
     * @param resultCode the result code returned from activity
     * @param intent the [Intent] that carries the result data returned from activity; may be `null`.
     * @return the output of this result contract.
     */
    abstract fun parseResult(resultCode: Int, intent: Intent?): O?

}
