// Stand-in for the host IDE's ApplicationInfo: its settings come from Java system properties.
package com.evvania.katalon.application.utils;

public class ApplicationInfo {

    /** The server that serves TestCloud and analytics requests (system property katOneServer). */
    public static String getKatOneServer() {
        return System.getProperty("katOneServer");
    }

    /** The signed-in user's e-mail (system property userEmail). */
    public static String getUserEmail() {
        return System.getProperty("userEmail");
    }

    public static String getAppProperty(String key) {
        return System.getProperty(key);
    }
}
