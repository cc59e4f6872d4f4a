/*
 * Holds three Feature descriptors, each a feature name paired with a version number; the
 * credential-listing one carries version 2 and the other two version 1.
 */
package auth.passkey;

import com.google.android.gms.common.Feature;

public abstract class PasskeyFeatures {
    public static final Feature USER_VERIFYING_CREDENTIAL_AVAILABLE = new Feature("is_user_verifying_platform_authenticator_available_for_credential", 1);
    public static final Feature USER_VERIFYING_AVAILABLE = new Feature("is_user_verifying_platform_authenticator_available", 1);
    public static final Feature LIST_CREDENTIALS = new Feature("privileged_api_list_credentials", 2);
}
