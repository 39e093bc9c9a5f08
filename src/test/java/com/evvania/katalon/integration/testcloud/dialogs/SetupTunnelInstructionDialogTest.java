/*
 * Opens the tunnel instruction dialog without blocking and waits for the setup command to be
 * filled. It checks the default OS and both commands, then switches the OS combo to index 0 and
 * checks the commands without the leading "./". Last, it presses Download while System.out is
 * captured and reads the logged URL.
 */
package com.evvania.katalon.integration.testcloud.dialogs;

import static org.junit.Assert.assertEquals;

import com.evvania.katalon.constants.GlobalMessageConstants;
import com.evvania.katalon.integration.testcloud.TestCloudUiTestSupport;

import coms.kms.katalon.composer.integration.testcloud.dialogs.SetupTunnelInstructionDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;
import org.junit.Test;

public class SetupTunnelInstructionDialogTest extends TestCloudUiTestSupport {

    @Test
    public void commandsFollowTheChosenOsAndHoldTheAccount() throws Exception {
        SetupTunnelInstructionDialog dialog = new SetupTunnelInstructionDialog(null);
        dialog.setBlockOnOpen(false);
        dialog.open();
        Combo os = field(dialog, "osSelect");
        Text setup = field(dialog, "setupCommandText");
        Text start = field(dialog, "startCommandText");
        // Waits instead of reading at once, so text set through the event queue is also seen.
        waitUntil(() -> !setup.getText().isEmpty());
        assertEquals("Linux x86", os.getText());
        assertEquals("./kt config --tenant KatalonStudio --username \"tester@example.com\" --organization-id \"1234567\""
                + " --api-key \"stand-in-api-key-0001\"", setup.getText());
        assertEquals("./kt start", start.getText());

        select(os, 0);
        assertEquals("kt config --tenant KatalonStudio --username \"tester@example.com\" --organization-id \"1234567\""
                + " --api-key \"stand-in-api-key-0001\"", setup.getText());
        assertEquals("kt start", start.getText());

        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush sends every println into the buffer; the finally block restores the console
        // even when the click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            click(button(os.getShell(), GlobalMessageConstants.DOWNLOAD));
        } finally {
            System.setOut(console);
        }
        // The expected URL is built from the tunnelServer property; after choosing index 0 it ends
        // in os=windows-64, and trim drops the line ending.
        assertEquals("[INFO] Opening " + System.getProperty("tunnelServer") + "/clients/downloads/latest?os=windows-64",
                printed.toString().trim());
        dialog.close();
    }
}
