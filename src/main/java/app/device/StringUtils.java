/*
 * Treats null or empty as blank; whitespace-only strings are not blank.
 */
package app.device;

public class StringUtils {
    public static boolean isBlank(final String str) {
        return str == null || str.isEmpty();
    }
}
