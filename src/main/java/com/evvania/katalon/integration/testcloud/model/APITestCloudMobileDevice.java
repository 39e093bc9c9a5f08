package com.evvania.katalon.integration.testcloud.model;

/**
 * One mobile device as the TestCloud server lists it.
 */
public class APITestCloudMobileDevice {

    /**
     * Filled only by JSON mapping; a missing key leaves the field null.
     */
    private String name;

    private String os;

    private String osVersion;

    public String getName() {
        return name;
    }

    public String getOs() {
        return os;
    }

    public String getOsVersion() {
        return osVersion;
    }
}
