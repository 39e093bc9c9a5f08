// Stand-in for the host IDE's RemoteExecutionDriverEntry: one driver row of a test suite
// collection's run configuration table.
package com.evvania.katalon.composer.webui.execution.testsuite;

import com.evvania.katalon.core.webui.driver.WebUIDriverType;

import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public abstract class RemoteExecutionDriverEntry {

    /** The host keeps the driver, group and icon for its table; nothing here reads them. */
    protected RemoteExecutionDriverEntry(WebUIDriverType driverType, String groupName, String imageUrl) {
    }

    public abstract CellEditor getRunConfigurationDataCellEditor(Composite parent);

    public abstract Map<String, String> changeRunConfigurationData(Shell shell, Map<String, String> runConfigurationData);

    public abstract String displayRunConfigurationData(Map<String, String> runConfigurationData);

    public abstract boolean requiresExtraConfiguration();
}
