/*
 * Top level of the desktop cascade; the browser list starts empty, is never replaced and is
 * returned itself, so appending through the getter changes this OS.
 */
package com.evvania.katalon.integration.testcloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A desktop OS with the browsers TestCloud offers on it.
 */
public class TestCloudOS {

    private final String osDisplayName;

    private final List<TestCloudBrowser> browsers = new ArrayList<>();

    public TestCloudOS(String osDisplayName) {
        this.osDisplayName = osDisplayName;
    }

    public String getOsDisplayName() {
        return osDisplayName;
    }

    public List<TestCloudBrowser> getBrowsers() {
        return browsers;
    }
}
