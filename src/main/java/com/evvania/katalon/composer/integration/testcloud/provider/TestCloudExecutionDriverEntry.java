/*
 * Lets a user pick a cloud environment or mobile device for a remote run, and stores the choice in
 * a string map. The map holds one of two keys, "testCloudEnvironment" or "testCloudMobile", and
 * the value is the chosen entity as JSON. The table cell editor and changeRunConfigurationData
 * both open the configuration dialog, seeded with the entity decoded from the current map, and
 * then build a new one-key map from the dialog's selection. getTestCloudEntity is the only reader
 * of that map, and getTestCloudEntityName turns its result into the text shown in cells and
 * summaries.
 */
package com.evvania.katalon.composer.integration.testcloud.provider;

import com.evvania.katalon.composer.components.dialogs.AbstractDialogCellEditor;
import com.evvania.katalon.composer.resources.image.ImageManager;
import com.evvania.katalon.composer.webui.execution.testsuite.RemoteExecutionDriverEntry;
import com.evvania.katalon.core.util.internal.JsonUtil;
import com.evvania.katalon.core.webui.driver.WebUIDriverType;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEntity;
import com.evvania.katalon.integration.testcloud.entity.TestCloudEnvironment;
import com.evvania.katalon.integration.testcloud.entity.TestCloudMobileDevice;

import coms.kms.katalon.composer.integration.testcloud.dialogs.TestCloudConfigurationDialog;
import coms.kms.katalon.composer.integration.testcloud.dialogs.TestCloudConfigureWithTestSuiteCollectionDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TestCloudExecutionDriverEntry extends RemoteExecutionDriverEntry {

    protected TestCloudExecutionDriverEntry(String groupName) {
        super(WebUIDriverType.TESTCLOUD_DRIVER, groupName, ImageManager.getImageURLString("testcloud_icon_16x16.png"));
    }

    @Override
    public CellEditor getRunConfigurationDataCellEditor(Composite parent) {
        return new AbstractDialogCellEditor(parent) {

            @Override
            protected void updateContents(Object value) {
                // The cell value is the run configuration map, so the cell shows the decoded
                // entity's display name. It shows an empty string when the map is null or holds
                // neither key.
                super.updateContents(getTestCloudEntityName(value));
            }

            @Override
            protected Object openDialogBox(Control cellEditorWindow) {
                TestCloudConfigurationDialog conf = new TestCloudConfigureWithTestSuiteCollectionDialog(getParentShell(), getTestCloudEntity((Map<String, String>) getValue()));
                // Cancelling returns null instead of a map.
                if (conf.open() != Dialog.OK) {
                    return null;
                }
                Map<String, String> runConfigurationData = new HashMap<>();
                // Any selection that is not a TestCloudEnvironment, including null, is stored
                // under the mobile key.
                if (conf.getSelectedEntity() instanceof TestCloudEnvironment) {
                    runConfigurationData.put("testCloudEnvironment", JsonUtil.toJson(conf.getSelectedEntity()));
                } else {
                    runConfigurationData.put("testCloudMobile", JsonUtil.toJson(conf.getSelectedEntity()));
                }
                return runConfigurationData;
            }
        };
    }

    @Override
    public Map<String, String> changeRunConfigurationData(Shell shell, Map<String, String> runConfigurationData) {
        // Opens the same dialog as the cell editor, but with the third constructor flag set to
        // true.
        TestCloudConfigureWithTestSuiteCollectionDialog conf = new TestCloudConfigureWithTestSuiteCollectionDialog(shell,
                getTestCloudEntity(runConfigurationData), true);
        if (conf.open() != Dialog.OK) {
            // On cancel the caller gets back the map it passed in, unchanged.
            return runConfigurationData;
        }
        // A new map replaces the old one, so any other keys in the input map are dropped.
        Map<String, String> updatedData = new HashMap<>();
        if (conf.getSelectedEntity() instanceof TestCloudEnvironment) {
            updatedData.put("testCloudEnvironment", JsonUtil.toJson(conf.getSelectedEntity()));
        } else {
            updatedData.put("testCloudMobile", JsonUtil.toJson(conf.getSelectedEntity()));
        }
        return updatedData;
    }

    @Override
    public String displayRunConfigurationData(Map<String, String> runConfigurationData) {
        return getTestCloudEntityName(runConfigurationData);
    }

    private String getTestCloudEntityName(Object value) {
        TestCloudEntity testCloudEntity = getTestCloudEntity((Map<String, String>) value);
        return testCloudEntity != null ? testCloudEntity.getDisplayName() : "";
    }

    /**
     * When both keys hold non-empty JSON, the environment key wins. Null, empty or missing values
     * for both keys give null.
     */
    private TestCloudEntity getTestCloudEntity(Map<String, String> value) {
        if (value == null) {
            return null;
        }
        String testCloudEnvironment = value.get("testCloudEnvironment");
        String testCloudMobile = value.get("testCloudMobile");
        if (!StringUtils.isEmpty(testCloudEnvironment)) {
            return JsonUtil.fromJson(testCloudEnvironment, TestCloudEnvironment.class);
        } else if (!StringUtils.isEmpty(testCloudMobile)) {
            return JsonUtil.fromJson(testCloudMobile, TestCloudMobileDevice.class);
        }
        return null;
    }

    @Override
    public boolean requiresExtraConfiguration() {
        return true;
    }
}
