// Stand-in for the host IDE's AnalyticsSettingStore: the project's analytics account, read from a
// properties file under settings/internal (password in plain text here).
package com.evvania.katalon.integration.analytics.setting;

import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.util.Properties;

public class AnalyticsSettingStore {

    private final Properties properties = new Properties();

    public AnalyticsSettingStore(String projectFolder) {
        File file = new File(projectFolder, "settings/internal/com.evvania.katalon.integration.analytics.properties");
        if (file.exists()) {
            try (Reader reader = new FileReader(file)) {
                properties.load(reader);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    /** The settings of the project that is open. */
    public static AnalyticsSettingStore getStore() {
        return new AnalyticsSettingStore(ProjectController.getInstance().getCurrentProject().getFolderLocation());
    }

    public String getEmail() {
        return properties.getProperty("email");
    }

    public String getPassword() {
        return properties.getProperty("password");
    }

    public String getToken() {
        return properties.getProperty("token");
    }

    public AnalyticsOrganization getOrganization() {
        String json = properties.getProperty("organization");
        return json == null ? null : JsonUtil.fromJson(json, AnalyticsOrganization.class);
    }
}
