/*
 * Builds an ActionDialog with no title, a transparent window and the premium-feature layout, then
 * binds its card, icon, text and button views. Touches and back presses cannot cancel it, so only
 * the two buttons close it, and both just dismiss it. Dismissing resets selectedIndex to -1, the
 * value it starts with.
 */
package com.lp.common.uimodule.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Window
import com.lp.common.uimodule.R
import app.dialog.ActionDialog

class PremiumFeatureDialog {

    class Builder(context: Context) {
        init {
            val actionDialog = ActionDialog(context)
                .apply {
                    items = emptyList()
                    selectedIndex = -1
                    // requestWindowFeature must run before setContentView, because the platform
                    // throws if a window feature is requested after content is set.
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setContentView(R.layout.premium_vip_feature_dialog_layout)
                    setCancelable(false)            //点击不会取消
                    setCanceledOnTouchOutside(false) //点击不会取消
                    cardView = findViewById(2131361953)
                    ivIcon = findViewById(2131362625)
                    tvTitle = findViewById(2131362226)
                    tvContent = findViewById(2131362310)
                    btn1 = findViewById(2131361989)
                    tvBtn1 = findViewById(2131362088)
                    btnCancel = findViewById(2131362006)
                    tvCancel = findViewById(2131362091)
                    btn1.setOnClickListener { dismiss() }
                    btnCancel.setOnClickListener { dismiss() }
                    setOnDismissListener { selectedIndex = -1 }
                }
        }
    }
}
