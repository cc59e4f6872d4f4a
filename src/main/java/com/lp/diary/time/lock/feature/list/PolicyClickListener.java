/*
 * Opens the online long-text page for one of two policies when a view in a CommonBtnPannel is
 * clicked. The kind passed in picks the page: 0 shows the user policy, and any other value shows
 * the privacy policy. The choice is passed as the CONTENT_TYPE extra.
 */
package com.lp.diary.time.lock.feature.list;

import android.content.Intent;
import android.view.View;

import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity;

public final class PolicyClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final CommonBtnPannel this$0;

    public PolicyClickListener(CommonBtnPannel commonBtnPannel, int kind) {
        this.$r8$classId = kind;
        this.this$0 = commonBtnPannel;
    }

    @Override
    public final void onClick(View view) {
        // The panel's own Context both builds the Intent and starts it, so the listener holds no
        // Context of its own.
        CommonBtnPannel commonBtnPannel = this.this$0;
        switch (this.$r8$classId) {
            case 0: {
                Intent intent = new Intent(commonBtnPannel.getContext(), OnlineLongTextPageActivity.class);
                intent.putExtra("CONTENT_TYPE", "POLICY_USER");
                commonBtnPannel.getContext().startActivity(intent);
                return;
            }
            // Every kind other than 0, for example 1 or 7, ends up here and opens the privacy
            // policy.
            default: {
                Intent intent = new Intent(commonBtnPannel.getContext(), OnlineLongTextPageActivity.class);
                intent.putExtra("CONTENT_TYPE", "POLICY_PRIVACY");
                commonBtnPannel.getContext().startActivity(intent);
                return;
            }
        }
    }
}
