/*
 * JUnit rule that starts StubServer before a test class and stops it afterwards, and lets tests
 * wait for asynchronous replies. If the ports are still in use, starting is retried every 500 ms
 * for up to a minute. idleUntil and awaitStored poll by draining Robolectric's main looper,
 * because replies are delivered there and a test would otherwise never see them.
 */
package stubserver;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Starts the backend stand-in (stubs/server) for a test class: {@code @ClassRule public static
 * StubServerRule server = new StubServerRule();}. Ports: -Dstubserver.port (8080, the port the code's
 * URLs fix) and -Dstubserver.httpsPort (443). A port still held by another run is waited for.
 */
public class StubServerRule extends ExternalResource {

    private StubServer server;

    @Override
    protected void before() throws Throwable {
        int httpPort = Integer.getInteger("stubserver.port", 8080);
        int httpsPort = Integer.getInteger("stubserver.httpsPort", 443);
        // With a 60 s deadline and 500 ms pauses, roughly 120 attempts are made before the last
        // BindException is rethrown.
        long deadline = System.currentTimeMillis() + 60_000;
        while (true) {
            try {
                server = StubServer.start(Paths.get(StubServer.DIR), httpPort, httpsPort);
                return;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Runs the main looper (where Volley and Handlers deliver) until condition holds, for at most 10 s.
     */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This returns when the condition holds or the deadline passes, without failing on a
        // timeout, so callers assert afterwards. The 20 ms pause gives worker threads time to post
        // their results.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /**
     * Returns the server's current entries for kind. Callers compare its size with a count taken
     * earlier.
     */
    public List<Map<String, String>> stored(String kind) {
        return server.stored(kind);
    }

    /**
     * Runs the main looper (where Volley and Handlers deliver) until the server holds count entries
     * of kind, for at most 10 s; returns them.
     */
    public List<Map<String, String>> awaitStored(String kind, int count) throws InterruptedException {
        idleUntil(() -> server.stored(kind).size() >= count);
        return server.stored(kind);
    }
}
