// Stand-in for the host IDE's AnalyticsOrganization; organizations are equal when their ids are.
package com.evvania.katalon.entity.integration.analytics;

import java.util.Objects;

public class AnalyticsOrganization {

    private Long id;

    private String name;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AnalyticsOrganization && Objects.equals(id, ((AnalyticsOrganization) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
