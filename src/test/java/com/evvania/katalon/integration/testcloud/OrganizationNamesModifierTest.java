/*
 * Checks trimNames with a limit of 5 on three names, one longer than, one equal to and one shorter
 * than the limit. The copies must keep the source order and ids, and the source must be left
 * unchanged.
 */
package com.evvania.katalon.integration.testcloud;

import static org.junit.Assert.assertEquals;

import com.evvania.katalon.composer.integration.testcloud.utils.OrganizationNamesModifier;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OrganizationNamesModifierTest {

    private static AnalyticsOrganization organization(long id, String name) {
        AnalyticsOrganization organization = new AnalyticsOrganization();
        organization.setId(id);
        organization.setName(name);
        return organization;
    }

    @Test
    public void onlyNamesOverTheLimitAreCutAndTheSourceStays() {
        // "abcdef" has 6 characters and becomes "abcde..."; "abcde" has exactly 5, which is not
        // over the limit, so it stays.
        List<AnalyticsOrganization> source = List.of(organization(1, "abcdef"), organization(2, "abcde"), organization(3, "ab"));
        List<AnalyticsOrganization> target = new ArrayList<>();

        new OrganizationNamesModifier(5).trimNames(source, target);

        assertEquals(3, target.size());
        assertEquals("abcde...", target.get(0).getName());
        assertEquals("abcde", target.get(1).getName());
        assertEquals("ab", target.get(2).getName());
        assertEquals(Long.valueOf(1), target.get(0).getId());
        assertEquals(Long.valueOf(3), target.get(2).getId());
        // The source name is still whole, showing that the target holds copies rather than the
        // same objects.
        assertEquals("abcdef", source.get(0).getName());
    }
}
