/*
 * Lazily created singleton over a private preference file named "cross" that stores one int flag
 * per package name. putFlag writes 1 and commits synchronously, and getFlag reads the flag back
 * with a default of 0.
 */
package com.ralbelix.rich.cross.sdk.cross;

import android.content.Context;
import android.content.SharedPreferences;

public class CrossPrefs
{
    private static CrossPrefs instance = null;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private CrossPrefs(Context context)
    {
        preferences = context.getSharedPreferences("cross", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * The first caller's context builds the instance, and the context passed on later calls is not
     * used.
     */
    public static CrossPrefs getInstance(Context context)
    {
        if (instance == null)
            instance = new CrossPrefs(context);
        return instance;
    }

    public void putFlag(String pkgName)
    {
        editor.putInt(pkgName, 1);
        // commit returns only after the write completes, so the calling thread blocks until then.
        editor.commit();
    }

    public int getFlag(String pkgName)
    {
        return preferences.getInt(pkgName, 0);
    }
}
