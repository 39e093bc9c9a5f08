// Stand-in for the host IDE's LogUtil.
package com.evvania.katalon.logging;

import com.evvania.katalon.composer.components.log.LoggerSingleton;

public class LogUtil {

    public static void logError(Throwable error) {
        LoggerSingleton.logError(error);
    }
}
