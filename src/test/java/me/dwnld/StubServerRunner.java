package me.dwnld;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;

import stub.ApiServer;

/**
 * Runs a test class under Robolectric against the stand-in publisher server (stubs/server), which
 * it starts once per JVM on a free port. The app reads the server's address from the
 * "dwnld.server" setting; tests reach the server's stop, reset and other data through
 * System.getProperties(), which the Robolectric sandbox shares with this class loader.
 */
public class StubServerRunner extends RobolectricTestRunner {

    private static ApiServer server;

    public StubServerRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        startOnce();
    }

    private static synchronized void startOnce() {
        if (server != null) {
            return;
        }
        server = ApiServer.start(0, Paths.get("stubs/server/data/seed.json"));
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.stop()));
        final int port = server.port();
        System.setProperty("dwnld.server", "http://127.0.0.1:" + port);
        System.getProperties().put("dwnld.server.stop", (Runnable) () -> server.stop());
        System.getProperties().put("dwnld.server.restart", (Runnable) () -> {
            server.stop();
            server = ApiServer.start(port, Paths.get("stubs/server/data/seed.json"));
        });
        // Serves another data file, such as a changed copy of the seed, until the next restart.
        System.getProperties().put("dwnld.server.serve", (Consumer<Path>) data -> {
            server.stop();
            server = ApiServer.start(port, data);
        });
    }
}
