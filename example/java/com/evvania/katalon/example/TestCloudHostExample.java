// Plays the host IDE's part for the TestCloud plug-in: opens the sample project and offers each of
// the plug-in's entry points from one window, printing what they hand back.
package com.evvania.katalon.example;

import com.evvania.katalon.composer.integration.testcloud.preferences.TestCloudPreferencesPage;
import com.evvania.katalon.composer.integration.testcloud.provider.TestCloudExecutionDriverEntry;
import com.evvania.katalon.controller.ProjectController;
import com.evvania.katalon.core.util.internal.JsonUtil;

import coms.kms.katalon.composer.integration.testcloud.dialogs.TestCloudConfigurationDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.EventHandler;

/**
 * Stands in for the host IDE so the TestCloud plug-in's dialog, run-configuration editor, command
 * generator and preferences page can be tried without it, each printing its result to standard
 * output.
 */
public class TestCloudHostExample {

    public static void main(String[] args) {
        // The first argument picks the project folder; without one, "stubs/project" is resolved
        // against the working directory and made absolute before the project is opened, all before
        // any window exists.
        ProjectController.getInstance().openProject(new File(args.length > 0 ? args[0] : "stubs/project").getAbsolutePath());
        Display display = new Display();
        Shell shell = new Shell(display);
        shell.setText("TestCloud plug-in host");
        shell.setLayout(new GridLayout(1, false));

        // Prints the selected entity as JSON only when the dialog closes with OK; Cancel prints
        // nothing.
        button(shell, "Run test suite on TestCloud…", () -> {
            TestCloudConfigurationDialog dialog = new TestCloudConfigurationDialog(shell);
            if (dialog.open() == Window.OK) {
                System.out.println("Selected TestCloud entity: " + JsonUtil.toJson(dialog.getSelectedEntity()));
            }
        });

        // The empty body makes an anonymous subclass with no overrides, so every call below
        // reaches the plug-in's own methods.
        TestCloudExecutionDriverEntry entry = new TestCloudExecutionDriverEntry("Remote") {};
        // One row holding an empty map; it is wrapped in an ArrayList because List.of alone is
        // immutable and setValue below replaces element 0, which would throw
        // UnsupportedOperationException.
        List<Map<String, String>> rows = new ArrayList<>(List.of(new HashMap<>()));
        TableViewer viewer = new TableViewer(shell, SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // The driver column shows "TestCloud" for any row; only the data column depends on the
        // row's map.
        column(viewer, "Driver", 120).setLabelProvider(ColumnLabelProvider.createTextProvider(row -> "TestCloud"));
        TableViewerColumn dataColumn = column(viewer, "Data", 360);
        dataColumn.setLabelProvider(ColumnLabelProvider.createTextProvider(
                row -> entry.displayRunConfigurationData((Map<String, String>) row)));
        // The plug-in supplies the cell editor; its returned map replaces the single row.
        dataColumn.setEditingSupport(new EditingSupport(viewer) {
            @Override
            protected CellEditor getCellEditor(Object element) {
                return entry.getRunConfigurationDataCellEditor(viewer.getTable());
            }

            @Override
            protected boolean canEdit(Object element) {
                return true;
            }

            @Override
            protected Object getValue(Object element) {
                // Only one row ever exists, so the element argument is not needed and the editor
                // always starts from rows.get(0).
                return rows.get(0);
            }

            @Override
            protected void setValue(Object element, Object value) {
                rows.set(0, (Map<String, String>) value);
                // Setting the input again refreshes the data column, so its label is rebuilt from
                // the new map.
                viewer.setInput(rows);
                System.out.println("Run configuration data: " + value);
            }
        });
        // Set after both columns and their providers exist, so the first paint already uses them.
        viewer.setInput(rows);

        // Uses the current row's map, so a value saved through the cell editor is what the command
        // generator receives.
        button(shell, "Generate command…", () -> System.out.println(
                "Generate command data: " + entry.changeRunConfigurationData(shell, rows.get(0))));

        button(shell, "Preferences…", () -> {
            TestCloudPreferencesPage page = new TestCloudPreferencesPage();
            page.setTitle("TestCloud");
            // A fresh context holding only the printing broker, so anything the page posts or
            // sends through the broker shows up on standard output.
            IEclipseContext context = EclipseContextFactory.create();
            context.set(IEventBroker.class, new PrintingEventBroker());
            // Injection runs before the dialog opens, so the page's injected members are already
            // set when the dialog builds it.
            ContextInjectionFactory.inject(page, context);
            PreferenceManager manager = new PreferenceManager();
            manager.addToRoot(new PreferenceNode("testcloud", page));
            new PreferenceDialog(shell, manager).open();
        });

        // Controls are stacked in the one-column grid in creation order: run button, table,
        // generate button, preferences button.
        shell.setSize(520, 360);
        shell.open();
        // Standard SWT loop: dispatch pending events, sleep when none remain, stop once the window
        // is closed.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        display.dispose();
        // Ends the JVM even if other threads are still running once the display is gone.
        System.exit(0);
    }

    /**
     * Adds a push button that runs the given action on each selection; it lands at the next slot
     * of the shell's grid.
     */
    private static void button(Shell shell, String text, Runnable action) {
        Button button = new Button(shell, SWT.PUSH);
        button.setText(text);
        button.addListener(SWT.Selection, event -> action.run());
    }

    /**
     * Adds a titled column of a fixed pixel width and returns it, so the caller can attach a label
     * provider or editing support.
     */
    private static TableViewerColumn column(TableViewer viewer, String title, int width) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        return column;
    }

    /** The host's event broker, reduced to printing what is posted or sent. */
    private static class PrintingEventBroker implements IEventBroker {

        /**
         * Reports every send as delivered after printing it.
         */
        @Override
        public boolean send(String topic, Object data) {
            System.out.println("Event sent: " + topic + " = " + data);
            return true;
        }

        @Override
        public boolean post(String topic, Object data) {
            System.out.println("Event posted: " + topic + " = " + data);
            return true;
        }

        @Override
        public boolean subscribe(String topic, EventHandler eventHandler) {
            // Subscriptions are refused and no handler is kept, so no published event ever reaches
            // a listener.
            return false;
        }

        @Override
        public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headers) {
            return false;
        }

        @Override
        public boolean unsubscribe(EventHandler eventHandler) {
            return false;
        }
    }
}
