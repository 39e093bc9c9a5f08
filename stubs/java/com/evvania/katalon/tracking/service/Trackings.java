// Stand-in for the host IDE's usage tracking: it only logs the event.
package com.evvania.katalon.tracking.service;

import com.evvania.katalon.composer.components.log.LoggerSingleton;

public class Trackings {

    public static void trackClickExecuteTestSuiteWithTestCloud() {
        LoggerSingleton.logInfo("Tracking: execute test suite with TestCloud");
    }

    public static void trackClickExecuteTestSuiteCollectionWithTestCloud() {
        LoggerSingleton.logInfo("Tracking: execute test suite collection with TestCloud");
    }
}
