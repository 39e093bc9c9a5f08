/*
 * Desktop execution target whose display name joins its three values: os Linux, browser Firefox,
 * version 120 gives "Linux - Firefox 120"; the constructor sets the inherited os field directly.
 */
package com.evvania.katalon.integration.testcloud.entity;

/**
 * A desktop browser environment: OS, browser and browser version.
 */
public class TestCloudEnvironment extends TestCloudEntity {

    private String browserName;

    private String browserVersion;

    public TestCloudEnvironment(String os, String browserName, String browserVersion) {
        this.os = os;
        this.browserName = browserName;
        this.browserVersion = browserVersion;
    }

    public String getBrowserName() {
        return browserName;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    @Override
    public String getDisplayName() {
        return os + " - " + browserName + " " + browserVersion;
    }
}
