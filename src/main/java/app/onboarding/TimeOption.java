/*
 * Immutable pair of an emoji and a title resource for a time option, compared by value in the same
 * way as RoleOption.
 */
package app.onboarding;

public final class TimeOption {
    public final int titleRes;
    public final String emoji;

    public TimeOption(String emoji, int titleRes) {
        this.emoji = emoji;
        this.titleRes = titleRes;
    }

    public boolean equals(Object other) {
        // Both the emoji and the title id must match for equality; a null emoji makes equals and
        // hashCode throw.
        return this == other || other instanceof TimeOption
                && this.emoji.equals(((TimeOption) other).emoji)
                && ((TimeOption) other).titleRes == this.titleRes;
    }

    public int hashCode() {
        // Uses the same fields as equals, so equal options always produce the same hash.
        return this.emoji.hashCode() * 31 + Integer.hashCode(this.titleRes);
    }

    public String toString() {
        return "TimeOption(emoji=" + this.emoji + ", titleRes=" + this.titleRes + ")";
    }
}
