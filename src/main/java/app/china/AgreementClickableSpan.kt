/*
 * A ClickableSpan for the agreement links in the login text, whose behaviour is chosen by kind.
 * Kind 0 opens the privacy policy and kind 1 the user agreement, but only when D1_2.b is non-null.
 * Each picks an online page if ErrorReporter holds a non-empty URL for that document, otherwise a
 * local page selected by an integer extra. updateDrawState gives kinds 0 and 1 a fixed colour with
 * no underline, and other kinds keep the default span look.
 */
package app.china

import android.content.Intent
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.holder.HolderTarget
import app.util6.ErrorReporter
import com.google.android.gms.internal.measurement.D1_2
import com.lp.channel.china.ChinaLoginActivity
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity

class AgreementClickableSpan : ClickableSpan {

    /**
     * Drives both onClick and updateDrawState; the second constructor always sets 2, while the
     * first passes the caller's value through unchecked.
     */
    private val kind: Int

    /**
     * Held as Any because kinds 0 and 1 cast it to ChinaLoginActivity; the HolderTarget
     * constructor pairs its target with kind 2, which never casts.
     */
    private val target: Any


    constructor(target: ChinaLoginActivity, kind: Int) {
        this.kind = kind
        this.target = target
    }

    constructor(target: HolderTarget) : super() {
        this.kind = 2
        this.target = target
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                if (D1_2.b != null) {
                    val activity = target as ChinaLoginActivity
                    val privacyUrl = ErrorReporter.instance().privacyPolicyUrl

                    // Example: a null or empty privacyPolicyUrl opens LocalLongTextPageActivity
                    // with KEY_CONTENT_TYPE 1, and the user-agreement branch below uses 2 in the
                    // same case.
                    if (!privacyUrl.isNullOrEmpty()) {
                        val intent = Intent(activity, OnlineLongTextPageActivity::class.java).apply {
                            putExtra("CONTENT_TYPE", "POLICY_PRIVACY")
                        }
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, LocalLongTextPageActivity::class.java).apply {
                            putExtra("KEY_CONTENT_TYPE", 1)
                        }
                        activity.startActivity(intent)
                    }
                }
            }

            1 -> {
                if (D1_2.b != null) {
                    val activity = target as ChinaLoginActivity
                    val userUrl = ErrorReporter.instance().userAgreementUrl

                    if (!userUrl.isNullOrEmpty()) {
                        val intent = Intent(activity, OnlineLongTextPageActivity::class.java).apply {
                            putExtra("CONTENT_TYPE", "POLICY_USER")
                        }
                        activity.startActivity(intent)
                    } else {
                        val intent = Intent(activity, LocalLongTextPageActivity::class.java).apply {
                            putExtra("KEY_CONTENT_TYPE", 2)
                        }
                        activity.startActivity(intent)
                    }
                }
            }

            2 -> {
            }

            else -> {}
        }

    }

    override fun updateDrawState(paint: TextPaint) {
        when (kind) {
            0 -> {
                paint.color = Color.parseColor("#5A7CA9")
                paint.isUnderlineText = false
            }

            1 -> {
                paint.color = Color.parseColor("#5A7CA9")
                paint.isUnderlineText = false
            }


            2 -> super.updateDrawState(paint)

            else -> super.updateDrawState(paint)
        }


    }
}
