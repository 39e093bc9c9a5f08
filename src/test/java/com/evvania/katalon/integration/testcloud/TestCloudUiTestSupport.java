/*
 * Base class for SWT dialog tests that run against a local HTTP server and a fresh project. Once
 * per class it takes the default Display and polls the server port; before each test it copies the
 * files under stubs/project/settings/internal into a temporary project folder, opens that project
 * and points the preferenceFolder property at another temporary folder. The static display and the
 * katOneServer and preferenceFolder system properties are state that every test shares. serve must
 * run before the code under test sends its requests, because it only changes the property;
 * stopServer restores it after each test. The helpers act on widgets by running their event loop,
 * reading private fields and firing Selection events.
 */
package com.evvania.katalon.integration.testcloud;

import static org.junit.Assert.assertTrue;

import com.evvania.katalon.controller.ProjectController;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Opens a copy of the sample project against the stand-in server and drives SWT widgets the way a
 * user's clicks would.
 */
public abstract class TestCloudUiTestSupport {

    /**
     * The rule creates a new folder for each test and deletes it afterwards, so the project and
     * preferences of one test never reach the next.
     */
    @Rule
    public TemporaryFolder temporaryFolder = new TemporaryFolder();

    /**
     * Display.getDefault makes the calling thread the UI thread, so every widget call and
     * waitUntil must run on the thread that ran startUi.
     */
    protected static Display display;

    protected File projectFolder;

    /**
     * Holds the katOneServer value from class start; stopServer passes it to System.setProperty,
     * which throws on null, so the property must be set before the class runs.
     */
    private static String standInServer;

    private HttpServer server;

    @BeforeClass
    public static void startUi() throws Exception {
        display = Display.getDefault();
        standInServer = System.getProperty("katOneServer");
        // Maven starts the stand-in server just before the tests; give it a moment to listen.
        for (int attempt = 0; attempt < 50; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 8765)) {
                return;
            } catch (IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    @Before
    public void openSampleProject() throws IOException {
        projectFolder = temporaryFolder.newFolder("project");
        // A relative path, so the tests must run from the folder that holds stubs; if the folder
        // is missing, listFiles gives null and the loop throws NullPointerException.
        Path settings = Path.of("stubs/project/settings/internal");
        Path copy = Files.createDirectories(projectFolder.toPath().resolve("settings/internal"));
        for (File file : settings.toFile().listFiles()) {
            Files.copy(file.toPath(), copy.resolve(file.getName()));
        }
        ProjectController.getInstance().openProject(projectFolder.getAbsolutePath());
        // Set per test, so preferences saved in one test are read back only within that same test.
        System.setProperty("preferenceFolder", temporaryFolder.newFolder("preferences").getAbsolutePath());
    }

    /**
     * Points katOneServer, until the test ends, at a server that answers the given paths with the
     * given bodies and every other path from stubs/server. An answer may block to hold its request.
     */
    protected void serve(Map<String, Callable<String>> answers) throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            try {
                // A path with no answer is read from a file, e.g. /api/v1/organizations gives
                // stubs/server/api/v1/organizations.
                byte[] body = answers.containsKey(path) ? answers.get(path).call().getBytes()
                        : Files.readAllBytes(Path.of("stubs/server", path));
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } catch (Exception e) {
                // Any failure, whether a missing file or an answer that throws, gives 404 with no
                // body (length -1).
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        // Without its own executor the server handles requests one at a time, so a blocked answer
        // would also stop every other request.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.setProperty("katOneServer", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        System.setProperty("katOneServer", standInServer);
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Pumps the event queue on the UI thread until the condition holds, so work posted to the
     * display can run; it fails after 15 seconds. A condition that is already true returns without
     * dispatching.
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            while (display.readAndDispatch()) {
                // drain the queue
            }
            // Sleeps instead of Display.sleep so the condition is checked again even when no event
            // arrives, for example when a background thread changes state.
            Thread.sleep(20);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * notifyListeners does not change selection, so the state a real click would set is applied
     * first; for a radio, other radios in the group keep their selection.
     */
    protected static void click(Button button) {
        if ((button.getStyle() & SWT.CHECK) != 0) {
            button.setSelection(!button.getSelection());
        } else if ((button.getStyle() & SWT.RADIO) != 0) {
            button.setSelection(true);
        }
        button.notifyListeners(SWT.Selection, null);
    }

    protected static void select(Combo combo, int index) {
        combo.select(index);
        combo.notifyListeners(SWT.Selection, null);
    }

    /**
     * Depth-first in child order, with exact text equality; returns the first match, or null when
     * none matches.
     */
    protected static Button button(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button && text.equals(((Button) child).getText())) {
                return (Button) child;
            }
            if (child instanceof Composite) {
                Button found = button((Composite) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Acts on the first visible shell with the title once it shows a button with the text. */
    protected static void whenShown(String title, String buttonText, Consumer<Shell> action) {
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && title.equals(shell.getText()) && button(shell, buttonText) != null) {
                    action.accept(shell);
                    return;
                }
            }
            whenShown(title, buttonText, action);
        });
    }
}
