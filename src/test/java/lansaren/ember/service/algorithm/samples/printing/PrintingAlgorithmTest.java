/*
 * Uses reflection to call every one-argument public method of Algorithm on a PrintingAlgorithm and
 * checks that each one writes an INFO line with the given prefix and the message. System.out is
 * redirected to a buffer for the calls and restored afterwards. The shutdown response handler from
 * ServerContext records the single reply sent to the shutdown request among those callbacks.
 */
package lansaren.ember.service.algorithm.samples.printing;

import lansaren.ember.server.ServerContext;
import lansaren.ember.service.algorithm.Algorithm;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import static org.junit.jupiter.api.Assertions.*;

class PrintingAlgorithmTest {

    /** Every one-argument callback of Algorithm is logged as "prefix + message"; shutdown is answered. */
    @Test
    void logsEveryCallbackWithPrefixAndAnswersShutdown() throws Exception {
        ServerContext ctx = new ServerContext("ALGO");
        PrintingAlgorithm algo = new PrintingAlgorithm(ctx.getId(), "ALGO", "P> ", ctx.getShutdownResponseHandler());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // Autoflush makes each printed line reach the buffer before it is read.
        System.setOut(new PrintStream(out, true));
        int calls = 0;
        try {
            // getMethods includes inherited public methods, so callbacks from super-interfaces are
            // covered too.
            for (Method m : Algorithm.class.getMethods()) {
                if (m.getParameterCount() != 1)
                    continue;
                Class<?> t = m.getParameterTypes()[0];
                // An interface parameter is instantiated through the class named "Mutable" plus
                // its name in the same package; it needs a public no-argument constructor or the
                // test throws.
                Object msg = (t.isInterface() ? Class.forName(t.getPackageName() + ".Mutable" + t.getSimpleName()) : t)
                        .getConstructor().newInstance();
                // Cleared before each call so the check sees only that callback's output.
                out.reset();
                m.invoke(algo, msg);
                assertTrue(out.toString().startsWith("INFO [PrintingAlgorithm] P> " + msg), m.getName() + ": " + out);
                calls++;
            }
        } finally {
            // Restored in finally so a failing assertion does not leave System.out redirected for
            // later tests.
            System.setOut(old);
        }
        // Pinned to the number of one-argument methods Algorithm exposes; adding or removing such
        // a callback changes this count.
        assertEquals(34, calls);
        assertEquals(1, ctx.shutdownResponses.size());
        assertEquals(ctx.getId(), ctx.shutdownResponses.get(0).getServiceId());
    }
}
