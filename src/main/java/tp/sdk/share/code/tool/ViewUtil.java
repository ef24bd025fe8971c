/*
 * Holds only a nested enum of resource type names, with no methods.
 */
package tp.sdk.share.code.tool;

public class ViewUtil {
    public enum ResType {
        /**
         * The lowercase names make name() return lowercase text, such as "string".
         */
        string,
        id,
        integer,
        layout,
    }
}
