/*
 * Builds the account screen: it inflates a layout, checks that each required child is present, and
 * wraps them in an EmailAccountBinding. It then wires the click listeners and shows the user's
 * email. The checks in onCreate are nested in a fixed order. Only when every check passes does it
 * set the content view and return; otherwise it throws, naming the last id tried. getScreenInfo
 * and applyTheme both read binder, so they depend on onCreate having assigned it.
 */
package com.lp.diary.time.lock.feature.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.launch.BaseActivity
import binding.EmailAccountBinding
import com.bumptech.glide.d
import com.google.android.material.card.MaterialCardView
import app.theme.ThemeColors
import listener.ActionClickListener
import app.ui.insets.ScreenInfo
import china.user.ChinaUserCoreInfo
import pay.PaySuccessFlagHolder
import com.google.android.gms.internal.measurement.D1_2

class UserAccountManagerActivity : BaseActivity() {

    /**
     * Assigned only on the success path of onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binder: EmailAccountBinding

    override fun getScreenInfo(): ScreenInfo {
        val root = binder.screenRoot as ConstraintLayout
        // The root is passed twice; the flags differ from PremiumActivity's call only in the
        // fourth argument, which is true here and false there.
        return ScreenInfo(this, root, root, false, true, true)
    }

    /**
     * Only the logout card is tinted here, using the theme's baseColor.
     */
    override fun applyTheme(colorEvent: ThemeColors) {
        if (colorEvent is ThemeColors) {
            (binder.btnExitLogin as MaterialCardView).setCardBackgroundColor(colorEvent.baseColor)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated with no parent, so the returned view is the layout's own root, which becomes
        // the content view below.
        val view: View = LayoutInflater.from(this).inflate(2131558460, null, false)
        // Tracks the view id being looked up so a missing one can be reported
        var id = 2131361848
        val titleView = D1_2.n<android.view.View>(2131361848, view) as TextView?
        if (titleView != null) {
            id = 2131361953
            val backButton = D1_2.n<android.view.View>(2131361953, view) as ImageView?
            if (backButton != null) {
                id = 2131361959
                val optionCard = D1_2.n<android.view.View>(2131361959, view) as MaterialCardView?
                if (optionCard != null) {
                    id = 2131361965
                    val colorCard = D1_2.n<android.view.View>(2131361965, view) as MaterialCardView?
                    if (colorCard != null) {
                        id = 2131362147
                        // This child is required but not kept; only its presence is checked.
                        if ((D1_2.n<android.view.View>(2131362147, view) as TextView?) != null) {
                            // This cast throws ClassCastException if the layout's root is not a
                            // ConstraintLayout; the same root is passed twice to the binding.
                            val layout = view as ConstraintLayout
                            // Unlike the earlier checks, id is updated only after this check
                            // fails, so a missing view here still reports its own name.
                            if ((D1_2.n<android.view.View>(2131363162, view) as TextView?) != null) {
                                binder = EmailAccountBinding(layout, titleView, backButton, optionCard, colorCard, layout, 14)
                                setContentView(layout)

                                // One listener class serves three buttons, told apart by the int
                                // passed in: 0 for close, 1 for logout, 3 for delete account.
                                d.i(binder.btnClose as ImageView, ActionClickListener(this, 0))

                                // After this listener is set, the account text is filled only when
                                // the held user info is a ChinaUserCoreInfo; a null or other value
                                // leaves the text from the layout.
                                d.i(binder.btnExitLogin as MaterialCardView, ActionClickListener(this, 1))

                                (PaySuccessFlagHolder.userInfoData.value as? ChinaUserCoreInfo)?.let {
                                    (binder.account as TextView).text = it.email
                                }

                                d.i(binder.btnDeleteAccount as MaterialCardView, ActionClickListener(this, 3))
                                // Returning here skips the throw below, which runs only when a
                                // required child is missing.
                                return
                            }
                            id = 2131363162
                        }
                    }
                }
            }
        }
        // id holds the last id checked; for example, a missing option card leaves it at
        // 2131361959, so the message names that view's resource.
        val resourceName = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
