/*
 * Behaves as a plain AppCompatTextView: setText only forwards to super, and @JvmOverloads gives
 * constructors taking a context with or without attributes.
 */
package com.lp.common.uimodule.text

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

internal class SDAdaptiveTextView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    override fun setText(text: CharSequence?, type: BufferType) {
        super.setText(text, type)
    }

}
