// Stand-in for the host IDE's UISynchronizeService: runs code on the SWT UI thread.
package com.evvania.katalon.composer.components.services;

import org.eclipse.swt.widgets.Display;

public class UISynchronizeService {

    public static void syncExec(Runnable runnable) {
        Display.getDefault().syncExec(runnable);
    }
}
