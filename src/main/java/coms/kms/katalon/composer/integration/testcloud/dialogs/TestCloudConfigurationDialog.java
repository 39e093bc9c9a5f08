/*
 * A modal dialog for choosing where a test run executes: either a desktop OS, browser and browser
 * version, or a mobile OS, OS version and device, plus whether to run through a tunnel. Before the
 * shell is built, open fetches both catalogues in a progress dialog into environmentList and
 * mobileDeviceList. The combos then cascade, so picking a parent refills its children and selects
 * their first item. The starting selection comes from the entity given to the constructor or else
 * from combo indices saved in preferences. Run turns the combo indices back into an entity, saves
 * the indices and closes with OK; callers then read getSelectedEntity.
 */
package coms.kms.katalon.composer.integration.testcloud.dialogs;

import com.evvania.katalon.composer.components.impl.dialogs.MultiStatusErrorDialog;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.composer.components.services.UISynchronizeService;
import com.evvania.katalon.composer.components.util.ComponentBuilder;
import com.evvania.katalon.composer.components.util.ComponentUtil;
import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.integration.analytics.setting.AnalyticsSettingStore;
import com.evvania.katalon.integration.testcloud.entity.TestCloudBrowser;
import com.evvania.katalon.integration.testcloud.entity.TestCloudBrowserVersion;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEntity;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileDevice;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOS;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileOSVersion;
import com.evvania.katalon.integration.testcloud.entity.TestCloudOS;
import com.evvania.katalon.integration.testcloud.exception.TestCloudAPIException;
import com.evvania.katalon.integration.testcloud.model.APITestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.model.APITestCloudMobileDevice;
import com.evvania.katalon.integration.testcloud.model.APITestCloudTunnel;
import com.evvania.katalon.integration.testcloud.provider.TestCloudConfigurationProvider;
import com.evvania.katalon.integration.testcloud.provider.TestCloudIntegrationRequest;
import com.evvania.katalon.integration.testcloud.util.TestCloudModelParser;
import com.evvania.katalon.logging.LogUtil;
import com.evvania.katalon.preferences.internal.PreferenceStoreManager;
import com.evvania.katalon.preferences.internal.ScopedPreferenceStore;
import com.evvania.katalon.tracking.service.Trackings;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.SystemUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

/**
 * Combo items are written in the same order as the parsed lists. A combo's selection index is
 * therefore also an index into environmentList or mobileDeviceList and their nested lists, and
 * every lookup below relies on that match.
 */
public class TestCloudConfigurationDialog extends Dialog {

    /**
     * Only increases. It numbers tunnel reloads so that a result from an earlier reload can be
     * recognised as outdated and dropped. It is volatile because the background tunnel task reads
     * it while the UI thread increments it.
     */
    private volatile int latestReloadTunnelRequestId = 0;

    public static final int CONTAINER_MARGIN = 15;

    public static final int BTN_WIDTH = 95;

    public static final int CBB_WIDTH = 30;

    /**
     * The outer container's automatic width, passed to autoWidth in createDialogArea; Windows gets
     * the narrower value.
     */
    public static final int DIA_WIDTH = SystemUtils.IS_OS_WINDOWS ? 600 : 800;

    public static final int DEFAULT_HORIZONTAL_INDENT = 10;

    public static final int BUTTON_BAR_VERTICAL_INDENT = 20;

    public static final int BUTTON_BAR_MARGIN_BOTTOM = 10;

    public static final int DIALOG_MARGIN_WIDTH = 15;

    public static final int DIALOG_MARGIN_HEIGHT = 20;

    public static final int BUTTON_HORIZONTAL_INDENT = 7;

    /**
     * Keys in the dialog's scoped preference store. The device key holds "desktop" or "mobile" and
     * the tunnel key a boolean. Every other key holds a combo selection index, not a name.
     */
    private static final String TESTCLOUD_DEVICE_OPTION = "platform.testcloud.deviceOS";

    private static final String TESTCLOUD_USING_TUNNEL_OPTION = "platform.testcloud.usingTunnel";

    private static final String TESTCLOUD_OS_NAME_OPTION = "platform.testcloud.os";

    private static final String TESTCLOUD_BROWSER_NAME_OPTION = "platform.testcloud.browsername";

    private static final String TESTCLOUD_BROWSER_VERSION_OPTION = "platform.testcloud.browserversion";

    private static final String TESTCLOUD_MOBILE_OS_NAME_OPTION = "platform.testcloud.mobile.os";

    private static final String TESTCLOUD_MOBILE_OS_VERSION_OPTION = "platform.testcloud.mobile.osVersion";

    private static final String TESTCLOUD_MOBILE_DEVICE_NAME_OPTION = "platform.testcloud.mobile.deviceName";

    /**
     * Never assigned in this class, so getPreferenceStore looks the store up through
     * PreferenceStoreManager on each call.
     */
    private ScopedPreferenceStore preferenceStore = null;

    /**
     * In generate-command mode the three mobile combos are never created and stay null.
     */
    private Combo cbbOs, cbbBrowser, cbbBrowserVersion, cbbMobileOs, cbbMobileOsVersion, cbbMobileDeviceName;

    /**
     * Both radios stay null in generate-command mode, where a plain label takes the desktop
     * radio's place.
     */
    private Button radioDesktop, radioMobile;

    private Button executeWithTunnelForPrivateDomainTesting;

    /**
     * Starts with zero height. Its text is set only through setTunnelProgressMessage, and any link
     * selection in it opens SetupTunnelInstructionDialog.
     */
    private Link lblTunnelStatus;

