/*
 * Middle level of the mobile cascade, holding the devices of one OS version; the device list is
 * returned itself, so the parser appends devices in server order.
 */
package com.evvania.katalon.integration.testcloud.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One mobile OS version with the devices that run it.
 */
public class TestCloudMobileOSVersion {

    private final String osVersion;

    private final List<TestCloudMobileDevice> deviceList = new ArrayList<>();

    public TestCloudMobileOSVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public List<TestCloudMobileDevice> getDeviceList() {
        return deviceList;
    }
}
