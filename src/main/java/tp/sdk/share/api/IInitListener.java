/*
 * Listener told through OnInited whether WeChat setup has finished.
 */
package tp.sdk.share.api;

public interface IInitListener {
    void OnInited(boolean result);
}
