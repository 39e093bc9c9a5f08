/*
 * Holds the fixed English texts of the TestCloud dialogs, tunnel helper, jobs and preferences page
 * as public static final String fields. Being compile-time constants, each value is copied into
 * the classes that read it when they are compiled, so a change here only shows after those classes
 * are rebuilt. Only MSG_TUNNEL_NOT_AVAILABLE is a pattern with a placeholder; every other text is
 * shown as it stands.
 */
package com.evvania.katalon.composer.integration.testcloud.constants;

public class IntegrationTestCloudComposerMessageConstants {

    public static final String DIA_TESTCLOUD_CONFIGURATION_TITLE = "TestCloud Configuration";

    public static final String DIA_CONFIGURATION_LBL = "Environment";

    public static final String DIA_TUNNEL_INFO_LBL = "Testing a private application? Run it through a secure tunnel.";

    public static final String DIA_TUNNEL_INFO_LINK = "https://docs.testcloud.example/tunnel";

    /**
     * Two wordings of the same checkbox label; nothing in this class picks between them.
     */
    public static final String DIA_EXECUTE_TUNNEL_LBL_V1 = "Execute with tunnel";

    public static final String DIA_EXECUTE_TUNNEL_LBL_V2 = "Execute with tunnel for private domain testing";

    public static final String DIA_REFRESH_BTN = "Refresh";

    public static final String DIA_CANCEL_BTN = "Cancel";

    public static final String DIA_RUN_BTN = "Run";

    public static final String DIA_OK_BTN = "OK";

    public static final String TITLE_ERR_FETCH_TESTCLOUD_ENVIRONMENTS = "TestCloud Error";

    public static final String MSG_ERR_FETCH_TESTCLOUD_ENVIRONMENTS = "Unable to fetch the TestCloud environments.";

    public static final String JOB_LOADING_ENVIRONMENTS = "Loading TestCloud environments...";

    public static final String JOB_LOADING_TRIAL_INFORMATION = "Loading trial information...";

    /**
     * Shown while the tunnel status is checked; the two messages below give the outcomes.
     */
    public static final String MSG_LOADING = "Checking the tunnel status...";

    public static final String MSG_STATUS_AVAILABLE = "Tunnel is available.";

    public static final String MSG_ERR_NO_TUNNEL = "No tunnel is running for this organization.";

    /** MessageFormat pattern; {0} is the link to the tunnel setup instructions. */
    public static final String MSG_TUNNEL_NOT_AVAILABLE = "Tunnel is not available. {0}";

    public static final String LNK_TUNNEL_SETUP_HELPER = "Set up a tunnel";

    public static final String DIA_TUNNEL_HELPER_TITLE = "Set Up Tunnel";

    /**
     * The three setup steps carry their numbers inside the texts, so reordering them means editing
     * the leading digits of all three.
     */
    public static final String LBL_SELECT_OS = "1. Download the tunnel client for your operating system";

    public static final String LBL_YOUR_OS = "Your OS:";

    public static final String LBL_SETUP_TUNNEL_COMMAND = "2. Configure the tunnel client with this command";

    public static final String LBL_START_TUNNEL_COMMAND = "3. Start the tunnel with this command";

    public static final String MSG_GENERATING_COMMAND = "Generating the tunnel commands...";

    public static final String LBL_ENABLE_TESTCLOUD_INTEGRATION = "Enable TestCloud integration";

    public static final String LBL_ORGANIZATION = "Organization";

    /**
     * Button text followed by the progress, success and failure texts of the organization fetch.
     */
    public static final String BTN_FETCH_ORGANIZATION = "Fetch Organizations";

    public static final String LBL_FETCHING_PROGRESS = "Fetching organizations...";

    public static final String LBL_FETCHING_SUCCESS = "Organizations fetched.";

    public static final String LBL_FETCHING_FAIL = "Unable to fetch organizations.";
}