    private Button btnRefresh;

    private Button btnCancel;

    protected Button btnRun;

    /**
     * Nested as OS, then browsers, then versions, each version holding its environment. It is
     * filled on the progress dialog's worker thread in fetchData, and UI code reads it only after
     * that run returns.
     */
    private List<TestCloudOS> environmentList = new ArrayList<TestCloudOS>();

    /**
     * Nested as mobile OS, then OS versions, then devices. It may be empty, and then the Mobile
     * radio is disabled.
     */
    private List<TestCloudMobileOS> mobileDeviceList = new ArrayList<TestCloudMobileOS>();

    /**
     * Serves as both input and output. A value passed to the constructor preselects the controls,
     * Run replaces it with the chosen entity, and setInput resets it to null when there are no
     * desktop environments.
     */
    private TestCloudEntity selectedTestCloudEntity;

    /**
     * Set during fetchData and shown as the text of the notes link at the bottom of the dialog.
     */
    private String trialMessage;

    private Long organizationId;
    
    /**
     * Fixed at construction. When true, the dialog offers only the desktop combos, shows a label
     * instead of the desktop radio and uses the V1 tunnel label.
     */
    private boolean isGenerateCommandConsoleMode = false;

    public TestCloudConfigurationDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * A non-null environment is restored into the controls. With null, the saved preference
     * indices are used instead.
     */
    public TestCloudConfigurationDialog(Shell parentShell, TestCloudEntity environment) {
        super(parentShell);
        this.selectedTestCloudEntity = environment;
    }
    
    public TestCloudConfigurationDialog(Shell parentShell, TestCloudEntity environment, boolean isGenerateCommandConsoleMode) {
        super(parentShell);
        this.selectedTestCloudEntity = environment;
        this.isGenerateCommandConsoleMode = isGenerateCommandConsoleMode;
    }
    
    /**
     * The catalogues are fetched before super.open builds the shell, because createDialogArea and
     * setInput read the filled lists. On failure CANCEL is returned and the dialog is never shown.
     * Only an API exception cause gets an error dialog; any other cause is only logged.
     */
    @Override
    public int open() {
        try {
            fetchData();
        } catch (InvocationTargetException invocationTargetException) {
            Throwable cause = invocationTargetException.getCause();
            if (cause instanceof TestCloudAPIException) {
                MultiStatusErrorDialog.showErrorDialog(cause,
                        IntegrationTestCloudComposerMessageConstants.TITLE_ERR_FETCH_TESTCLOUD_ENVIRONMENTS,
                        IntegrationTestCloudComposerMessageConstants.MSG_ERR_FETCH_TESTCLOUD_ENVIRONMENTS);
                close();
            }
            LoggerSingleton.logError(Arrays.toString(cause.getStackTrace()));
            return CANCEL;
        } catch (InterruptedException interruptedException) {
            LogUtil.logError(interruptedException);
            return CANCEL;
        }

        // Reached only after both lists and the trial message have been loaded.
        return super.open();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(IntegrationTestCloudComposerMessageConstants.DIA_TESTCLOUD_CONFIGURATION_TITLE);
    }

