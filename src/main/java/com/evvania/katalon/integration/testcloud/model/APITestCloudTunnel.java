package com.evvania.katalon.integration.testcloud.model;

/**
 * A running tunnel as the TestCloud server lists it; only the number of tunnels is used, so none of
 * its fields are mapped.
 */
public class APITestCloudTunnel {
}
