/*
 * Reuses the cloud configuration dialog with two hooks changed: the run button shows the OK label,
 * and a successful configuration records a test suite collection tracking event.
 */
package coms.kms.katalon.composer.integration.testcloud.dialogs;

import com.evvania.katalon.composer.integration.testcloud.constants.IntegrationTestCloudComposerMessageConstants;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEntity;
import com.evvania.katalon.tracking.service.Trackings;

import org.eclipse.swt.widgets.Shell;

public class TestCloudConfigureWithTestSuiteCollectionDialog extends TestCloudConfigurationDialog {

    public TestCloudConfigureWithTestSuiteCollectionDialog(Shell parentShell) {
        super(parentShell);
    }

    public TestCloudConfigureWithTestSuiteCollectionDialog(final Shell parentShell, final TestCloudEntity currentEnvironment) {
        super(parentShell, currentEnvironment);
    }
    
    /**
     * The flag is passed straight to the parent dialog. TestCloudExecutionDriverEntry passes true
     * when it changes run configuration data.
     */
    public TestCloudConfigureWithTestSuiteCollectionDialog(final Shell parentShell, final TestCloudEntity currentEnvironment,
            boolean inExecutionConfigOnly) {
        super(parentShell, currentEnvironment, inExecutionConfigOnly);
    }

    @Override
    protected void setTextForRunButton() {
        btnRun.setText(IntegrationTestCloudComposerMessageConstants.DIA_OK_BTN);
    }

    @Override
    protected void trackOnConfiguredSuccessfully() {
        Trackings.trackClickExecuteTestSuiteCollectionWithTestCloud();
    }
}
