/*
 * Replaces every literal occurrence of oldValue in text.
 */
package text;

public final class StringHelpers {
    private StringHelpers() {
    }

    public static String replace(String text, String oldValue, String newValue) {
        return text.replace(oldValue, newValue);
    }
}
