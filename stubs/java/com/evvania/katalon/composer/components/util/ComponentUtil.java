// Stand-in for the host IDE's ComponentUtil: status texts, visibility and links.
package com.evvania.katalon.composer.components.util;

import com.evvania.katalon.composer.components.log.LoggerSingleton;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

public class ComponentUtil {

    public static void showError(Link link, String message) {
        showMessage(link, message, SWT.COLOR_RED, false);
    }

    /** With resize, a link laid out with a fixed (zero) height gets its natural height back. */
    public static void showError(Link link, String message, boolean resize) {
        showMessage(link, message, SWT.COLOR_RED, resize);
    }

    public static void showSuccess(Link link, String message) {
        showMessage(link, message, SWT.COLOR_DARK_GREEN, false);
    }

    public static void showSuccess(Link link, String message, boolean resize) {
        showMessage(link, message, SWT.COLOR_DARK_GREEN, resize);
    }

    private static void showMessage(Link link, String message, int color, boolean resize) {
        // status timers may fire after the page or dialog has closed
        if (link.isDisposed()) {
            return;
        }
        link.setText(message);
        link.setForeground(link.getDisplay().getSystemColor(color));
        if (resize) {
            ((GridData) link.getLayoutData()).heightHint = SWT.DEFAULT;
        }
        link.requestLayout();
    }

    /** Shows or hides a control and takes it out of its grid layout while hidden. */
    public static void setVisible(Control control, boolean visible) {
        control.setVisible(visible);
        ((GridData) control.getLayoutData()).exclude = !visible;
        control.requestLayout();
    }

    public static String wrapLink(String text, String href) {
        return "<a href=\"" + href + "\">" + text + "</a>";
    }

    public static void triggerLink(String url) {
        LoggerSingleton.logInfo("Opening " + url);
        if (!Program.launch(url)) {
            LoggerSingleton.logError("No program could open " + url);
        }
    }
}
