/*
 * Callback contract with no argument, signalling only that something happened.
 */
package tp.sdk.share.api.Callback;

public interface WithVoid {
    void OnCall();
}
