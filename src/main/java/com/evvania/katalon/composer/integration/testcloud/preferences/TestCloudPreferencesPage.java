/*
 * Lets the user switch an integration on or off for the current project and pick an organization
 * fetched from a server. The constructor reads the enabled flag and the saved organization from a
 * project setting store, and reads the server URL, email and password once. createContents builds
 * a checkbox, a read-only organization combo, a fetch button and a status link, then attaches
 * listeners and calls initialize. initialize either starts a background fetch or shows only the
 * saved organization. The combo shows trimmed names from organizationsOnPremiseModified, while the
 * same index in organizationsOnPremise gives the full organization. performOk writes the checkbox
 * state and the selected organization back to the store and posts an explorer reload event.
 */
package com.evvania.katalon.composer.integration.testcloud.preferences;

import com.evvania.katalon.application.utils.ApplicationInfo;
import com.evvania.katalon.composer.components.dialogs.FieldEditorPreferencePageWithHelp;
import com.evvania.katalon.composer.components.impl.dialogs.MultiStatusErrorDialog;
import com.evvania.katalon.composer.components.log.LoggerSingleton;
import com.evvania.katalon.composer.components.services.UISynchronizeService;
import com.evvania.katalon.composer.components.util.ComponentUtil;
import com.evvania.katalon.composer.components.util.UITimeUtil;
import com.evvania.katalon.composer.integration.analytics.constants.ComposerIntegrationAnalyticsMessageConstants;
import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.composer.integration.testcloud.utils.OrganizationNamesModifier;
import com.evvania.katalon.constants.GlobalMessageConstants;
import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.entity.integration.analytics.AnalyticsOrganization;
import com.evvania.katalon.integration.analytics.entity.AnalyticsTokenInfo;
import com.evvania.katalon.integration.analytics.handler.AnalyticsAuthorizationHandler;
import com.evvania.katalon.integration.analytics.providers.AnalyticsApiProvider;
import com.evvania.katalon.integration.analytics.setting.AnalyticsSettingStore;
import com.evvania.katalon.integration.testcloud.setting.TestCloudSettingStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;

import org.apache.commons.lang.StringUtils;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

@Deprecated
public class TestCloudPreferencesPage extends FieldEditorPreferencePageWithHelp {
    /**
     * Injected broker, used only by refreshNavigationTree, so it must be injected before performOk
     * runs.
     */
    @Inject
    private IEventBroker eventBroker;
    
    /**
     * How long a status message stays before a timeout clears it: 5 * 1000 = 5000 ms.
     */
    public static long MSG_TIMEOUT_IN_MILLIS = 5 * 1000;
    
    /**
     * This limit is shared with the name modifier and the hover tooltip, so the tooltip
     * appears exactly for names longer than 50 characters.
     */
    public static int NAME_LENGTH_LIMIT = 50;

    /**
     * Zero margins with 15 pixels between columns and 10 between rows; applied to the four-column
     * grid of mainComposite.
     */
    public static int MARGIN_WIDTH = 0;

    public static int MARGIN_HEIGHT = 0;

    public static int HORIZONTAL_SPACING = 15;

    public static int VERTICAL_SPACING = 10;

    private Composite container;
    
    private Composite mainComposite;
    
    private Button btnFetch;
    
    private Button enableKatalonTestCloudIntegration;
    
    private Combo cbbOrganization;
    
    /**
     * Status line for fetch progress and results, styled through setStatusMessage and blanked by
     * the timeouts in retrieveOrganizations.
     */
    private Link lblFetchingStatus;
    
    private TestCloudSettingStore testCloudSettingStore;
    
    private AnalyticsSettingStore analyticsSettingStore;
    
    /**
     * The chosen organization, which is null when none is saved. It starts as the stored value and
     * changes on combo selection or a successful fetch. Both the hover tooltip and the fetch's
     * choice of index read it.
     */
    private AnalyticsOrganization organization;
    
    /**
     * Full organization objects in combo order, so combo index i is element i. getOrganizations
     * replaces the list object itself rather than filling it.
     */
    private List<AnalyticsOrganization> organizationsOnPremise = new ArrayList<AnalyticsOrganization>();

    /**
     * Copies whose names the modifier cuts to NAME_LENGTH_LIMIT; only the combo labels are built
     * from this list.
     */
    private List<AnalyticsOrganization> organizationsOnPremiseModified = new ArrayList<AnalyticsOrganization>();
    
