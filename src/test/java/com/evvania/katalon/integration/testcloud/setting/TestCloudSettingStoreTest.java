/*
 * Checks that the integration flag and organization are kept in the project folder rather than in
 * the object. A fresh folder gives false and null; after one store writes, a second store on the
 * same folder reads the same values back.
 */
package com.evvania.katalon.integration.testcloud.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestCloudSettingStoreTest {

    /**
     * A new folder per test keeps the default values checked first.
     */
    @Rule
    public TemporaryFolder projectFolder = new TemporaryFolder();

    @Test
    public void whatOneStoreSavesAnotherReads() throws Exception {
        String folder = projectFolder.getRoot().getPath();
        TestCloudSettingStore first = new TestCloudSettingStore(folder);
        assertFalse(first.isIntegrationEnabled());
        assertNull(first.getOrganization());

        AnalyticsOrganization organization = new AnalyticsOrganization();
        organization.setId(42L);
        organization.setName("QA");
        first.enableIntegration(true);
        // No save call follows, so the second store seeing the values shows each setter writes
        // through at once.
        first.setOrganization(organization);

        TestCloudSettingStore second = new TestCloudSettingStore(folder);
        assertTrue(second.isIntegrationEnabled());
        assertEquals(Long.valueOf(42), second.getOrganization().getId());
        assertEquals("QA", second.getOrganization().getName());
    }
}
