// Stand-in for the host IDE's PreferenceStoreManager: one preference file per class, in the folder
// the system property preferenceFolder names.
package com.evvania.katalon.preferences.internal;

import java.io.File;

public class PreferenceStoreManager {

    public static ScopedPreferenceStore getPreferenceStore(Class<?> owner) {
        return new ScopedPreferenceStore(new File(System.getProperty("preferenceFolder"), owner.getName() + ".prefs"));
    }
}
