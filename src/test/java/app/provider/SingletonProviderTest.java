/*
 * Checks SingletonProvider.of in two cases. In the first, the wrapped factory runs once however
 * often get is called, and wrapping an already-wrapped provider returns it unchanged. In the
 * second, a factory that re-enters get and yields a second instance makes the outer get throw
 * IllegalStateException.
 */
package app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Test;

public class SingletonProviderTest {

    @Test
    public void oneInstanceWhateverTheCallsAndNoDoubleWrapping() {
        // Counts factory runs; after one get plus five more, the count must still be 1.
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> singleton = SingletonProvider.of(() -> {
            calls.incrementAndGet();
            return new Object();
        });
        Object instance = singleton.get();
        for (int i = 0; i < 5; i++) {
            assertSame(instance, singleton.get());
        }
        assertEquals(1, calls.get());
        assertSame(singleton, SingletonProvider.of(singleton));
    }

    @Test
    public void recursiveCallReturningAnotherInstanceIsRefused() {
        @SuppressWarnings("unchecked")
        Provider<Object>[] self = new Provider[1];
        AtomicInteger depth = new AtomicInteger();
        self[0] = SingletonProvider.of(() -> {
            // Only the first run recurses, so the inner get returns normally and the outer run
            // then produces a second object.
            if (depth.getAndIncrement() == 0) {
                self[0].get();
            }
            return new Object();
        });
        try {
            self[0].get();
            fail("no recursion check");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("recursively"));
        }
    }
}
