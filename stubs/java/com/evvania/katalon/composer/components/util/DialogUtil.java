// Stand-in for the host IDE's DialogUtil.
package com.evvania.katalon.composer.components.util;

import com.evvania.katalon.composer.components.log.LoggerSingleton;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

public class DialogUtil {

    public interface ProgressTask {
        void run(IProgressMonitor monitor) throws Exception;
    }

    /** Runs the task forked under a progress dialog; a failure is logged, not thrown. */
    public static void createSafeProgressDialog(ProgressTask task) {
        try {
            new ProgressMonitorDialog(Display.getCurrent().getActiveShell()).run(true, false, monitor -> {
                try {
                    task.run(monitor);
                } catch (Exception e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            });
        } catch (InvocationTargetException e) {
            LoggerSingleton.logError(e.getCause());
        } catch (InterruptedException e) {
            LoggerSingleton.logError(e);
        }
    }
}
