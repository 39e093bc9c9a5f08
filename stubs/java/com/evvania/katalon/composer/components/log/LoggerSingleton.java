// Stand-in for the host IDE's LoggerSingleton: logs to the console.
package com.evvania.katalon.composer.components.log;

public class LoggerSingleton {

    public static void logInfo(String message) {
        System.out.println("[INFO] " + message);
    }

    public static void logError(String message) {
        System.err.println("[ERROR] " + message);
    }

    public static void logError(Throwable error) {
        System.err.println("[ERROR] " + error);
    }
}
