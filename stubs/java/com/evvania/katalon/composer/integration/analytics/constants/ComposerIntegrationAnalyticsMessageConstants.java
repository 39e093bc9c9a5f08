// Stand-in for the host IDE's ComposerIntegrationAnalyticsMessageConstants.
package com.evvania.katalon.composer.integration.analytics.constants;

public class ComposerIntegrationAnalyticsMessageConstants {

    public static final String MSG_REQUEST_TOKEN_ERROR = "Unable to get an access token.";
}
