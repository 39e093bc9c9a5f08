/*
 * Persists the TestCloud integration switch and the chosen organization as two keys of a
 * properties file at a fixed path inside the project folder. No state is cached: each getter reads
 * the file again, and each save reads it, changes one key and rewrites the whole file, so the
 * other key survives. The organization is stored as JSON, and a second getter reads the same JSON
 * form from an application property instead of the file.
 */
package com.evvania.katalon.integration.testcloud.setting;

import com.evvania.katalon.application.utils.ApplicationInfo;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * The project's TestCloud settings, kept in a properties file under settings/internal.
 */
public class TestCloudSettingStore {

    private static final String SETTING_FILE = "settings/internal/com.evvania.katalon.integration.testcloud.properties";

    private static final String ENABLE_INTEGRATION = "enableIntegration";

    private static final String ORGANIZATION = "organization";

    /** The application property that may name a default organization, as JSON. */
    private static final String ORGANIZATION_APP_PROPERTY = "testCloudOrganization";

    private final File settingFile;

    public TestCloudSettingStore(String projectFolder) {
        // Resolved against the project folder, so each project keeps its own settings.
        settingFile = new File(projectFolder, SETTING_FILE);
    }

    public boolean isIntegrationEnabled() {
        // A missing key, or any text other than "true" in any letter case, gives false.
        return Boolean.parseBoolean(load().getProperty(ENABLE_INTEGRATION));
    }

    public void enableIntegration(boolean enabled) throws IOException {
        save(ENABLE_INTEGRATION, Boolean.toString(enabled));
    }

    public AnalyticsOrganization getOrganization() {
        return toOrganization(load().getProperty(ORGANIZATION));
    }

    public void setOrganization(AnalyticsOrganization organization) throws IOException {
        save(ORGANIZATION, JsonUtil.toJson(organization));
    }

    public AnalyticsOrganization getOrganizationFromAppProperty() {
        return toOrganization(ApplicationInfo.getAppProperty(ORGANIZATION_APP_PROPERTY));
    }

    private static AnalyticsOrganization toOrganization(String json) {
        // A missing or blank value gives null instead of being handed to the JSON parser.
        return StringUtils.isBlank(json) ? null : JsonUtil.fromJson(json, AnalyticsOrganization.class);
    }

    private Properties load() {
        Properties properties = new Properties();
        // A missing file gives empty properties, so the getters return false and null.
        if (settingFile.exists()) {
            try (Reader reader = new FileReader(settingFile)) {
                properties.load(reader);
            } catch (IOException e) {
                // unreadable settings count as none
            }
        }
        return properties;
    }

    private void save(String key, String value) throws IOException {
        // Loaded first so the key not being saved is written back unchanged.
        Properties properties = load();
        properties.setProperty(key, value);
        // Creates settings/internal on the first save; if that fails, the FileWriter below throws
        // the IOException instead.
        settingFile.getParentFile().mkdirs();
        try (Writer writer = new FileWriter(settingFile)) {
            properties.store(writer, null);
        }
    }
}