    /**
     * Builds a four-column grid in which each row holds a radio or label followed by three combos.
     * Widget creation order matters: desktopCbb and mobileCbb touch widgets that must already
     * exist, setInput needs every combo and the tunnel controls, and listeners are attached only
     * after setInput has made its programmatic selections.
     */
    protected Control createDialogArea(Composite parent) {        
        Composite container = ComponentBuilder
                .gridContainer(parent)
                .autoWidth(DIA_WIDTH)
                .fill()
                .margin(DIALOG_MARGIN_HEIGHT,
                        DIALOG_MARGIN_WIDTH)
                .build();
        
        Composite content = ComponentBuilder.gridContainer(container, 4).fill().build();
        
        if (isGenerateCommandConsoleMode) {
            ComponentBuilder.label(content).text(IntegrationTestCloudComposerMessageConstants.DIA_CONFIGURATION_LBL).build();
        } else {
            radioDesktop = ComponentBuilder.radio(content).text("Desktop").build();
        }
        cbbOs = ComponentBuilder.comboBox(content, SWT.READ_ONLY).horizontalIndent(DEFAULT_HORIZONTAL_INDENT).fillHorizontal().autoWidth(90).build();
        cbbBrowser = ComponentBuilder.comboBox(content, SWT.READ_ONLY).autoWidth(90).fillHorizontal().horizontalIndent(BUTTON_HORIZONTAL_INDENT).build();
        cbbBrowserVersion = ComponentBuilder.comboBox(content, SWT.READ_ONLY).autoWidth(120).fillHorizontal().horizontalIndent(BUTTON_HORIZONTAL_INDENT).build();
        
        if (!isGenerateCommandConsoleMode) {
            // The desktop set starts enabled and the mobile set disabled; setInput may swap them
            // later from the entity or from preferences.
            desktopCbb(true);
        }
        
        // A spacer cell across all four columns separates the desktop row from the mobile row.
        ComponentBuilder.emptyCell(content).verticalIndent(2).colSpan(4).build();
        
        if (!isGenerateCommandConsoleMode) {
            radioMobile = ComponentBuilder.radio(content).text("Mobile").build();
            cbbMobileOs = ComponentBuilder.comboBox(content, SWT.READ_ONLY).horizontalIndent(DEFAULT_HORIZONTAL_INDENT).autoWidth(90).fillHorizontal().build();
            cbbMobileOsVersion = ComponentBuilder.comboBox(content, SWT.READ_ONLY).autoWidth(90).fillHorizontal().horizontalIndent(BUTTON_HORIZONTAL_INDENT).build();
            cbbMobileDeviceName = ComponentBuilder.comboBox(content, SWT.READ_ONLY).autoWidth(120).fillHorizontal().horizontalIndent(BUTTON_HORIZONTAL_INDENT).build();
            mobileCbb(false);
        }
        
        ComponentBuilder.emptyCell(content).verticalIndent(2).colSpan(4).build();

        // A two-column composite that holds the tunnel heading and its help button in the first
        // grid column.
        Composite tunnelInfo = ComponentBuilder.gridContainer(content, 2).build();
        ComponentBuilder.label(tunnelInfo)
                .text(IntegrationTestCloudComposerMessageConstants.DIA_TUNNEL_INFO_LBL)
                .build();

        ComponentBuilder.helpButton(tunnelInfo, IntegrationTestCloudComposerMessageConstants.DIA_TUNNEL_INFO_LINK)
                .left()
                .build();

        // Defaults to the V2 wording; generate-command mode switches it to V1.
        String tunnelLabel = IntegrationTestCloudComposerMessageConstants.DIA_EXECUTE_TUNNEL_LBL_V2;
        if (isGenerateCommandConsoleMode) {
            tunnelLabel = IntegrationTestCloudComposerMessageConstants.DIA_EXECUTE_TUNNEL_LBL_V1;
        }
        executeWithTunnelForPrivateDomainTesting = ComponentBuilder.checkBox(content)
                .text(tunnelLabel)
                .horizontalIndent(DEFAULT_HORIZONTAL_INDENT)
                .colSpan(3)
                .build();
        
        // Fills the first column so the status link below lines up under the checkbox, which spans
        // the other three.
        ComponentBuilder.emptyCell(content).build();

        lblTunnelStatus = ComponentBuilder.link(content)
                .horizontalIndent(DEFAULT_HORIZONTAL_INDENT)
                .fillHorizontal()
                .height(0)
                .colSpan(3)
                .onSelection(event -> new SetupTunnelInstructionDialog(getShell()).open())
                .build();

        Composite btnBarComposite = ComponentBuilder.gridContainer(container, 3).right().verticalIndent(BUTTON_BAR_VERTICAL_INDENT).build();

        // Hidden at first. reloadTunnelStatus and the restore methods show it only while the
        // tunnel box is ticked.
        btnRefresh = ComponentBuilder.button(btnBarComposite)
                .text(IntegrationTestCloudComposerMessageConstants.DIA_REFRESH_BTN)
                .autoWidth(BTN_WIDTH)
                .hide()
                .build();
        btnCancel = ComponentBuilder.button(btnBarComposite)
                .text(IntegrationTestCloudComposerMessageConstants.DIA_CANCEL_BTN)
                .autoWidth(BTN_WIDTH)
                .build();
        // The label comes from setTextForRunButton, an overridable hook, rather than being set
        // inline.
        btnRun = ComponentBuilder.button(btnBarComposite).autoWidth(BTN_WIDTH).build();
        setTextForRunButton();
        
        ComponentBuilder.separator(container).colSpan(4).verticalIndent(BUTTON_BAR_MARGIN_BOTTOM).build();
        Composite statusLine = ComponentBuilder.gridContainer(container, 2).colSpan(4).fillHorizontal().build();
        ComponentBuilder.label(statusLine).text("Notes: ").top().bold().build();
        // Shows trialMessage as loaded by fetchData.
        ComponentBuilder.link(statusLine).text(trialMessage).fillHorizontal().build();
        
        // Fills the combos and restores the starting selection before any listener exists.
        setInput();
        registerControlListeners();
        return container;
    }

    protected void setTextForRunButton() {
        btnRun.setText(IntegrationTestCloudComposerMessageConstants.DIA_RUN_BTN);
    }

    /**
     * Builds no standard bar and returns the inherited buttonBar field, so the usual OK and Cancel
     * buttons never appear. btnRun already exists because the dialog area is built first, and
     * making it the shell's default button lets Enter trigger Run.
     */
    protected Control createButtonBar(Composite parent) {
        getShell().setDefaultButton(btnRun);
        return buttonBar;
    }

    private void setTunnelProgressMessage(String message) {
        setTunnelProgressMessage(message, false);
    }

    private void setTunnelErrorMessage(String message) {
        setTunnelProgressMessage(message, true);
    }

    /**
     * Both overloads end here. The update is wrapped in UISynchronizeService.syncExec, which is
     * how the background tunnel task reaches the link widget.
     */
    private void setTunnelProgressMessage(String message, boolean isError) {
        UISynchronizeService.syncExec(() -> {
            if (isError) {
                ComponentUtil.showError(lblTunnelStatus, message, true);
            } else {
                ComponentUtil.showSuccess(lblTunnelStatus, message, true);
            }
        });
    }

    /**
     * Overridable hook called by Run after preferences are saved and before okPressed.
     */
    protected void trackOnConfiguredSuccessfully() {
        Trackings.trackClickExecuteTestSuiteWithTestCloud();
    }
    
    /**
     * Sets the desktop radio's selection and the enabled state of the three desktop combos
     * together. It needs radioDesktop, so it is called only outside generate-command mode.
     */
    public void desktopCbb(boolean isEnable){
        
        radioDesktop.setSelection(isEnable);
        cbbOs.setEnabled(isEnable);
        cbbBrowser.setEnabled(isEnable);
        cbbBrowserVersion.setEnabled(isEnable);

    }
    /**
     * The mobile counterpart of desktopCbb. It needs the mobile radio and combos, so it is called
     * only after they are built and never in generate-command mode.
     */
    public void mobileCbb(boolean isEnable){
        
        radioMobile.setSelection(isEnable);
        cbbMobileOs.setEnabled(isEnable);
        cbbMobileOsVersion.setEnabled(isEnable);
        cbbMobileDeviceName.setEnabled(isEnable);

    }

