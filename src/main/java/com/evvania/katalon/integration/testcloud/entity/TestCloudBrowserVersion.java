/*
 * Pairs a version string with the environment picked through it; the parser builds both from the
 * same record, so for parsed data they carry equal version text.
 */
package com.evvania.katalon.integration.testcloud.entity;

/**
 * One browser version and the environment it stands for.
 */
public class TestCloudBrowserVersion {

    private final String browserVersion;

    private final TestCloudEnvironment environment;

    public TestCloudBrowserVersion(String browserVersion, TestCloudEnvironment environment) {
        this.browserVersion = browserVersion;
        this.environment = environment;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public TestCloudEnvironment getEnvironment() {
        return environment;
    }
}
