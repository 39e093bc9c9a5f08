// Stand-in for the host IDE's AnalyticsApiProvider: plain GETs against the (stand-in) server.
package com.evvania.katalon.integration.analytics.providers;

import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;
import com.evvania.katalon.integration.analytics.entity.AnalyticsApiKey;
import com.evvania.katalon.integration.analytics.entity.AnalyticsTokenInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AnalyticsApiProvider {

    /** No token (null) without an e-mail and a password. */
    public static AnalyticsTokenInfo requestToken(String serverUrl, String email, String password) throws IOException {
        if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
            return null;
        }
        return get(serverUrl + "/oauth/token", null, AnalyticsTokenInfo.class);
    }

    public static List<AnalyticsOrganization> getOrganizations(String serverUrl, String accessToken) throws IOException {
        return new ArrayList<>(Arrays.asList(get(serverUrl + "/api/v1/organizations", accessToken, AnalyticsOrganization[].class)));
    }

    public static List<AnalyticsApiKey> getApiKeys(String serverUrl, String accessToken) throws IOException {
        return new ArrayList<>(Arrays.asList(get(serverUrl + "/api/v1/api-keys", accessToken, AnalyticsApiKey[].class)));
    }

    private static <T> T get(String url, String accessToken, Class<T> type) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (accessToken != null) {
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
        }
        if (connection.getResponseCode() != 200) {
            throw new IOException(url + " answered HTTP " + connection.getResponseCode());
        }
        try (InputStream body = connection.getInputStream()) {
            return JsonUtil.fromJson(new String(body.readAllBytes(), StandardCharsets.UTF_8), type);
        }
    }
}
