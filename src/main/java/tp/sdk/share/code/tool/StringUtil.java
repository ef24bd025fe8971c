/*
 * Treats null and the empty string as blank; whitespace-only strings count as not blank.
 */
package tp.sdk.share.code.tool;

public class StringUtil {
    public static boolean isBlank(String s) {
        if (s == null) {
            return true;
        }
        if (s.isEmpty()) {
            return true;
        }
        return false;
    }
}
