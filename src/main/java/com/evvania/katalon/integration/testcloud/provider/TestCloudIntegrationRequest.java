/*
 * Reads TestCloud data with HTTP GET requests. Each endpoint method only names a path under the
 * API root and the type to parse into, and the shared get does the rest: it builds the URL from
 * the server address, adds a bearer token from the analytics settings, sends, accepts status 200
 * only, parses the JSON body and turns every failure into a TestCloudAPIException.
 * getConfiguration is package-private, so only classes of this package can call it.
 */
package com.evvania.katalon.integration.testcloud.provider;

import com.evvania.katalon.application.utils.ApplicationInfo;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.integration.analytics.setting.AnalyticsSettingStore;
import com.evvania.katalon.integration.testcloud.exception.TestCloudAPIException;
import com.evvania.katalon.integration.testcloud.model.APITestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.model.APITestCloudMobileDevice;
import com.evvania.katalon.integration.testcloud.model.APITestCloudTunnel;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;

/**
 * Requests to the TestCloud server, authorized with the current project's analytics token.
 */
public class TestCloudIntegrationRequest {

    private static final String TESTCLOUD_API = "/api/v1/testcloud";

    public static APITestCloudEnvironment[] getEnvironments() throws TestCloudAPIException {
        return get("/environments", APITestCloudEnvironment[].class);
    }

    public static APITestCloudMobileDevice[] getMobileDevices() throws TestCloudAPIException {
        return get("/mobile-devices", APITestCloudMobileDevice[].class);
    }

    public static APITestCloudTunnel[] getTunnels(String username, Long organizationId) throws TestCloudAPIException {
        // The username is URL-encoded, but the id is concatenated as is, so a null id is sent as
        // "organizationId=null"; a null username makes URLEncoder.encode throw
        // NullPointerException before get is reached.
        return get("/tunnels?username=" + URLEncoder.encode(username, StandardCharsets.UTF_8) + "&organizationId="
                + organizationId, APITestCloudTunnel[].class);
    }

    static TestCloudConfigurationProvider.Configuration getConfiguration() throws TestCloudAPIException {
        return get("/configuration", TestCloudConfigurationProvider.Configuration.class);
    }

    private static <T> T get(String path, Class<T> type) throws TestCloudAPIException {
        // Plain concatenation, so any query string in the path is kept, as getTunnels needs.
        String url = ApplicationInfo.getKatOneServer() + TESTCLOUD_API + path;
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .header("Authorization", "Bearer " + AnalyticsSettingStore.getStore().getToken())
                    .GET()
                    .build();
            // A new client is made for each call; no connection or state is shared between
            // requests.
            HttpResponse<String> response = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
            // Only exactly 200 counts as success, so 201 or 204 also end in an exception naming
            // the status.
            if (response.statusCode() != 200) {
                throw new TestCloudAPIException("TestCloud request " + url + " failed with HTTP status " + response.statusCode());
            }
            T result = JsonUtil.fromJson(response.body(), type);
            // A body that parses to null, such as a JSON null, is treated as a failure rather than
            // returned.
            if (result == null) {
                throw new TestCloudAPIException("TestCloud request " + url + " returned no data");
            }
            return result;
        } catch (TestCloudAPIException e) {
            // Rethrown as is, so the generic handler below does not wrap this class's own
            // exceptions a second time.
            throw e;
        } catch (Exception e) {
            // Any other error, such as a malformed URI, an I/O error or a parsing error, is
            // wrapped with the URL and kept as the cause.
            throw new TestCloudAPIException("TestCloud request " + url + " failed: " + e, e);
        }
    }
}
