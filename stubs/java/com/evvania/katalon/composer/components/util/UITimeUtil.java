// Stand-in for the host IDE's UITimeUtil: runs a callback later on the UI thread.
package com.evvania.katalon.composer.components.util;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

public class UITimeUtil {

    public static Timer setTimeout(Runnable callback, long delayInMillis) {
        Display display = Display.getDefault();
        Timer timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!display.isDisposed()) {
                    display.asyncExec(callback);
                }
                timer.cancel();
            }
        }, delayInMillis);
        return timer;
    }

    public static void cancel(Timer timer) {
        if (timer != null) {
            timer.cancel();
        }
    }
}
