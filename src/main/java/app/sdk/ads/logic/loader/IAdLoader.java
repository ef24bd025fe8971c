/*
 * Lets callers load, show, check and close an ad without knowing its format.
 */
package app.sdk.ads.logic.loader;

import android.app.Activity;

public interface IAdLoader {
    void Close(Activity activity);
    void Load(String pos);
    void Show(Activity activity);
    boolean isLoaded();
}
