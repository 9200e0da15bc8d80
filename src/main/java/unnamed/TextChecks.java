package unnamed;

/**
 * Null-safe checks on text, as the preferences and the number dialogs use them; the same checks as
 * StringUtils.
 */
public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isEmpty(CharSequence text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(CharSequence text) {
        return StringUtils.isNotEmpty(text);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isBlank(CharSequence text) {
        return StringUtils.isBlank(text);
    }
}