    private OrganizationNamesModifier organizationNameModifier = new OrganizationNamesModifier(NAME_LENGTH_LIMIT);
    
    /**
     * defaultString turns a missing stored value into an empty string, so the token request always
     * receives non-null text.
     */
    private String email;
    
    private String password;
    
    private String serverUrl;
    
    /**
     * Set from the store in the constructor and from the checkbox listener. It chooses the path in
     * fillData and decides whether combo selections update organization.
     */
    private boolean isTestCloudEnabled = false;
    
    /**
     * Handle of the latest status-clearing timeout. It is cancelled before each new fetch so a
     * pending clear from an earlier fetch does not blank the new progress message.
     */
    private Timer timer = null;
    
    /**
     * Needs an open current project, because both setting stores are rooted at its folder.
     */
    public TestCloudPreferencesPage() {
        testCloudSettingStore = new TestCloudSettingStore(
                ProjectController.getInstance().getCurrentProject().getFolderLocation());
        analyticsSettingStore = new AnalyticsSettingStore(ProjectController.getInstance().getCurrentProject().getFolderLocation());
        this.isTestCloudEnabled = testCloudSettingStore.isIntegrationEnabled();
        this.organization = testCloudSettingStore.getOrganization();
        serverUrl = StringUtils.defaultString(ApplicationInfo.getKatOneServer());
        email = StringUtils.defaultString(analyticsSettingStore.getEmail());
        password = StringUtils.defaultString(analyticsSettingStore.getPassword());
    }

    /**
     * Left empty because the page builds its own widgets in createContents instead of using field
     * editors.
     */
    @Override
    protected void createFieldEditors() {

    }

    /**
     * Create contents of the preference page.
     * 
     * @param parent
     */
    @Override
    protected Control createContents(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(1, false));

        mainComposite = new Composite(container, SWT.NONE);
        mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        GridLayout glMainComposite = new GridLayout(4, false);
        glMainComposite.marginWidth = MARGIN_WIDTH;
        glMainComposite.marginHeight = MARGIN_HEIGHT;
        glMainComposite.horizontalSpacing = HORIZONTAL_SPACING;
        glMainComposite.verticalSpacing = VERTICAL_SPACING;
        mainComposite.setLayout(glMainComposite);

