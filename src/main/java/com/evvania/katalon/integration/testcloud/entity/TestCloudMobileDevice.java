/*
 * Mobile execution target whose display name puts the device first: Pixel 8, Android, 14 gives
 * "Pixel 8 - Android 14"; the constructor sets the inherited os field directly.
 */
package com.evvania.katalon.integration.testcloud.entity;

/**
 * A mobile device: its name, OS and OS version.
 */
public class TestCloudMobileDevice extends TestCloudEntity {

    private String name;

    private String osVersion;

    public TestCloudMobileDevice(String name, String os, String osVersion) {
        this.name = name;
        this.os = os;
        this.osVersion = osVersion;
    }

    public String getName() {
        return name;
    }

    public String getOsVersion() {
        return osVersion;
    }

    @Override
    public String getDisplayName() {
        return name + " - " + os + " " + osVersion;
    }
}
