/*
 * Single-method callback that receives an AppPrefs instance.
 */
package app.emoji;

import prefs.AppPrefs;

public interface ConfigLoadListener {
    void onConfigLoaded(AppPrefs prefs);
}
