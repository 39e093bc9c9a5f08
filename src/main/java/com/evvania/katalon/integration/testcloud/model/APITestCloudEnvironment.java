package com.evvania.katalon.integration.testcloud.model;

/**
 * One desktop environment as the TestCloud server lists it.
 */
public class APITestCloudEnvironment {

    /**
     * Filled only by JSON mapping, since there are no setters; a missing key leaves the field
     * null.
     */
    private String os;

    private String browser;

    private String browserVersion;

    public String getOs() {
        return os;
    }

    public String getBrowser() {
        return browser;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }
}
