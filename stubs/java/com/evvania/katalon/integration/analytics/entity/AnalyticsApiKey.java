// Stand-in for the host IDE's AnalyticsApiKey, one of the user's API keys.
package com.evvania.katalon.integration.analytics.entity;

public class AnalyticsApiKey {

    private String key;

    public String getKey() {
        return key;
    }
}
