// Stand-in for the host IDE's AnalyticsTokenInfo, the server's token answer.
package com.evvania.katalon.integration.analytics.entity;

public class AnalyticsTokenInfo {

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }
}
