/*
 * Top level of the mobile cascade; its version list starts empty and is returned itself, so
 * appending through the getter changes this object.
 */
package com.evvania.katalon.integration.testcloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A mobile OS with its OS versions.
 */
public class TestCloudMobileOS {

    private final String os;

    private final List<TestCloudMobileOSVersion> osVersion = new ArrayList<>();

    public TestCloudMobileOS(String os) {
        this.os = os;
    }

    public String getOs() {
        return os;
    }

    public List<TestCloudMobileOSVersion> getOsVersion() {
        return osVersion;
    }
}
