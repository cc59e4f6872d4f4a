/*
 * Forwards a fixed Boolean to a callback read from a Ref at click time, so the callback can be set
 * after creation; an unset callback throws as an unset lateinit would.
 */
package com.lp.diary.time.lock.feature.backup

import android.view.View
import kotlin.jvm.internal.Ref

class EndpointClickListener(
    private val endpointRef: Ref.ObjectRef<((Boolean) -> Unit)?>,
    private val enabled: Boolean,
) : View.OnClickListener {
    override fun onClick(v: View) {
        val selectEndpoint = endpointRef.element
            ?: throw UninitializedPropertyAccessException("lateinit property selectEndpoint has not been initialized")
        selectEndpoint(enabled)
    }
}
