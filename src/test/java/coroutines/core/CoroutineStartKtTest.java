/*
 * Checks that CoroutineStartKt.startCoroutine runs the given two-argument body right away with the
 * receiver and the very completion object it was given. It also checks that the body's return
 * value reaches that completion's resumeWith exactly once.
 */
package coroutines.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoroutineStartKtTest {

    @Test
    public void startCoroutineRunsTheBodyOnceAndCompletesWithItsResult() {
        final List<Object> results = new ArrayList<>();
        final Continuation completion = new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                results.add(result);
            }
        };

        // Slot 0 records the receiver and slot 1 the continuation, so assertSame can prove the
        // completion reaches the body unwrapped.
        final Object[] seen = new Object[2];
        CoroutineStartKt.startCoroutine((receiver, continuation) -> {
            seen[0] = receiver;
            seen[1] = continuation;
            return receiver + " done";
        }, "job", completion);

        assertEquals("job", seen[0]);
        assertSame(completion, seen[1]);
        assertEquals(List.of("job done"), results);
    }
}
