// Stand-in for the host IDE's AnalyticsAuthorizationHandler.
package com.evvania.katalon.integration.analytics.handler;

import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import java.util.List;
import java.util.stream.Collectors;

public class AnalyticsAuthorizationHandler {

    public static List<String> getOrganizationNames(List<AnalyticsOrganization> organizations) {
        return organizations.stream().map(AnalyticsOrganization::getName).collect(Collectors.toList());
    }
}
