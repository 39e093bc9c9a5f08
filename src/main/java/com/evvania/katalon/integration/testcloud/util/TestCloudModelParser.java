/*
 * Turns the server's flat lists into trees for the configuration dialog: desktop records become
 * OS, browser and version levels, and mobile records become OS, OS version and device levels. Each
 * record walks down the levels, reusing the node whose name equals its value or appending a new
 * one, then adds one leaf. Groups therefore keep the order in which their values first appear, and
 * nothing is sorted. Both methods share findOrAdd, a linear search, so the work grows with records
 * times groups.
 */
package com.evvania.katalon.integration.testcloud.util;

import com.evvania.katalon.integration.testcloud.entity.TestCloudBrowser;
import com.evvania.katalon.integration.testcloud.entity.TestCloudBrowserVersion;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileDevice;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOS;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOSVersion;
import com.evvania.katalon.integration.testcloud.entity.TestCloudOS;
import com.evvania.katalon.integration.testcloud.model.APITestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.model.APITestCloudMobileDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Groups the server's flat lists into the cascades the configuration dialog shows, keeping the
 * server's order at every level.
 */
public class TestCloudModelParser {

    /** OS, then browser, then version. */
    public static List<TestCloudOS> parseArrayAPITestCloudEnvironmentToTestCloudOSList(APITestCloudEnvironment[] environments) {
        List<TestCloudOS> oses = new ArrayList<>();
        for (APITestCloudEnvironment environment : environments) {
            // Names are compared with String.equals, so "linux" and "Linux" form two separate
            // groups.
            TestCloudOS os = findOrAdd(oses, item -> item.getOsDisplayName().equals(environment.getOs()),
                    () -> new TestCloudOS(environment.getOs()));
            TestCloudBrowser browser = findOrAdd(os.getBrowsers(),
                    item -> item.getBrowserDisplayName().equals(environment.getBrowser()),
                    () -> new TestCloudBrowser(environment.getBrowser()));
            // Every record adds a leaf, with no check for duplicates, so two identical records
            // give two versions, each with its own environment object.
            browser.getVersions().add(new TestCloudBrowserVersion(environment.getBrowserVersion(),
                    new TestCloudEnvironment(environment.getOs(), environment.getBrowser(), environment.getBrowserVersion())));
        }
        // An empty array gives an empty list; a null array makes the for-each throw
        // NullPointerException.
        return oses;
    }

    /** Mobile OS, then OS version, then device. */
    public static List<TestCloudMobileOS> parseArrayAPITestCloudMobileDeviceToTestCloudMobileOSList(APITestCloudMobileDevice[] devices) {
        List<TestCloudMobileOS> oses = new ArrayList<>();
        for (APITestCloudMobileDevice device : devices) {
            TestCloudMobileOS os = findOrAdd(oses, item -> item.getOs().equals(device.getOs()),
                    () -> new TestCloudMobileOS(device.getOs()));
            TestCloudMobileOSVersion osVersion = findOrAdd(os.getOsVersion(),
                    item -> item.getOsVersion().equals(device.getOsVersion()),
                    () -> new TestCloudMobileOSVersion(device.getOsVersion()));
            // Each device keeps its OS and version, so it is complete on its own.
            osVersion.getDeviceList().add(new TestCloudMobileDevice(device.getName(), device.getOs(), device.getOsVersion()));
        }
        return oses;
    }

    /**
     * Returns the first match; the supplier runs only when none is found, and the new item goes to
     * the end. Example: OS values Linux, Windows, Linux give [Linux, Windows], with the third
     * record reusing Linux.
     */
    private static <T> T findOrAdd(List<T> items, Predicate<T> matches, Supplier<T> create) {
        for (T item : items) {
            if (matches.test(item)) {
                return item;
            }
        }
        T item = create.get();
        items.add(item);
        return item;
    }
}
