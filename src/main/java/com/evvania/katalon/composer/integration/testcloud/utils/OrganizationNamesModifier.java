package com.evvania.katalon.composer.integration.testcloud.utils;

import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import java.util.List;

/**
 * Makes display copies of organizations whose names are cut to a length limit.
 */
public class OrganizationNamesModifier {

    /**
     * Names longer than this are cut. Must not be negative, or substring throws for any non-null
     * name.
     */
    private final int limit;

    public OrganizationNamesModifier(int limit) {
        this.limit = limit;
    }

    /**
     * Appends to target a copy of each source organization, in the same order, with the same id
     * and with a name longer than the limit cut to it plus "...". The source is left untouched.
     */
    public void trimNames(List<AnalyticsOrganization> source, List<AnalyticsOrganization> target) {
        for (AnalyticsOrganization organization : source) {
            AnalyticsOrganization copy = new AnalyticsOrganization();
            copy.setId(organization.getId());
            String name = organization.getName();
            // With limit 5, "abcdef" becomes "abcde..." (8 chars), while "abcde" stays. With limit
            // 0, every non-empty name becomes "...". Null names stay null.
            copy.setName(name != null && name.length() > limit ? name.substring(0, limit) + "..." : name);
            target.add(copy);
        }
    }
}
