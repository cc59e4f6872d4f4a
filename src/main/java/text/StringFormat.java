package text;

/**
 * Small string-building steps shared by the toString() methods and log lines, plus the ordinal and
 * equality of enum values that are kept as ints (a value is its ordinal plus one).
 */
public final class StringFormat {
    private StringFormat() {
    }

    /** sb + value + suffix, as a String. */
    public static String appendValue(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String appendValueAndBuild(StringBuilder sb, Object value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String appendIntAndBuild(StringBuilder sb, int value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String appendInt(StringBuilder sb, int value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String finishWithInt(StringBuilder sb, int value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String appendAndBuild(StringBuilder sb, Object value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String build(StringBuilder sb, Object value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String finishWithObject(StringBuilder sb, Object value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    public static String appendWithSuffix(StringBuilder sb, Object value, String suffix) {
        return appendValue(sb, value, suffix);
    }

    /** prefix + value + suffix, e.g. format(0, "Step must be positive, was: ", ".") gives "Step must be positive, was: 0.". */
    public static String format(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** first + a + second + b + third, left open for more appends. */
    public static StringBuilder buildDateLog(int a, int b, String first, String second, String third) {
        return new StringBuilder().append(first).append(a).append(second).append(b).append(third);
    }

    /** The ordinal of an enum value kept as an int (ordinal plus one). */
    public static int ordinal(int value) {
        return value - 1;
    }

    public static int ordinalOf(int value) {
        return ordinal(value);
    }

    /** Whether two enum values kept as ints are the same constant. */
    public static boolean shouldLog(int a, int b) {
        return a == b;
    }
}
