package unnamed;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

/** The suspend lambda base class as Java code names it: create takes the completion first. */
public abstract class AbstractSuspendLambda extends SuspendLambda implements SuspendContinuation {

    public AbstractSuspendLambda(int arity, SuspendContinuation completion) {
        super(arity, completion);
    }

    public abstract SuspendContinuation create(SuspendContinuation completion, Object value);

    @Override
    @SuppressWarnings("unchecked")
    public Continuation<Unit> create(Object value, Continuation<?> completion) {
        return (Continuation<Unit>) (Continuation<?>) create(SuspendContinuation.of((Continuation<Object>) completion), value);
    }
}
