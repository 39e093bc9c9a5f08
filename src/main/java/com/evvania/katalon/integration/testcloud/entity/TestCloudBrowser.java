/*
 * Groups the versions of one browser on one OS; the versions list starts empty, is never replaced
 * and is returned itself, so callers fill it directly.
 */
package com.evvania.katalon.integration.testcloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A browser on one desktop OS with its versions.
 */
public class TestCloudBrowser {

    private final String browserDisplayName;

    private final List<TestCloudBrowserVersion> versions = new ArrayList<>();

    public TestCloudBrowser(String browserDisplayName) {
        this.browserDisplayName = browserDisplayName;
    }

    public String getBrowserDisplayName() {
        return browserDisplayName;
    }

    public List<TestCloudBrowserVersion> getVersions() {
        return versions;
    }
}
