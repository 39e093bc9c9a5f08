/*
 * Shows instructions for installing and running a tunnel client: an OS picker with a download
 * button, and two read-only boxes holding a configuration command and a start command, each with a
 * copy button. The OS picker drives everything: its label picks the download query value from
 * OS_OPTIONS and, through checkOsType, the command variant. The configuration command needs the
 * account email, the organization id and an API key. The key is fetched from the server and cached
 * in cachedApiKey, and the fetch runs under a progress dialog when no key is cached.
 * updateCommands reads the combo and writes both text boxes, so createDialogContainer must have
 * built them first.
 */
package coms.kms.katalon.composer.integration.testcloud.dialogs;

import com.evvania.katalon.application.utils.ApplicationInfo;
import com.evvania.katalon.composer.components.impl.dialogs.AbstractDialog;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.composer.components.services.UISynchronizeService;
import com.evvania.katalon.composer.components.util.ComponentBuilder;
import com.evvania.katalon.composer.components.util.ComponentUtil;
import com.evvania.katalon.composer.components.util.DialogUtil;
import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.constants.GlobalMessageConstants;
import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;
import com.evvania.katalon.integration.analytics.entity.AnalyticsApiKey;
import com.evvania.katalon.integration.analytics.providers.AnalyticsApiProvider;
import com.evvania.katalon.integration.analytics.setting.AnalyticsSettingStore;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class SetupTunnelInstructionDialog extends AbstractDialog {

    /**
     * Maps combo labels to the OS value sent in the download query. LinkedHashMap keeps insertion
     * order, which getCurrentOSIndex relies on to turn a value into a combo index.
     */
    private static final Map<String, String> OS_OPTIONS = new LinkedHashMap<>();

    /**
     * MessageFormat template: {0} is the email, {1} is the organization id and {2} is the API key.
     * The "#" pattern prints the id without grouping separators, so 1234567 stays 1234567, not
     * 1,234,567. The Mac and Linux variants differ only in the path before the executable.
     */
    private String CONFIG_TUNNEL_COMMAND_WINDOWS = "kt config --tenant KatalonStudio --username \"{0}\" --organization-id \"{1,number,#}\" --api-key \"{2}\"";

    private String CONFIG_TUNNEL_COMMAND_MAC = "/Applications/kt config --tenant KatalonStudio --username \"{0}\" --organization-id \"{1,number,#}\" --api-key \"{2}\"";

    private String CONFIG_TUNNEL_COMMAND_LINUX = "./kt config --tenant KatalonStudio --username \"{0}\" --organization-id \"{1,number,#}\" --api-key \"{2}\"";

    private String START_TUNNEL_COMMAND_WINDOWS = "kt start";

    private String START_TUNNEL_COMMAND_MAC = "/Applications/kt start";

    private String START_TUNNEL_COMMAND_LINUX = "./kt start";

    /**
     * Built when the dialog is constructed, from the current project's folder, so a project must
     * be open. It supplies the email, token and organization used below.
     */
    private AnalyticsSettingStore analyticsSettingStore = new AnalyticsSettingStore(
            ProjectController.getInstance().getCurrentProject().getFolderLocation());

    private Combo osSelect;

    private Text setupCommandText;

    private Text startCommandText;

    /**
     * Filled by fetchApiKey and reused when the user picks another OS, so switching OS only
     * rebuilds the text without another request.
     */
    private String cachedApiKey;

    static {
        OS_OPTIONS.put("Windows x64", "windows-64");
        OS_OPTIONS.put("Windows x86", "windows-32");
        OS_OPTIONS.put("MacOS x64", "macos");
        OS_OPTIONS.put("Linux x86", "linux");
    }

    public SetupTunnelInstructionDialog(Shell parentShell) {
        super(parentShell);
    }

    @Override
    public String getDialogTitle() {
        return IntegrationTestCloudComposerMessageConstants.DIA_TUNNEL_HELPER_TITLE;
    }

    @Override
    protected void registerControlModifyListeners() {

    }

    @Override
    protected void setInput() {
        // Fills both command boxes for the OS preselected in createDialogContainer.
        updateCommands();
    }

    @Override
    protected Control createDialogContainer(Composite parent) {
        Composite containerWrapper = ComponentBuilder.gridContainer(parent).build();
        Composite container = ComponentBuilder
                .gridContainer(containerWrapper)
                .autoWidth(400)
                .margin(10)
                .fillHorizontal()
                .gridVerticalSpacing(20)
                .build();

        Composite osSection = ComponentBuilder.gridContainer(container).fillHorizontal().build();
        ComponentBuilder.label(osSection)
                        .text(IntegrationTestCloudComposerMessageConstants.LBL_SELECT_OS)
                        .fillHorizontal()
                        .build();

        Composite osInputSection = ComponentBuilder.gridContainer(osSection, 3)
                .groupIndent()
                .fillHorizontal()
                .build();
        ComponentBuilder.label(osInputSection)
                        .text(IntegrationTestCloudComposerMessageConstants.LBL_YOUR_OS)
                        .build();
        
        // The combo starts on the entry that matches the running system, and both commands are
        // rebuilt whenever the user picks another OS.
        osSelect = ComponentBuilder.comboBox(osInputSection, SWT.READ_ONLY | SWT.BORDER)
                .options(OS_OPTIONS)
                .select(getCurrentOSIndex())
                .onChange(event -> updateCommands())
                .fillHorizontal()
                .build();

        ComponentBuilder.button(osInputSection)
                .text(GlobalMessageConstants.DOWNLOAD)
                .onClick(event -> {
                    // The OS key for the download URL is the value of the selected option.
                    String os = OS_OPTIONS.get(osSelect.getText());
                    try {
                        ComponentUtil.triggerLink(getDownloadUrl(os));
                    } catch (MalformedURLException error) {
                        LoggerSingleton.logError(error);
                    }
                })
                .top()
                .build();

        Composite configCommandSection = ComponentBuilder.gridContainer(container).fillHorizontal().build();
        ComponentBuilder.label(configCommandSection)
                        .text(IntegrationTestCloudComposerMessageConstants.LBL_SETUP_TUNNEL_COMMAND)
                        .fillHorizontal()
                        .build();

        Composite configCommandInputSection = ComponentBuilder.gridContainer(configCommandSection, 3)
                                                              .groupIndent()
                                                              .fillHorizontal()
                                                              .build();
        // Read-only, so the user can only select and copy. Four rows leave room for the long
        // configuration command.
        setupCommandText = ComponentBuilder.textArea(configCommandInputSection, SWT.READ_ONLY | SWT.BORDER)
                                                  .rows(4)
                                                  .autoSelect()
                                                  .fillHorizontal()
                                                  .build();
        ComponentBuilder.button(configCommandInputSection)
                        .text(GlobalMessageConstants.COPY)
                        .top()
                        .onClick(event -> {
                            // Selecting everything first makes copy() put the whole command on the
                            // clipboard, not just whatever part the user had selected.
                            setupCommandText.selectAll();
                            setupCommandText.copy();
                        })
                        .build();

        Composite runCommandSection = ComponentBuilder.gridContainer(container).fillHorizontal().build();
        ComponentBuilder.label(runCommandSection)
                        .text(IntegrationTestCloudComposerMessageConstants.LBL_START_TUNNEL_COMMAND)
                        .fillHorizontal()
                        .build();

        Composite runCommandInputSection = ComponentBuilder.gridContainer(runCommandSection, 3)
                                                           .groupIndent()
                                                           .fillHorizontal()
                                                           .build();
        startCommandText = ComponentBuilder.textArea(runCommandInputSection, SWT.READ_ONLY | SWT.BORDER)
                                                  .rows(1)
                                                  .autoSelect()
                                                  .fillHorizontal()
                                                  .build();
        ComponentBuilder.button(runCommandInputSection)
                        .text(GlobalMessageConstants.COPY)
                        .top()
                        .onClick(event -> {
                            startCommandText.selectAll();
                            startCommandText.copy();
                        })
                        .build();
        return null;
    }

    private int getCurrentOSIndex() {
        String currentOS;
        // Any OS name that contains neither "windows" nor "mac" is treated as Linux. For example,
        // Windows with an architecture of "x86" gives "windows-32", which is at index 1 of
        // OS_OPTIONS.
        String os = SystemUtils.OS_NAME.toLowerCase();
        if (os.contains("windows")) {
            if (SystemUtils.OS_ARCH.contains("86")) {
                currentOS = "windows-32";
            } else {
                currentOS = "windows-64";
            }
        } else if (os.contains("mac")) {
            currentOS = "macos";
        } else {
            currentOS = "linux";
        }
        return new ArrayList<>(OS_OPTIONS.values()).indexOf(currentOS);
    }

    private String getDownloadUrl(String os) throws MalformedURLException {
        // The tunnelServer system property overrides the default server. Because the path starts
        // with "/", resolving it against the server URL keeps only the scheme, host and port of
        // that base. For example, os "linux" gives a URL ending in "latest?os=linux".
        String tunnelServer = StringUtils.defaultString(System.getProperty("tunnelServer"), "https://tunnel-manager.example");
        String tunnelPackagePath = MessageFormat.format("/clients/downloads/latest?os={0}", os);
        return new URL(new URL(tunnelServer), tunnelPackagePath).toString();
    }

    /**
     * Matches against the combo label, not the value. "Windows" matches both Windows entries and
     * "MacOS" matches the Mac entry, so callers fall back to Linux for anything else.
     */
    private boolean checkOsType(String osName) {
        return StringUtils.containsIgnoreCase(osSelect.getText(), osName);
    }

    private void updateCommands() {
        // On the first pass, with no key cached, the key is fetched inside a progress dialog and
        // updateCommands is called again on the UI thread. That second pass finds the key cached
        // and takes the else branch.
        if (!hasApiKey()) {
            DialogUtil.createSafeProgressDialog(monitor -> {
                monitor.beginTask(IntegrationTestCloudComposerMessageConstants.MSG_GENERATING_COMMAND, 2);
                monitor.worked(1);
                fetchApiKey();
                monitor.worked(1);
                UISynchronizeService.syncExec(() -> updateCommands());
            });
        } else {
            UISynchronizeService.syncExec(() -> {
                // If building the setup command throws, the setup text keeps its previous
                // contents and the error is logged.
                try {
                    // generateSetupCommand may fetch a new key itself when the stored email
                    // differs from the application's user email.
                    setupCommandText.setText(generateSetupCommand());
                } catch (Exception e) {
                    LoggerSingleton.logError(e);
                }
            });
        }

        // Runs on every call, whichever branch was taken, because the start command does not
        // depend on the key.
        UISynchronizeService.syncExec(() -> startCommandText.setText(generateStartCommand()));
    }

    private boolean isSameUsername() {
        // A mismatch between the project's stored email and the application user's email makes
        // generateSetupCommand fetch a new key.
        return analyticsSettingStore.getEmail().equals(ApplicationInfo.getUserEmail());
    }

    private boolean hasApiKey() {
        return StringUtils.isNotBlank(cachedApiKey);
    }

    /**
     * Uses the token from the project's analytics settings and keeps only the first returned key.
     * An empty list makes get(0) throw and leaves cachedApiKey as it was.
     */
    private void fetchApiKey() throws Exception {
        String serverUrl = ApplicationInfo.getKatOneServer();
        String token = analyticsSettingStore.getToken();
        List<AnalyticsApiKey> apiKeys = AnalyticsApiProvider.getApiKeys(serverUrl, token);
        cachedApiKey = apiKeys.get(0).getKey();
    }

    private String generateSetupCommand() throws Exception {
        String email = analyticsSettingStore.getEmail();

        // Fetches again when no key is cached or the emails differ, so the key belongs to the
        // account whose email goes into the command.
        if (!hasApiKey() || !isSameUsername()) {
            fetchApiKey();
        }

        AnalyticsOrganization organization = analyticsSettingStore.getOrganization();
        Long orgId = organization.getId();

        String commandTemplate;

        if (checkOsType("Windows")) {
            commandTemplate = CONFIG_TUNNEL_COMMAND_WINDOWS;
        } else if (checkOsType("MacOS")) {
            commandTemplate = CONFIG_TUNNEL_COMMAND_MAC;
        } else {
            commandTemplate = CONFIG_TUNNEL_COMMAND_LINUX;
        }

        // For example, with a Windows label selected and an organization id of 42, the command
        // ends with --organization-id "42" followed by the cached key in the --api-key quotes.
        return MessageFormat.format(commandTemplate, email, orgId, cachedApiKey);
    }

    private String generateStartCommand() {
        if (checkOsType("Windows")) {
            return START_TUNNEL_COMMAND_WINDOWS;
        } else if (checkOsType("MacOS")) {
            return START_TUNNEL_COMMAND_MAC;
        } else {
            return START_TUNNEL_COMMAND_LINUX;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Only a close button is offered, and it is bound to OK.
        createButton(parent, Window.OK, GlobalMessageConstants.DIA_CLOSE, true);
    }
}
