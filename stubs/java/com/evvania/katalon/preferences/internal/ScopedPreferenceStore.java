// Stand-in for the host IDE's ScopedPreferenceStore: a JFace PreferenceStore kept in one file.
package com.evvania.katalon.preferences.internal;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.preference.PreferenceStore;

public class ScopedPreferenceStore extends PreferenceStore {

    public ScopedPreferenceStore(File file) {
        super(file.getPath());
        file.getAbsoluteFile().getParentFile().mkdirs();
        if (file.exists()) {
            try {
                load();
            } catch (IOException e) {
                // an unreadable file starts an empty store
            }
        }
    }
}
