/*
 * Callback contract that hands one boolean result back to its caller.
 */
package tp.sdk.share.api.Callback;

public interface WithBoolean {
    void OnCall(boolean result);
}
