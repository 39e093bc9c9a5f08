package com.evvania.katalon.integration.testcloud.provider;

import com.evvania.katalon.integration.testcloud.exception.TestCloudAPIException;

import java.util.Map;

/**
 * The TestCloud configuration: the trial note and the session timeout of each OS.
 */
public class TestCloudConfigurationProvider {

    /**
     * Created eagerly, so every caller shares one cached configuration.
     */
    private static final TestCloudConfigurationProvider INSTANCE = new TestCloudConfigurationProvider();

    /**
     * Null until the first fetch; after that, replaced only by getGATrialMessage.
     */
    private Configuration configuration;

    private TestCloudConfigurationProvider() {
    }

    public static TestCloudConfigurationProvider getInstance() {
        return INSTANCE;
    }

    /** Fetches the configuration again, so each call sees the server's current one. */
    public String getGATrialMessage() throws TestCloudAPIException {
        // This also replaces the cached configuration that later getOSTimeout calls read.
        configuration = TestCloudIntegrationRequest.getConfiguration();
        return configuration.trialMessage;
    }

    /** The timeout in minutes for an OS; the configuration is fetched if none is held yet. */
    public int getOSTimeout(String os) throws TestCloudAPIException {
        // Fetched once and then kept, so timeouts can be older than the server's current ones.
        if (configuration == null) {
            configuration = TestCloudIntegrationRequest.getConfiguration();
        }
        // A missing timeouts map and an OS that is not listed both end in the exception below.
        Integer timeout = configuration.timeouts == null ? null : configuration.timeouts.get(os);
        if (timeout == null) {
            throw new TestCloudAPIException("TestCloud has no timeout for OS " + os);
        }
        return timeout;
    }

    /**
     * Filled from the /configuration response by getConfiguration.
     */
    static class Configuration {

        String trialMessage;

        Map<String, Integer> timeouts;
    }
}
