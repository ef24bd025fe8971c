/*
 * The operations AdManager calls on each per-type group manager: set up, load by group name,
 * check, show, close and set a listener.
 */
package t.sdk.tp.logic.group;

import android.app.Activity;

import app.sdk.ad.IAdListener;

public interface IGroupMgr {

    void InitAdGroup();

    void Load(String key);

    boolean isLoaded();

    void Show(Activity activity);

    void Close(Activity activity);

    void SetListener(IAdListener listener);
}