    private void registerControlListeners() {
        
        if (!isGenerateCommandConsoleMode) {
            radioDesktop.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Both radios are set explicitly and each combo group is toggled, so exactly
                    // one group of combos stays editable.
                    radioDesktop.setSelection(true);
                    radioMobile.setSelection(false);                
                    desktopCbb(true);
                    mobileCbb(false);
                }
            });
            radioMobile.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {    
                    radioDesktop.setSelection(false);
                    radioMobile.setSelection(true); 
                    desktopCbb(false);
                    mobileCbb(true);
                }
            });
        }
        // Run builds the entity from the current combo indices, copies the tunnel choice onto it,
        // looks up a timeout, saves preferences and closes with OK.
        btnRun.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (!isGenerateCommandConsoleMode ) {
                    if (radioDesktop.getSelection()) {
                        // Each combo must have a selection here; every loader selects index 0
                        // after filling. Example: OS index 1, browser 0 and version 2 give
                        // environmentList.get(1).getBrowsers().get(0).getVersions().get(2).getEnvironment().
                        selectedTestCloudEntity = environmentList.get(cbbOs.getSelectionIndex())
                                .getBrowsers().get(cbbBrowser.getSelectionIndex())
                                .getVersions().get(cbbBrowserVersion.getSelectionIndex()).getEnvironment();      
                    } else {                  
                        // The mobile path walks OS, then OS version, then device list, using the
                        // three mobile combo indices the same way.
                        selectedTestCloudEntity = mobileDeviceList.get(cbbMobileOs.getSelectionIndex()).getOsVersion()
                                .get(cbbMobileOsVersion.getSelectionIndex()).getDeviceList().get(cbbMobileDeviceName.getSelectionIndex());
                    }
                } else {
                    selectedTestCloudEntity = environmentList.get(cbbOs.getSelectionIndex())
                            .getBrowsers().get(cbbBrowser.getSelectionIndex())
                            .getVersions().get(cbbBrowserVersion.getSelectionIndex()).getEnvironment();  
                }

                // The tunnel flag is written onto the entity taken from the lists, so that model
                // object itself is changed.
                selectedTestCloudEntity.setUsingTunnel(executeWithTunnelForPrivateDomainTesting.getSelection());

                // The timeout depends on the entity's OS. If the lookup fails it is only logged,
                // the entity keeps its previous timeout, and the dialog still closes with OK.
                try {
                    selectedTestCloudEntity.setTimeout(TestCloudConfigurationProvider.getInstance()
                            .getOSTimeout(selectedTestCloudEntity.getOs()));
                } catch (TestCloudAPIException exception) {
                    LoggerSingleton.logError(exception);
                }

                // Preferences are written before okPressed closes the dialog, while the combos can
                // still be read.
                saveUserInputTestCloudOptions();
                trackOnConfiguredSuccessfully();
                okPressed();
            }
        });

        // Ticking or unticking the box starts a new reload, which either starts a lookup or clears
        // the status.
        executeWithTunnelForPrivateDomainTesting.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                reloadTunnelStatus();
            }
        });

        // A manual retry that also takes a new request id, so any earlier lookup still running is
        // dropped.
        btnRefresh.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                reloadTunnelStatus();
            }
        });

        btnCancel.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                cancelPressed();
            }
        });

        // Changing the OS refills the browsers, which in turn refills the versions, with each
        // level reset to its first item.
        cbbOs.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TestCloudOS selectedOS = environmentList.get(cbbOs.getSelectionIndex());
                loadDataForCbbBrowser(selectedOS.getBrowsers());
            }
        });

        // The browser is resolved through the current OS index, because the browser combo holds
        // only that OS's browsers.
        cbbBrowser.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                TestCloudBrowser selectedBrowser = environmentList.get(cbbOs.getSelectionIndex())
                        .getBrowsers().get(cbbBrowser.getSelectionIndex());
                loadDataForCbbBrowserVersion(selectedBrowser.getVersions());
            }
        });
        
        if (!isGenerateCommandConsoleMode) {
            cbbMobileOs.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Refills the OS versions and, through them, the devices, each reset to its
                    // first item.
                    TestCloudMobileOS selectedOS = mobileDeviceList.get(cbbMobileOs.getSelectionIndex());
                    loadDataForCbbMobileOsVersion(selectedOS.getOsVersion());
    
                }
            });
    
            cbbMobileOsVersion.addSelectionListener(new SelectionAdapter() {
    
                @Override
                public void widgetSelected(SelectionEvent e) {
                    // The OS version is resolved through the current mobile OS index, because the
                    // version combo holds only that OS's versions.
                    TestCloudMobileOSVersion selectedOSVersion = mobileDeviceList.get(cbbMobileOs.getSelectionIndex())
                            .getOsVersion()
                            .get(cbbMobileOsVersion.getSelectionIndex());
                    loadDataForCbbMobileDevice(selectedOSVersion.getDeviceList());
    
                }
            });
            cbbMobileDeviceName.addSelectionListener(new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    // Keeps the tooltip equal to the selected device name, as
                    // loadDataForCbbMobileDevice and selectMobileDevice also do.
                    cbbMobileDeviceName.setToolTipText(cbbMobileDeviceName.getText());
                }
            });
        }
    }

    private void reloadTunnelStatus() {
        boolean useTunnel = executeWithTunnelForPrivateDomainTesting.getSelection();
        // The refresh button is visible exactly while the tunnel box is ticked.
        ComponentUtil.setVisible(btnRefresh, useTunnel);
        // Each reload takes a new id from this counter. The background task captures its own id
        // and only publishes its result if no later reload has started since, so a slow earlier
        // request cannot overwrite the status of a newer one.
        int requestId = ++latestReloadTunnelRequestId;
        if (useTunnel) {
            // The loading text appears at once on the UI thread, before the lookup starts.
            setTunnelProgressMessage(IntegrationTestCloudComposerMessageConstants.MSG_LOADING);
            // The tunnel lookup runs on a separate single-thread executor so the UI thread is not
            // blocked. Every status update from that thread goes back through
            // UISynchronizeService. The executor is shut down after this one task, so its thread
            // ends with the lookup.
            ExecutorService tunnelExecutor = Executors.newFixedThreadPool(1);
            tunnelExecutor.submit(() -> {
                try {
                    // Lists the tunnels for the stored account email and organization id.
                    APITestCloudTunnel[] tunnels = TestCloudIntegrationRequest.getTunnels(AnalyticsSettingStore.getStore()
                            .getEmail(), AnalyticsSettingStore.getStore().getOrganization().getId());
                    // An empty result is raised as a NullPointerException carrying
                    // MSG_ERR_NO_TUNNEL, so it takes the same catch path as an API failure and
                    // shows the not-available message.
                    if (tunnels.length <= 0) {
                        throw new NullPointerException(IntegrationTestCloudComposerMessageConstants.MSG_ERR_NO_TUNNEL);
                    }

                    // a newer reload has started; drop this outdated result
                    if (requestId < latestReloadTunnelRequestId) {
                        return;
                    }

                    // Any non-empty tunnel array counts as available; the individual tunnels are
                    // not inspected.
                    setTunnelProgressMessage(IntegrationTestCloudComposerMessageConstants.MSG_STATUS_AVAILABLE);
                } catch (TestCloudAPIException | NullPointerException fetchTunnelException) {
                    LoggerSingleton.logError(fetchTunnelException);
                    // a newer reload has started; drop this outdated result
                    if (requestId < latestReloadTunnelRequestId) {
                        return;
                    }
                    // The message embeds a link built from LNK_TUNNEL_SETUP_HELPER. Selecting it
                    // fires the status link's handler, which opens the setup instructions.
                    UISynchronizeService.syncExec(() -> setTunnelErrorMessage(
                            MessageFormat.format(IntegrationTestCloudComposerMessageConstants.MSG_TUNNEL_NOT_AVAILABLE,
                                    ComponentUtil.wrapLink(IntegrationTestCloudComposerMessageConstants.LNK_TUNNEL_SETUP_HELPER, ""))));
                }
            });
            tunnelExecutor.shutdown();
        } else {
            // Unticking the tunnel box clears the status text. The counter was already bumped
            // above, so any in-flight result is dropped.
            setTunnelProgressMessage("");
        }
    }

    /**
     * SWT ignores an out-of-range select, so the browsers are loaded from the index actually
     * selected afterwards. Example: with three OSes and a saved index of 5, the OS combo keeps
     * index 0, set earlier by loadDataForCbbOs, and the browsers of OS 0 are loaded.
     */
    private void selectOS(int index) {
        cbbOs.select(index);
        TestCloudOS selectedOS = environmentList.get(cbbOs.getSelectionIndex());
        loadDataForCbbBrowser(selectedOS.getBrowsers());
    }

    /**
     * Resolves the browser through the current OS selection, then refills the versions and selects
     * the first one.
     */
    private void selectBrowserName(int index) {
        cbbBrowser.select(index);
        TestCloudBrowser selectedBrowser = environmentList.get(cbbOs.getSelectionIndex())
                .getBrowsers()
                .get(cbbBrowser.getSelectionIndex());
        loadDataForCbbBrowserVersion(selectedBrowser.getVersions());
    }

    /**
     * The version is the last level of the chain, so nothing else is reloaded.
     */
    private void selectBrowserVersion(int index) {
        cbbBrowserVersion.select(index);
    }
    /**
     * Selects a mobile OS and cascades to its versions and devices, each reset to the first item.
     */
    private void selectMobileOS(int index) {
        cbbMobileOs.select(index);
        TestCloudMobileOS selectedOS = mobileDeviceList.get(cbbMobileOs.getSelectionIndex());
        loadDataForCbbMobileOsVersion(selectedOS.getOsVersion());
    }

    /**
     * Refills the device combo from the chosen mobile OS and OS version.
     */
    private void selectMobileOSVersion(int index) {
        cbbMobileOsVersion.select(index);
        loadDataForCbbMobileDevice(mobileDeviceList.get(cbbMobileOs.getSelectionIndex()).getOsVersion()
                .get(cbbMobileOsVersion.getSelectionIndex())
                .getDeviceList());
    }

    /**
     * Also refreshes the tooltip, because a programmatic select fires no selection listener.
     */
    private void selectMobileDevice(int index) {
        cbbMobileDeviceName.select(index);
        cbbMobileDeviceName.setToolTipText(cbbMobileDeviceName.getText());
    }
    
    @Override
    protected boolean isResizable() {
        return true;
    }

    private void setInput() {
        // With no desktop environments the combos stay empty, the selected entity is reset to null
        // and Run is disabled. Nothing else is loaded, and listeners are still registered
        // afterwards.
        if (environmentList.isEmpty()) {
            selectedTestCloudEntity = null;
            btnRun.setEnabled(false);
            return;
        }
        // Fills the OS combo and cascades to the first browser and version, so each desktop combo
        // has a selection before any restore runs.
        loadDataForCbbOs(environmentList);
        // The mobile combos exist only outside generate-command mode, so loading them there would
        // hit null fields. With no mobile devices the Mobile choice is disabled.
        if (!isGenerateCommandConsoleMode) {
            radioMobile.setEnabled(!mobileDeviceList.isEmpty());
            if (!mobileDeviceList.isEmpty()) loadDataForCbbMobileOs(mobileDeviceList);
        }

        // Without a preselected entity, the last saved indices are restored instead.
        if (selectedTestCloudEntity == null) {
            loadLastWorkingTestCloudOptions();
            return;
        }

        loadSelectedTestCloudOptions(selectedTestCloudEntity);
    }

    /**
     * Runs on every open. Both lists are cleared first, so entries from an earlier fetch are never
     * duplicated.
     */
    private void fetchData() throws InvocationTargetException, InterruptedException {
        environmentList.clear();
        mobileDeviceList.clear();
        // fork is true, so the runnable runs off the UI thread; cancelable is false, so no cancel
        // button is offered. The call blocks until the work finishes.
        new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, false, new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                try {
                    // Three units of work: the two catalogue requests, parsing, and the trial
                    // message.
                    monitor.beginTask(IntegrationTestCloudComposerMessageConstants.JOB_LOADING_ENVIRONMENTS, 3);
                    // Both requests finish before the first unit is reported.
                    APITestCloudEnvironment[] environmentData = TestCloudIntegrationRequest.getEnvironments();
                    APITestCloudMobileDevice[] mobileData = TestCloudIntegrationRequest.getMobileDevices();
                    monitor.worked(1);
                    // Converts the flat API arrays into the nested OS and browser model used for
                    // the combos.
                    environmentList.addAll(TestCloudModelParser.parseArrayAPITestCloudEnvironmentToTestCloudOSList(environmentData));
                    mobileDeviceList.addAll(TestCloudModelParser.parseArrayAPITestCloudMobileDeviceToTestCloudMobileOSList(mobileData));
                    monitor.worked(1);
                    monitor.setTaskName(IntegrationTestCloudComposerMessageConstants.JOB_LOADING_TRIAL_INFORMATION);
                    trialMessage = TestCloudConfigurationProvider.getInstance().getGATrialMessage();
                    monitor.worked(1);
                    organizationId = AnalyticsSettingStore.getStore().getOrganization().getId();
                } catch (TestCloudAPIException exception) {
                    // Wrapped so that ProgressMonitorDialog.run rethrows it, and open unwraps the
                    // cause to choose the error dialog.
                    throw new InvocationTargetException(exception);
                } finally {
                    // Runs on success and on failure, so the monitor always ends.
                    monitor.done();
                }
            }
        });
    }

    /**
     * Writes display names in list order so that item i matches oses.get(i). It then selects 0 and
     * cascades, which requires a non-empty list, a guarantee setInput gives for desktop
     * environments.
     */
    private void loadDataForCbbOs(List<TestCloudOS> oses) {
        String[] osList = new String[oses.size()];
        for (int i = 0; i < oses.size(); i++) {
            osList[i] = oses.get(i).getOsDisplayName();
        }

        cbbOs.setItems(osList);
        cbbOs.select(0);

        loadDataForCbbBrowser(oses.get(0)
                .getBrowsers());
    }

    /**
     * The same pattern one level down. It reads browsers.get(0), so the chosen OS is expected to
     * list at least one browser.
     */
    private void loadDataForCbbBrowser(List<TestCloudBrowser> browsers) {
        String[] browserList = new String[browsers.size()];
        for (int i = 0; i < browsers.size(); i++) {
            browserList[i] = browsers.get(i)
                    .getBrowserDisplayName();
        }

        cbbBrowser.setItems(browserList);
        cbbBrowser.select(0);

        loadDataForCbbBrowserVersion(browsers.get(0)
                .getVersions());
    }

    /**
     * The last desktop level: it fills the version combo and selects the first version.
     */
    private void loadDataForCbbBrowserVersion(List<TestCloudBrowserVersion> versions) {
        String[] versionList = new String[versions.size()];
        for (int i = 0; i < versions.size(); i++) {
            versionList[i] = versions.get(i)
                    .getBrowserVersion();
        }

        cbbBrowserVersion.setItems(versionList);
        cbbBrowserVersion.select(0);
    }
    
    /**
     * Called only when mobileDeviceList is non-empty, because it reads mobileOs.get(0).
     */
    private void loadDataForCbbMobileOs(List<TestCloudMobileOS> mobileOs) {
        String[] osList = new String[mobileOs.size()];
        for (int i = 0; i < mobileOs.size(); i++) {
            osList[i] = mobileOs.get(i).getOs();
        }
        cbbMobileOs.setItems(osList);
        cbbMobileOs.select(0);

        loadDataForCbbMobileOsVersion(mobileOs.get(0).getOsVersion());
    }

    /**
     * Fills the OS-version combo, selects the first entry and cascades to its device list.
     */
    private void loadDataForCbbMobileOsVersion(List<TestCloudMobileOSVersion> osVersions) {
        String[] osVersionList = new String[osVersions.size()];
        for (int i = 0; i < osVersions.size(); i++) {
            osVersionList[i] = osVersions.get(i)
                    .getOsVersion();
        }

        cbbMobileOsVersion.setItems(osVersionList);
        cbbMobileOsVersion.select(0);

        loadDataForCbbMobileDevice(osVersions.get(0)
                .getDeviceList());
    }
    
    /**
     * Selects the first device and mirrors its name into the tooltip.
     */
    private void loadDataForCbbMobileDevice(List<TestCloudMobileDevice> devices) {
        String[] deviceNameList = new String[devices.size()];
        for (int i = 0; i < devices.size(); i++) {
            deviceNameList[i] = devices.get(i).getName();
        }

        cbbMobileDeviceName.setItems(deviceNameList);
        cbbMobileDeviceName.select(0);
        cbbMobileDeviceName.setToolTipText(cbbMobileDeviceName.getText());
    }

    /**
     * After Run, this returns the entity built from the combos. After Cancel, it returns the
     * constructor's entity, or null if setInput cleared it.
     */
    public TestCloudEntity getSelectedEntity() {
        return selectedTestCloudEntity;
    }

    /**
     * The store is scoped to this dialog class, so all of the option keys share one node.
     */
    public ScopedPreferenceStore getPreferenceStore() {
        if (preferenceStore != null) {
            return preferenceStore;
        }

        return PreferenceStoreManager.getPreferenceStore(TestCloudConfigurationDialog.class);
    }

    /**
     * A non-TestCloudEnvironment entity is treated as a mobile device and is restored only when
     * there are mobile devices. In generate-command mode it is always cast as a desktop
     * environment.
     */
    private void loadSelectedTestCloudOptions(TestCloudEntity entity) {
        if (entity == null) {
            return;
        }
        if (!isGenerateCommandConsoleMode) {
            if (entity instanceof TestCloudEnvironment) {
                desktopCbb(true);
                mobileCbb(false);
                loadSelectedTestCloudEnvironmentOptions((TestCloudEnvironment) entity);
            } else if (!mobileDeviceList.isEmpty()) {
                desktopCbb(false);
                mobileCbb(true);            
                loadSelectedTestCloudMobileOptions((TestCloudMobileDevice) entity);
            }
        } else {
            loadSelectedTestCloudEnvironmentOptions((TestCloudEnvironment) entity);
        }
        
        // The tunnel box follows the entity. A lookup starts only if the tunnel is used, and the
        // refresh button's visibility follows the same flag.
        executeWithTunnelForPrivateDomainTesting.setSelection(entity.isUsingTunnel());
        if (entity.isUsingTunnel()) {
            reloadTunnelStatus();
        }
        ComponentUtil.setVisible(btnRefresh, entity.isUsingTunnel());
    }

    /**
     * Each level matches the entity's value against the current combo items ignoring case, and
     * falls back to index 0 when nothing matches. The order is required: selecting the OS refills
     * the browser items, so the browser search looks only within the chosen OS. Example: items "a"
     * and "B" with the value "b" select index 1.
     */
    private void loadSelectedTestCloudEnvironmentOptions(TestCloudEnvironment environment) {
        String[] osList = cbbOs.getItems();
        boolean foundOS = false;
        for (int i = 0; i < osList.length; i++) {
            if (osList[i].equalsIgnoreCase(environment.getOs())) {
                selectOS(i);
                foundOS = true;
                break;
            }
        }
        // The fallback still reloads the first OS's browsers, so the browser search below always
        // has items to scan.
        if (!foundOS) {
            selectOS(0);
        }

        String[] browserNameList = cbbBrowser.getItems();
        boolean foundBrowserName = false;
        for (int i = 0; i < browserNameList.length; i++) {
            if (browserNameList[i].equalsIgnoreCase(environment.getBrowserName())) {
                selectBrowserName(i);
                foundBrowserName = true;
                break;
            }
        }
        if (!foundBrowserName) {
            selectBrowserName(0);
        }

        // Returns on the first match; reaching the fallback means no version matched.
        String[] browserVersionList = cbbBrowserVersion.getItems();
        for (int i = 0; i < browserVersionList.length; i++) {
            if (browserVersionList[i].equalsIgnoreCase(environment.getBrowserVersion())) {
                selectBrowserVersion(i);
                return;
            }
        }
        selectBrowserVersion(0);
    }
    
    /**
     * The mobile counterpart: OS, then OS version, then device name, each matched ignoring case
     * with index 0 as the fallback, in the order the combos cascade.
     */
    private void loadSelectedTestCloudMobileOptions(TestCloudMobileDevice mobile) {
        String[] mobileOsList = cbbMobileOs.getItems();
        boolean foundOS = false;
        for (int i = 0; i < mobileOsList.length; i++) {
            if (mobileOsList[i].equalsIgnoreCase(mobile.getOs())) {
                selectMobileOS(i);
                foundOS = true;
                break;
            }
        }
        if (!foundOS) {
            selectMobileOS(0);
        }

        String[] mobileOsVersionList = cbbMobileOsVersion.getItems();
        boolean foundMobileOsVersion = false;
        for (int i = 0; i < mobileOsVersionList.length; i++) {
            if (mobileOsVersionList[i].equalsIgnoreCase(mobile.getOsVersion())) {
                selectMobileOSVersion(i);
                foundMobileOsVersion = true;
                break;
            }
        }
        // The fallback still refills the devices for the first OS version, so the device search
        // has items.
        if (!foundMobileOsVersion) {
            selectMobileOSVersion(0);
        }
        String[] deviceNameList = cbbMobileDeviceName.getItems();
        for (int i = 0; i < deviceNameList.length; i++) {
            if (deviceNameList[i].equalsIgnoreCase(mobile.getName())) {
                selectMobileDevice(i);
                return;
            }
        }
        selectMobileDevice(0);
    }
    /**
     * Saved preferences hold combo indices, not names. If the server lists change between runs,
     * the same index can point at a different item. An index past the new list end is ignored by
     * the combo, which keeps the item already selected.
     */
    private void loadLastWorkingTestCloudOptions() {
        // Restores the device choice, the desktop indices, the mobile indices when devices exist,
        // and the tunnel state, in that order.
        IPreferenceStore prefStore = getPreferenceStore();
        
        boolean isDesktop = true;
        // A missing device preference counts as desktop. Only the exact value "mobile", in any
        // case, switches to the mobile controls, and only when there are mobile devices.
        String testCloudDevice = prefStore.contains(TESTCLOUD_DEVICE_OPTION) ? prefStore.getString(TESTCLOUD_DEVICE_OPTION) : "";
        if (!isGenerateCommandConsoleMode) {
            if (testCloudDevice.equalsIgnoreCase("mobile") && !mobileDeviceList.isEmpty()) {
                isDesktop = false;
            }
            radioDesktop.setSelection(isDesktop);
            desktopCbb(isDesktop);
            radioMobile.setSelection(!isDesktop);
            mobileCbb(!isDesktop);
        }
        
        // A missing key falls back to index 0. The OS must be selected before the browser, and the
        // browser before the version, because each select refills the next combo's items.
        int osNameOption = prefStore.contains(TESTCLOUD_OS_NAME_OPTION) ? prefStore.getInt(TESTCLOUD_OS_NAME_OPTION) : 0;
        selectOS(osNameOption);
        
        int browserNameOption = prefStore.contains(TESTCLOUD_BROWSER_NAME_OPTION) ? prefStore.getInt(TESTCLOUD_BROWSER_NAME_OPTION)
                : 0;
        selectBrowserName(browserNameOption);
        
        int browserVersionOption = prefStore.contains(TESTCLOUD_BROWSER_VERSION_OPTION)
                ? prefStore.getInt(TESTCLOUD_BROWSER_VERSION_OPTION)
                        : 0;
        selectBrowserVersion(browserVersionOption);     
        
        // mobile
        if (!isGenerateCommandConsoleMode && !mobileDeviceList.isEmpty()) {
            int mobileOsOption = prefStore.contains(TESTCLOUD_MOBILE_OS_NAME_OPTION) ? prefStore.getInt(TESTCLOUD_MOBILE_OS_NAME_OPTION)
                    : 0;
            selectMobileOS(mobileOsOption);
            
            int mobileOsVersion = prefStore.contains(TESTCLOUD_MOBILE_OS_VERSION_OPTION)
                    ? prefStore.getInt(TESTCLOUD_MOBILE_OS_VERSION_OPTION)
                            : 0;
            selectMobileOSVersion(mobileOsVersion);
            
            int mobileDevice = prefStore.contains(TESTCLOUD_MOBILE_DEVICE_NAME_OPTION)
                    ? prefStore.getInt(TESTCLOUD_MOBILE_DEVICE_NAME_OPTION)
                            : 0;
            selectMobileDevice(mobileDevice);
        }
        
        // The same tunnel handling as in loadSelectedTestCloudOptions, driven here by the saved
        // boolean, which defaults to false.
        boolean usingTunnelOption = prefStore.contains(TESTCLOUD_USING_TUNNEL_OPTION)
                ? prefStore.getBoolean(TESTCLOUD_USING_TUNNEL_OPTION)
                        : false;
        executeWithTunnelForPrivateDomainTesting.setSelection(usingTunnelOption);
        if (usingTunnelOption) {
            reloadTunnelStatus();
        }
        ComponentUtil.setVisible(btnRefresh, usingTunnelOption);
    }

    /**
     * Writes the device kind, tunnel flag and combo indices. In generate-command mode the device
     * is always saved as "desktop" and the mobile keys are not written, so earlier saved mobile
     * indices remain.
     */
    private void saveUserInputTestCloudOptions() {
        ScopedPreferenceStore prefStore = getPreferenceStore();
        
        String testCloudDevice = "desktop";
        if (!isGenerateCommandConsoleMode && radioMobile.getSelection()) {
            testCloudDevice = "mobile";
        }
        prefStore.setValue(TESTCLOUD_DEVICE_OPTION, testCloudDevice);
        
        prefStore.setValue(TESTCLOUD_USING_TUNNEL_OPTION, executeWithTunnelForPrivateDomainTesting.getSelection());
        prefStore.setValue(TESTCLOUD_OS_NAME_OPTION, cbbOs.getSelectionIndex());
        prefStore.setValue(TESTCLOUD_BROWSER_NAME_OPTION, cbbBrowser.getSelectionIndex());
        prefStore.setValue(TESTCLOUD_BROWSER_VERSION_OPTION, cbbBrowserVersion.getSelectionIndex());
        
        // mobile
        if (!isGenerateCommandConsoleMode) {
            prefStore.setValue(TESTCLOUD_MOBILE_OS_NAME_OPTION, cbbMobileOs.getSelectionIndex());
            prefStore.setValue(TESTCLOUD_MOBILE_OS_VERSION_OPTION, cbbMobileOsVersion.getSelectionIndex());
            prefStore.setValue(TESTCLOUD_MOBILE_DEVICE_NAME_OPTION, cbbMobileDeviceName.getSelectionIndex());
        }
        
        try {
            // Persists the values; an IOException is only logged, and Run still closes the dialog
            // with OK.
            prefStore.save();
        } catch (IOException e) {
            LoggerSingleton.logError(e);
        }
    }

}
