/*
 * Tests the preferences page that fetches organizations. openPage enables the integration in the
 * project settings, injects an event broker that only records posted topics, and shows the page in
 * a non-blocking PreferenceDialog, which starts the fetch. Tests wait for the organization combo
 * to fill, then check that OK saves the choice and posts a reload, that OK during a second fetch
 * keeps the saved organization, and how an empty list or a missing password shows in the status.
 */
package com.evvania.katalon.integration.testcloud.preferences;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvania.katalon.composer.integration.analytics.constants.ComposerIntegrationAnalyticsMessageConstants;
import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.composer.integration.testcloud.preferences.TestCloudPreferencesPage;
import com.evvania.katalon.integration.testcloud.TestCloudUiTestSupport;
import com.evvania.katalon.integration.testcloud.setting.TestCloudSettingStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Link;
import org.junit.Test;
import org.osgi.service.event.EventHandler;

public class TestCloudPreferencesPageTest extends TestCloudUiTestSupport {

    /**
     * JUnit builds a new instance per test, so each test starts with an empty list.
     */
    private final List<String> posted = new ArrayList<>();

    private TestCloudPreferencesPage openPage() throws Exception {
        // Enabled before the page is built, so the page starts with the integration on.
        new TestCloudSettingStore(projectFolder.getPath()).enableIntegration(true);
        TestCloudPreferencesPage page = new TestCloudPreferencesPage();
        page.setTitle("TestCloud");
        IEclipseContext context = EclipseContextFactory.create();
        // Only post does anything, adding the topic; send and the subscribe calls do nothing and
        // return false.
        context.set(IEventBroker.class, new IEventBroker() {
            public boolean send(String topic, Object data) {
                return false;
            }

            public boolean post(String topic, Object data) {
                return posted.add(topic);
            }

            public boolean subscribe(String topic, EventHandler handler) {
                return false;
            }

            public boolean subscribe(String topic, String filter, EventHandler handler, boolean headers) {
                return false;
            }

            public boolean unsubscribe(EventHandler handler) {
                return false;
            }
        });
        // Injection runs after the broker is set in the context so the page receives it.
        ContextInjectionFactory.inject(page, context);
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(new PreferenceNode("testcloud", page));
        PreferenceDialog dialog = new PreferenceDialog(null, manager);
        dialog.setBlockOnOpen(false);
        // Opening builds the page's controls, and the first organization fetch starts there.
        dialog.open();
        return page;
    }

    @Test
    public void fetchedOrganizationIsSavedOnOk() throws Exception {
        TestCloudPreferencesPage page = openPage();
        Combo organizations = field(page, "cbbOrganization");
        // Three items and an enabled combo show that the fetch has finished.
        waitUntil(() -> organizations.getItemCount() == 3 && organizations.isEnabled());
        // The second name is shown cut short with "..." while the store keeps the full name, as
        // the assertions below check.
        assertArrayEquals(new String[] { "Evvania QA", "Northwind Traders Quality Engineering And Release ...", "Mobile Team" },
                organizations.getItems());
        select(organizations, 1);
        // The preference dialog's default button is OK, which calls performOk on the page.
        click(organizations.getShell().getDefaultButton());

        TestCloudSettingStore saved = new TestCloudSettingStore(projectFolder.getPath());
        assertTrue(saved.isIntegrationEnabled());
        assertEquals(Long.valueOf(2345678), saved.getOrganization().getId());
        assertEquals("Northwind Traders Quality Engineering And Release Department", saved.getOrganization().getName());
        // Exactly one post, with the reload topic.
        assertEquals(List.of("EXPLORER/RELOAD_DATA"), posted);
    }

    @Test
    public void okWhileAFetchRunsKeepsTheSavedOrganization() throws Exception {
        // Read from the same file the server would use, so held and normal answers match.
        String organizationsJson = Files.readString(Path.of("stubs/server/api/v1/organizations"));
        AtomicInteger calls = new AtomicInteger();
        CountDownLatch release = new CountDownLatch(1);
        // The first call answers at once; the second and later ones wait on the latch, each on its
        // own server thread.
        serve(Map.of("/api/v1/organizations", () -> {
            if (calls.incrementAndGet() > 1) {
                release.await();
            }
            return organizationsJson;
        }));
        TestCloudPreferencesPage page = openPage();
        Combo organizations = field(page, "cbbOrganization");
        waitUntil(() -> organizations.getItemCount() == 3 && organizations.isEnabled());
        select(organizations, 1);
        // This OK saves the second organization before the next fetch starts.
        page.performOk();
        click(field(page, "btnFetch"));
        // Two calls mean the second fetch is now held in the server.
        waitUntil(() -> calls.get() == 2);
        try {
            assertTrue(page.performOk());
        } finally {
            // Released in finally so the held server thread ends even when the assertion fails.
            release.countDown();
        }
        assertEquals(Long.valueOf(2345678), new TestCloudSettingStore(projectFolder.getPath()).getOrganization().getId());
        // Waits for the released fetch to refill the combo before the shell is closed.
        waitUntil(() -> organizations.getItemCount() == 3);
        organizations.getShell().close();
    }

    @Test
    public void emptyOrganizationListLeavesTheFetchOpenToRetry() throws Exception {
        // An empty array should give the fail status and leave Fetch enabled so the user can try
        // again.
        serve(Map.of("/api/v1/organizations", () -> "[]"));
        TestCloudPreferencesPage page = openPage();
        Link status = field(page, "lblFetchingStatus");
        waitUntil(() -> IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_FAIL.equals(status.getText()));
        assertTrue(((Button) field(page, "btnFetch")).isEnabled());
        status.getShell().close();
    }

    @Test
    public void missingPasswordShowsTheTokenError() throws Exception {
        Path analytics = projectFolder.toPath()
                .resolve("settings/internal/com.evvania.katalon.integration.analytics.properties");
        // Removes from each "password=" to its line end, newline included; a last line with no
        // newline is left as it is.
        Files.write(analytics, Files.readString(analytics).replaceAll("password=.*\n", "").getBytes());
        TestCloudPreferencesPage page = openPage();
        Link status = field(page, "lblFetchingStatus");
        waitUntil(() -> ComposerIntegrationAnalyticsMessageConstants.MSG_REQUEST_TOKEN_ERROR.equals(status.getText()));
        Combo organizations = field(page, "cbbOrganization");
        // The token request failed, so no organizations were added.
        assertEquals(0, organizations.getItemCount());
        status.getShell().close();
    }
}
