/*
 * Click listener for the login screen: kind 0 just closes the activity, and any other kind
 * requires the agreement checkbox to be checked first.
 */
package app.china

import android.view.View
import android.widget.Toast
import com.google.android.gms.internal.measurement.D1_2
import com.google.android.material.checkbox.MaterialCheckBox
import com.lp.channel.china.ChinaLoginActivity
import com.lp.channel.china.R
import com.lp.diff.common.bridge.CHLoginTarget
import app.feature.AppBridge

class ChinaLoginClickListener(
    private val activity: ChinaLoginActivity,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                activity.finish()
            }

            else -> {
                val uiState = activity.binding
                // Unchecked shows a toast and keeps the activity open; checked opens email login
                // only when D1_2.b is non-null, yet finishes the activity either way.
                if (!(uiState.checkBox as MaterialCheckBox).isChecked) {
                    Toast.makeText(activity, activity.getString(R.string.before_emile), Toast.LENGTH_SHORT).show()
                } else {
                    if (D1_2.b != null) {
                        AppBridge.openLogin(activity, CHLoginTarget.EMAIL_LOGIN)
                    }
                    activity.finish()
                }
            }
        }

    }
}
