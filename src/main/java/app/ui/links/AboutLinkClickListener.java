/*
 * Click handler for the about screen's policy links, where pageType picks which document opens.
 * Each branch opens an online page when ErrorReporter supplies a non-empty URL, otherwise a local
 * page chosen by a numeric content type. The URL is read on every click, not cached in the
 * listener.
 */
package app.ui.links;

import android.content.Intent;
import android.view.View;

import app.util6.ErrorReporter;

import com.lp.diary.time.lock.feature.about.AboutActivity;
import com.lp.diary.time.lock.feature.privacy.LocalLongTextPageActivity;
import com.lp.diary.time.lock.feature.privacy.OnlineLongTextPageActivity;

public final class AboutLinkClickListener implements View.OnClickListener {
    /**
     * 0 opens the privacy policy, 1 the user agreement, and any other value the premium terms.
     */
    public final int pageType;
    public final AboutActivity activity;

    public AboutLinkClickListener(AboutActivity aboutActivity, int pageType) {
        this.pageType = pageType;
        this.activity = aboutActivity;
    }

    @Override
    public final void onClick(View v) {
        switch (this.pageType) {
            case 0: {
                // A null or empty URL falls back to the local page with content type 1.
                String privacyPolicyUrl = ErrorReporter.getInstance().getPrivacyPolicyUrl();
                if (privacyPolicyUrl != null && privacyPolicyUrl.length() != 0) {
                    Intent intent = new Intent(activity, OnlineLongTextPageActivity.class);
                    intent.putExtra("CONTENT_TYPE", "POLICY_PRIVACY");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LocalLongTextPageActivity.class);
                    intent.putExtra("KEY_CONTENT_TYPE", 1);
                    activity.startActivity(intent);
                }
                break;
            }
            case 1: {
                String userAgreementUrl = ErrorReporter.getInstance().getUserAgreementUrl();
                if (userAgreementUrl != null && userAgreementUrl.length() != 0) {
                    Intent intent = new Intent(activity, OnlineLongTextPageActivity.class);
                    intent.putExtra("CONTENT_TYPE", "POLICY_USER");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LocalLongTextPageActivity.class);
                    intent.putExtra("KEY_CONTENT_TYPE", 2);
                    activity.startActivity(intent);
                }
                break;
            }
            // Other page types check the user-agreement URL as well. Online they request
            // POLICY_PREMIUM; locally they use content type 2, the same local page as type 1.
            default: {
                String userAgreementUrl = ErrorReporter.getInstance().getUserAgreementUrl();
                if (userAgreementUrl != null && userAgreementUrl.length() != 0) {
                    Intent intent = new Intent(activity, OnlineLongTextPageActivity.class);
                    intent.putExtra("CONTENT_TYPE", "POLICY_PREMIUM");
                    activity.startActivity(intent);
                } else {
                    Intent intent = new Intent(activity, LocalLongTextPageActivity.class);
                    intent.putExtra("KEY_CONTENT_TYPE", 2);
                    activity.startActivity(intent);
                }
                break;
            }
        }
    }
}
