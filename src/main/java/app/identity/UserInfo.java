/*
 * Carries no fields. equals is true for any two UserInfo instances and false for other types or
 * null, hashCode is one fixed constant, and toString returns the same fixed text every time.
 */
package app.identity;

/**
 * China user information
 */
public final class UserInfo {
    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof UserInfo)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return 179014946;
    }

    @Override
    public final String toString() {
        return "ChinaUserInfo(userId=china_user_123, email=user@example.com)";
    }
}
