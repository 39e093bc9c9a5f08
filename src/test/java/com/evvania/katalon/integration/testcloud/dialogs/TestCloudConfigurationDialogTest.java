/*
 * Tests the run configuration dialog against the served environment and device lists. Each test
 * opens it without blocking, sets combos and radios by reflection, presses Run and reads
 * getSelectedEntity. The choices are saved to the per-test preference store and restored on the
 * next open, saved indices beyond a list's length fall back to its first item, and a failed fetch
 * keeps the dialog from opening.
 */
package com.evvania.katalon.integration.testcloud.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.integration.testcloud.TestCloudUiTestSupport;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileDevice;
import com.evvania.katalon.preferences.internal.PreferenceStoreManager;
import com.evvania.katalon.preferences.internal.ScopedPreferenceStore;

import coms.kms.katalon.composer.integration.testcloud.dialogs.TestCloudConfigurationDialog;

import java.util.List;
import java.util.Map;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.junit.Test;

public class TestCloudConfigurationDialogTest extends TestCloudUiTestSupport {

    private TestCloudConfigurationDialog open() {
        TestCloudConfigurationDialog dialog = new TestCloudConfigurationDialog(null);
        dialog.setBlockOnOpen(false);
        // With blocking off, open returns at once; OK here shows the dialog opened rather than
        // failing its fetch.
        assertEquals(Window.OK, dialog.open());
        return dialog;
    }

    @Test
    public void desktopRunCarriesTheChoiceAndTheNextOpenRestoresIt() throws Exception {
        TestCloudConfigurationDialog dialog = open();
        // Picks the second item of each combo; the served lists put the values asserted below at
        // those positions.
        select(field(dialog, "cbbOs"), 1);
        select(field(dialog, "cbbBrowser"), 1);
        select(field(dialog, "cbbBrowserVersion"), 1);
        click(field(dialog, "btnRun"));

        assertEquals(Window.OK, dialog.getReturnCode());
        TestCloudEnvironment environment = (TestCloudEnvironment) dialog.getSelectedEntity();
        assertEquals("macOS Sonoma", environment.getOs());
        assertEquals("Chrome", environment.getBrowserName());
        assertEquals("119", environment.getBrowserVersion());
        // No widget sets the timeout, so it comes from the served data for the chosen environment.
        assertEquals(60, environment.getTimeout());
        assertFalse(environment.isUsingTunnel());

        // A second dialog in the same test shares the preference folder, so it reads the choice
        // the first one saved.
        TestCloudConfigurationDialog reopened = open();
        Combo os = field(reopened, "cbbOs");
        Combo browser = field(reopened, "cbbBrowser");
        Combo version = field(reopened, "cbbBrowserVersion");
        assertEquals("macOS Sonoma", os.getText());
        assertEquals("Chrome", browser.getText());
        assertEquals("119", version.getText());
        reopened.close();
    }

    @Test
    public void mobileRunCarriesTheChosenDevice() throws Exception {
        TestCloudConfigurationDialog dialog = open();
        // The click helper selects the radio before firing Selection, which switches the dialog to
        // its mobile fields.
        click(field(dialog, "radioMobile"));
        select(field(dialog, "cbbMobileOs"), 1);
        select(field(dialog, "cbbMobileOsVersion"), 1);
        select(field(dialog, "cbbMobileDeviceName"), 1);
        click(field(dialog, "btnRun"));

        TestCloudMobileDevice device = (TestCloudMobileDevice) dialog.getSelectedEntity();
        assertEquals("iPad Air", device.getName());
        assertEquals("iOS", device.getOs());
        assertEquals("16", device.getOsVersion());
        assertEquals(30, device.getTimeout());
    }

    @Test
    public void noMobileDevicesLeavesMobileOffAndDesktopRunning() throws Exception {
        // Registered before open so the device fetch gets an empty list while every other path
        // still comes from the files.
        serve(Map.of("/api/v1/testcloud/mobile-devices", () -> "[]"));
        TestCloudConfigurationDialog dialog = open();
        // With no devices the mobile radio is disabled, and Run still returns the first OS in the
        // list.
        assertFalse(((Button) field(dialog, "radioMobile")).isEnabled());
        click(field(dialog, "btnRun"));
        assertEquals("Windows 11", ((TestCloudEnvironment) dialog.getSelectedEntity()).getOs());
    }

    @Test
    public void savedIndicesPastShrunkListsFallBackToTheFirstItems() throws Exception {
        ScopedPreferenceStore store = PreferenceStoreManager.getPreferenceStore(TestCloudConfigurationDialog.class);
        // Writes index 9 under each key, e.g. platform.testcloud.mobile.os; save persists it to
        // the folder set in openSampleProject before the dialog reads it.
        for (String option : List.of("os", "browsername", "browserversion", "mobile.os", "mobile.osVersion", "mobile.deviceName")) {
            store.setValue("platform.testcloud." + option, 9);
        }
        store.save();
        TestCloudConfigurationDialog dialog = open();
        assertEquals("Windows 11", ((Combo) field(dialog, "cbbOs")).getText());
        assertEquals("Android", ((Combo) field(dialog, "cbbMobileOs")).getText());
        dialog.close();
    }

    @Test
    public void tickingTheTunnelBoxEndsInTheAvailableStatus() throws Exception {
        TestCloudConfigurationDialog dialog = open();
        // The helper ticks the box before firing Selection, as a user click would.
        click(field(dialog, "executeWithTunnelForPrivateDomainTesting"));
        Link status = field(dialog, "lblTunnelStatus");
        // The status changes later, so waitUntil keeps the event loop running until it shows the
        // available text.
        waitUntil(() -> IntegrationTestCloudComposerMessageConstants.MSG_STATUS_AVAILABLE.equals(status.getText()));
        Button refresh = field(dialog, "btnRefresh");
        assertTrue(refresh.getVisible());
        dialog.close();
    }

    @Test
    public void serverFailureShowsTheErrorAndDoesNotOpen() {
        String server = System.getProperty("katOneServer");
        // Adds a path segment so every request goes to a path the server does not serve.
        System.setProperty("katOneServer", server + "/no-such-server");
        // A one-element array lets the lambda record the result while staying effectively final.
        boolean[] errorShown = { false };
        // Arranged before open because open blocks by default; the timer fires inside the error
        // dialog's loop and closes it.
        whenShown(IntegrationTestCloudComposerMessageConstants.TITLE_ERR_FETCH_TESTCLOUD_ENVIRONMENTS, "OK", shell -> {
            errorShown[0] = true;
            shell.close();
        });
        try {
            TestCloudConfigurationDialog dialog = new TestCloudConfigurationDialog(null);
            assertEquals(Window.CANCEL, dialog.open());
            assertTrue(errorShown[0]);
            // A null shell means the dialog never kept a window open.
            assertEquals(null, dialog.getShell());
        } finally {
            System.setProperty("katOneServer", server);
        }
    }
}
