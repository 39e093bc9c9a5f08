/*
 * Tests how the driver entry shows and changes a run configuration map whose values are JSON. The
 * environment key wins over the mobile key, and an empty map shows "". Changing the configuration
 * opens the configuration dialog; pressWhenShown arranges the press of OK or Cancel from within
 * its event loop.
 */
package com.evvania.katalon.integration.testcloud.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.composer.integration.testcloud.provider.TestCloudExecutionDriverEntry;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.integration.testcloud.TestCloudUiTestSupport;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileDevice;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.junit.Test;

public class TestCloudExecutionDriverEntryTest extends TestCloudUiTestSupport {

    /**
     * Serialized once for the class with the same JsonUtil that reads it back.
     */
    private static final String LINUX_CHROME = JsonUtil.toJson(new TestCloudEnvironment("Linux", "Chrome", "120"));

    private static final String PIXEL = JsonUtil.toJson(new TestCloudMobileDevice("Pixel 7", "Android", "13"));

    private final TestCloudExecutionDriverEntry entry = new TestCloudExecutionDriverEntry("Remote") {};

    @Test
    public void rowShowsTheEntityNameAndPrefersTheEnvironment() {
        assertEquals("Linux - Chrome 120", entry.displayRunConfigurationData(Map.of("testCloudEnvironment", LINUX_CHROME)));
        assertEquals("Pixel 7 - Android 13", entry.displayRunConfigurationData(Map.of("testCloudMobile", PIXEL)));
        assertEquals("Linux - Chrome 120", entry.displayRunConfigurationData(
                Map.of("testCloudEnvironment", LINUX_CHROME, "testCloudMobile", PIXEL)));
        assertEquals("", entry.displayRunConfigurationData(new HashMap<>()));
    }

    @Test
    public void generateCommandOkGivesANewMapAndCancelTheGivenOne() {
        Map<String, String> given = new HashMap<>(Map.of("testCloudEnvironment", LINUX_CHROME, "testCloudMobile", PIXEL));
        // Arranged before the call, since the press has to run from the event loop while the call
        // waits on the dialog.
        pressWhenShown(IntegrationTestCloudComposerMessageConstants.DIA_OK_BTN);
        Map<String, String> changed = entry.changeRunConfigurationData(null, given);
        // On OK the map holds only the environment key; the mobile entry from the given map is
        // gone.
        assertEquals(1, changed.size());
        TestCloudEnvironment environment = JsonUtil.fromJson(changed.get("testCloudEnvironment"), TestCloudEnvironment.class);
        assertEquals("Linux - Chrome 120", environment.getDisplayName());
        // The timeout 45 matches getOSTimeout for the same OS in the request test.
        assertEquals(45, environment.getTimeout());

        pressWhenShown(IntegrationTestCloudComposerMessageConstants.DIA_CANCEL_BTN);
        // Cancel returns the very map that was passed in, not a copy.
        assertSame(given, entry.changeRunConfigurationData(null, given));
    }

    private static void pressWhenShown(String buttonText) {
        whenShown(IntegrationTestCloudComposerMessageConstants.DIA_TESTCLOUD_CONFIGURATION_TITLE, buttonText,
                shell -> button(shell, buttonText).notifyListeners(SWT.Selection, null));
    }
}