        // Widgets must exist before listeners are attached, and initialize comes last because
        // fillData may start a fetch that updates those widgets.
        createSection();
        addListeners();
        initialize();
        return container;
    }

    private void createSection() {
        // Spans all four grid columns. The checked state set here is replaced by fillData with the
        // saved state.
        enableKatalonTestCloudIntegration = new Button(mainComposite, SWT.CHECK);
        enableKatalonTestCloudIntegration.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 1));
        enableKatalonTestCloudIntegration.setText(IntegrationTestCloudComposerMessageConstants.LBL_ENABLE_TESTCLOUD_INTEGRATION);
        enableKatalonTestCloudIntegration.setSelection(true);

        // Label, a combo two columns wide and the fetch button fill one four-column row; the
        // status link wraps onto the next row.
        Label lblOrganization = new Label(mainComposite, SWT.NONE);
        lblOrganization.setText(IntegrationTestCloudComposerMessageConstants.LBL_ORGANIZATION);

        cbbOrganization = new Combo(mainComposite, SWT.READ_ONLY);
        cbbOrganization.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        btnFetch = new Button(mainComposite, SWT.NONE);
        btnFetch.setText(IntegrationTestCloudComposerMessageConstants.BTN_FETCH_ORGANIZATION);
        btnFetch.setLayoutData(new GridData(SWT.END, SWT.CENTER, false, false, 1, 1));

        lblFetchingStatus = new Link(mainComposite, SWT.WRAP);
        lblFetchingStatus.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
    }
    
    /**
     * isError picks error or success styling. Timers pass an empty message with false to clear the
     * line.
     */
    private void setStatusMessage(String message, boolean isError) {
        if (isError) {
            ComponentUtil.showError(lblFetchingStatus, message);
        } else {
            ComponentUtil.showSuccess(lblFetchingStatus, message);
        }
    }

    private void addListeners() {
        // Checking the box locks all three controls and starts a fetch, and every completion path
        // of the fetch unlocks them. Unchecking only disables the combo and the fetch button.
        enableKatalonTestCloudIntegration.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                isTestCloudEnabled = enableKatalonTestCloudIntegration.getSelection();
                if (enableKatalonTestCloudIntegration.getSelection()) {
                    UITimeUtil.cancel(timer);
                    enableObjects(false);
                    retrieveOrganizations();
                } else {
                    enableIntegration();
                }
            }
        });
        
        // A manual refetch takes the same steps as checking the box.
        btnFetch.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                UITimeUtil.cancel(timer);
                enableObjects(false);
                retrieveOrganizations();
            }
        });
        
        // Maps the combo index to the full object. While integration is off the selection is
        // ignored, so organization keeps its saved value.
        cbbOrganization.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isTestCloudEnabled) {
                    organization = organizationsOnPremise.get(cbbOrganization.getSelectionIndex());
                }
            }
        });
        
        // The tooltip shows the name of the organization field, not of the hovered item. It is
        // cleared on exit so each hover decides again. A 60-character name gets a tooltip and a
        // 50-character name does not.
        cbbOrganization.addMouseTrackListener(new MouseTrackListener() {

            @Override
            public void mouseEnter(MouseEvent e) {
            }

            @Override
            public void mouseExit(MouseEvent e) {
                cbbOrganization.setToolTipText("");
            }

            @Override
            public void mouseHover(MouseEvent e) {
                // Show the full name when the combo displays a trimmed one
                if (organization != null && organization.getName().length() > NAME_LENGTH_LIMIT) {
                    cbbOrganization.setToolTipText(organization.getName());
                }
            }
            
        });
    }

    @Override
    protected void initialize() {
        // Base initialization runs first, then the widgets are filled using the flag read in the
        // constructor.
        super.initialize();
        fillData(isTestCloudEnabled);
    }

    @Override
    protected void performDefaults() {
        // Restoring defaults reloads the values saved in the store instead of fixed defaults.
        // Nothing happens before the widgets exist.
        super.performDefaults();
        if (!isInitialized()) {
            return;
        }
        loadTestCloudDataFromLocalMachine();
    }
    
    /**
     * The saved organization is selected if the current list holds it, found by equals through
     * indexOf. Otherwise the list and the combo are rebuilt with that single entry. A null saved
     * organization that is not in the list leaves the combo as it is.
     */
    private void loadTestCloudDataFromLocalMachine() {
        enableKatalonTestCloudIntegration.setSelection(testCloudSettingStore.isIntegrationEnabled());
        enableIntegration();
        organization = testCloudSettingStore.getOrganization();
        int orgIdx = organizationsOnPremise.indexOf(organization);
        if (orgIdx != -1) {
            cbbOrganization.select(orgIdx);
        } else {
            if (organization != null) {
                organizationsOnPremise.clear();
                organizationsOnPremiseModified.clear();
                organizationsOnPremise.add(organization);
                organizationNameModifier.trimNames(organizationsOnPremise, organizationsOnPremiseModified);
                
                cbbOrganization.setItems(AnalyticsAuthorizationHandler.getOrganizationNames(organizationsOnPremiseModified)
                        .toArray(new String[organizationsOnPremiseModified.size()]));
                cbbOrganization.select(0);
            }
        }
    }

    @Override
    public boolean performOk() {
        if (!isInitialized()) {
            return true;
        }
        boolean integrationEnabled = enableKatalonTestCloudIntegration.getSelection();
        if (!integrationEnabled) {
            saveTestCloudIntegrationInformation();
            refreshNavigationTree();
            return true;
        } else {
            saveTestCloudIntegrationInformation();
            refreshNavigationTree();            
            return super.performOk();
        }
    }

    private void refreshNavigationTree() {
        // Posts the reload topic with payload true; the event broker's post delivers
        // asynchronously.
        eventBroker.post("EXPLORER/RELOAD_DATA", true);
    }

    /**
     * Enabled: the controls are locked and a fetch starts. Disabled: the combo and button are
     * disabled and the combo shows only the saved organization, if there is one. Any exception is
     * logged and shown in an error dialog.
     */
    private void fillData(boolean enableState) {
        try {
            enableKatalonTestCloudIntegration.setSelection(enableState);
            if (enableState) {
                if (enableKatalonTestCloudIntegration.getSelection()) {
                    enableObjects(false);
                    retrieveOrganizations();
                }            
            } else {
                enableIntegration();
                if (organization != null) {
                    organizationsOnPremise.clear();
                    organizationsOnPremiseModified.clear();
                    organizationsOnPremise.add(organization);
                    organizationNameModifier.trimNames(organizationsOnPremise, organizationsOnPremiseModified);
                    
                    cbbOrganization.setItems(AnalyticsAuthorizationHandler.getOrganizationNames(organizationsOnPremiseModified)
                            .toArray(new String[organizationsOnPremiseModified.size()]));
                    cbbOrganization.select(0);
                }
            }
        } catch (Exception e) {
            LoggerSingleton.logError(e);
            MultiStatusErrorDialog.showErrorDialog(e, GlobalMessageConstants.ERROR, e.getMessage());            
        }
    }
    
    private void retrieveOrganizations() {
        // The fetch runs on its own single-thread executor so the token and organization requests
        // stay off the UI thread. Every widget change inside it goes through
        // UISynchronizeService.syncExec so that it runs on the UI thread. The executor is shut
        // down after this one task, so its thread ends with the fetch.
        ExecutorService fetchExecutor = Executors.newFixedThreadPool(1);
        fetchExecutor.submit(() -> {
            UISynchronizeService.syncExec(() -> {
                setStatusMessage(IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_PROGRESS, false);
                // The list and the combo are emptied together, so a save while the fetch runs
                // finds no selection instead of an index into a list that no longer matches.
                organizationsOnPremise.clear();
                cbbOrganization.setItems(new String[0]);
            });
            try {
                // Requests an access token with the stored credentials. A null result shows the
                // token error, leaves the combo empty and unlocks the controls without asking for
                // organizations.
                AnalyticsTokenInfo tokenInfo = AnalyticsApiProvider.requestToken(serverUrl, email, password);
                if (tokenInfo == null) {
                    UISynchronizeService.syncExec(() -> {
                        setStatusMessage(ComposerIntegrationAnalyticsMessageConstants.MSG_REQUEST_TOKEN_ERROR, true);
                        cbbOrganization.setItems(new String[0]);
                        enableObjects(true);
                    });
                    // The error message is cleared after MSG_TIMEOUT_IN_MILLIS.
                    timer = UITimeUtil.setTimeout(() -> setStatusMessage("", false), MSG_TIMEOUT_IN_MILLIS);
                    // empty organization
                    organizationsOnPremise.clear();
                    return;
                }

                // Both lists are emptied before the request. If getOrganizations fails, the list
                // stays empty and the empty-result branch below runs.
                organizationsOnPremise.clear();
                organizationsOnPremiseModified.clear();
                getOrganizations(serverUrl, tokenInfo.getAccess_token());
                
                // The null check covers a null list returned by the provider, since that value
                // replaces the field.
                if (organizationsOnPremise != null && !organizationsOnPremise.isEmpty()) {
                    final int orgIdx;
                    // Index choice: the current organization if the list has it, else the
                    // organization from the application property if the list has it, else the
                    // first entry. With list [A, B, C]: current B gives 1; current D with property
                    // C gives 2; neither gives 0.
                    if (organizationsOnPremise.indexOf(organization) == -1) {
                        if (testCloudSettingStore.getOrganizationFromAppProperty() != null && organizationsOnPremise.indexOf(
                                testCloudSettingStore.getOrganizationFromAppProperty()) != -1) {
                            orgIdx = organizationsOnPremise.indexOf(testCloudSettingStore.getOrganizationFromAppProperty());
                        } else {
                            orgIdx = 0;
                        }
                    } else {
                        orgIdx = organizationsOnPremise.indexOf(organization);
                    }
                    
                    // The trimmed list has the same order and size as organizationsOnPremise. The
                    // combo shows the trimmed names, so a combo index maps straight back to the
                    // full organization object, as the selection listener and the save rely on.
                    organizationNameModifier.trimNames(organizationsOnPremise, organizationsOnPremiseModified);
                    UISynchronizeService.syncExec(() -> {
                        cbbOrganization.setItems(AnalyticsAuthorizationHandler.getOrganizationNames(organizationsOnPremiseModified)
                                    .toArray(new String[organizationsOnPremiseModified.size()]));
                        cbbOrganization.select(orgIdx);
                        // organization is set to the chosen entry so the hover tooltip and the
                        // selection state agree with the combo.
                        organization = organizationsOnPremise.get(orgIdx);
                        setStatusMessage(IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_SUCCESS, false);
                        enableObjects(true);
                    });
                    timer = UITimeUtil.setTimeout(() -> setStatusMessage("", false), MSG_TIMEOUT_IN_MILLIS);
                } else {
                    organizationsOnPremise.clear();
                    UISynchronizeService.syncExec(() -> {
                        cbbOrganization.setItems(new String[0]);
                        setStatusMessage(IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_FAIL, true);
                        enableObjects(true);
                    });
                    timer = UITimeUtil.setTimeout(() -> setStatusMessage("", false), MSG_TIMEOUT_IN_MILLIS);
                }
            } catch (Exception e) {
                organizationsOnPremise.clear();
                organizationsOnPremiseModified.clear();
                organizationsOnPremise.add(organization);
                UISynchronizeService.syncExec(() -> {
                    setStatusMessage(IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_FAIL, true);
                    enableObjects(true);
                    organizationNameModifier.trimNames(organizationsOnPremise, organizationsOnPremiseModified);
                    cbbOrganization.setItems(AnalyticsAuthorizationHandler.getOrganizationNames(organizationsOnPremiseModified)
                            .toArray(new String[organizationsOnPremiseModified.size()]));
                    cbbOrganization.select(0);
                });
                timer = UITimeUtil.setTimeout(() -> setStatusMessage("", false), MSG_TIMEOUT_IN_MILLIS);
                LoggerSingleton.logError(e);
            }
        });
        fetchExecutor.shutdown();
    }
    
    /**
     * Assigns the returned list to organizationsOnPremise. On an exception the field keeps the
     * list the caller emptied, and the fail status is shown on the UI thread.
     */
    private void getOrganizations(String serverUrl, String accessToken) {
        try {
            organizationsOnPremise = AnalyticsApiProvider.getOrganizations(serverUrl, accessToken);            
        } catch (Exception e) {
            UISynchronizeService.syncExec(() -> setStatusMessage(IntegrationTestCloudComposerMessageConstants.LBL_FETCHING_FAIL, true));
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (FieldEditor.VALUE.equals(event.getProperty())) {
            handleFieldEditorValueChanged(event);
        }
        super.propertyChange(event);
    }

    private void handleFieldEditorValueChanged(PropertyChangeEvent event) {
        // Only an event whose source is the checkbox syncs the enabled state of the combo and the
        // fetch button.
        if (event.getSource() == enableKatalonTestCloudIntegration) {
            enableIntegration();
        }
    }

    /**
     * The enabled flag comes from the checkbox state. The organization is written only when the
     * combo has a selection. The index is -1 while a fetch runs or after a failed one, and the
     * stored organization is then left unchanged. IOException from the store is logged and shown.
     */
    private void saveTestCloudIntegrationInformation() {
        try {
            testCloudSettingStore.enableIntegration(isIntegratedSuccessfully());
            if (cbbOrganization.getSelectionIndex() != -1) {
                testCloudSettingStore.setOrganization(organizationsOnPremise.get(cbbOrganization.getSelectionIndex()));
            }
        } catch (IOException e) {
            LoggerSingleton.logError(e);
            MultiStatusErrorDialog.showErrorDialog(e, GlobalMessageConstants.ERROR, e.getMessage());
        }
    }

    private boolean isIntegratedSuccessfully() {
        // Reports false until the widgets exist, then the checkbox state.
        if (!isInitialized()) {
            return false;
        }
        return enableKatalonTestCloudIntegration.getSelection();
    }

    protected boolean isInitialized() {
        // The checkbox field marks that createSection has run; it stays null until createContents
        // is called.
        if (enableKatalonTestCloudIntegration != null) {
            return true;
        }
        return false;
    }
    
    /**
     * The combo and fetch button follow the checkbox, while the checkbox itself stays enabled.
     */
    private void enableIntegration() {
        boolean isTestCloudIntegrated = enableKatalonTestCloudIntegration.getSelection();
        cbbOrganization.setEnabled(isTestCloudIntegrated);
        btnFetch.setEnabled(isTestCloudIntegrated);
    }
    
    /**
     * Unlike enableIntegration this also toggles the checkbox, so the whole page is locked while a
     * fetch runs.
     */
    private void enableObjects(boolean isEnabled) {
        cbbOrganization.setEnabled(isEnabled);
        btnFetch.setEnabled(isEnabled);
        enableKatalonTestCloudIntegration.setEnabled(isEnabled);
    }


}
