// Stand-in for the host IDE's MultiStatusErrorDialog: a JFace ErrorDialog with the error's details.
package com.evvania.katalon.composer.components.impl.dialogs;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.widgets.Display;

public class MultiStatusErrorDialog {

    private static final String PLUGIN_ID = "com.evvania.katalon.composer.integration.testcloud";

    public static void showErrorDialog(Throwable error, String title, String message) {
        MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, String.valueOf(error.getMessage()), error);
        for (StackTraceElement element : error.getStackTrace()) {
            status.add(new Status(IStatus.ERROR, PLUGIN_ID, element.toString()));
        }
        ErrorDialog.openError(Display.getCurrent().getActiveShell(), title, message, status);
    }
}
