// Stand-in for WorkManager's androidx.work.impl.workers.ConstraintTrackingWorker: only the member the merged code calls; plain body.

package androidx.work.impl.workers;

import kotlin.coroutines.Continuation;

public class ConstraintTrackingWorker {
    public static Object setupAndRunConstraintTrackingWork(ConstraintTrackingWorker worker, Continuation<Object> continuation) {
        return null;
    }
}
