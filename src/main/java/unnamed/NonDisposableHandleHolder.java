/*
 * Shared do-nothing handle: dispose has no effect, child cancellation is never accepted (it
 * returns false), and there is no parent job.
 */
package unnamed;

public final class NonDisposableHandleHolder implements DisposableTaskHandle, ChildTaskHandle {
    public static final NonDisposableHandleHolder INSTANCE = new NonDisposableHandleHolder();

    @Override
    public final void dispose() {
    }

    @Override
    public final boolean childCancelled(Throwable th) {
        return false;
    }

    @Override
    public final TaskJob getParent() {
        return null;
    }

    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
