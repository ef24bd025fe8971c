/*
 * Callback contract that delivers one string result through OnCall.
 */
package tp.sdk.share.api.Callback;

public interface WithString {
    void OnCall(String result);
}
