/*
 * Adapts a Kotlin Continuation<Object> to the SuspendContinuation interface. A null value, or one
 * that already has that type, is returned as it is. Any other value is wrapped in an anonymous
 * object that forwards getContext and resumeWith to the original continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

/** A continuation as Java code names it. */
public interface SuspendContinuation extends Continuation<Object> {

    static SuspendContinuation of(Continuation<Object> continuation) {
        if (continuation == null || continuation instanceof SuspendContinuation) {
            return (SuspendContinuation) continuation;
        }
        return new SuspendContinuation() {
            @Override
            public CoroutineContext getContext() {
                return continuation.getContext();
            }

            @Override
            public void resumeWith(Object result) {
                continuation.resumeWith(result);
            }
        };
    }
}
