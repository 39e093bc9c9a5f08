/*
 * Checks that failures come out as TestCloudAPIException, both for a request to a path the server
 * does not serve and for an OS with no timeout in the served data.
 */
package com.evvania.katalon.integration.testcloud.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.evvania.katalon.integration.testcloud.TestCloudUiTestSupport;
import com.evvania.katalon.integration.testcloud.exception.TestCloudAPIException;

import org.junit.Test;

public class TestCloudIntegrationRequestTest extends TestCloudUiTestSupport {

    @Test
    public void failedRequestGivesTestCloudAPIException() {
        String server = System.getProperty("katOneServer");
        // Restored in finally so later tests reach the normal server.
        System.setProperty("katOneServer", server + "/no-such-server");
        try {
            assertThrows(TestCloudAPIException.class, TestCloudIntegrationRequest::getMobileDevices);
        } finally {
            System.setProperty("katOneServer", server);
        }
    }

    @Test
    public void osWithoutTimeoutGivesTestCloudAPIException() throws Exception {
        // A known OS gives its served timeout; an unknown one throws instead of returning a
        // default.
        assertEquals(45, TestCloudConfigurationProvider.getInstance().getOSTimeout("Linux"));
        assertThrows(TestCloudAPIException.class, () -> TestCloudConfigurationProvider.getInstance().getOSTimeout("Plan 9"));
    }
}
