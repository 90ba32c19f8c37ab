/*
 * Runnable with two modes. Kind 0 reads the owner's source and stores a new snapshot in the
 * owner's latest slot, and any other kind reposts a kind-0 runnable to the owner's executor.
 */
package unnamed;

public final class DispatchRunnable implements Runnable {
    public final SnapshotPublisher owner;
    public final int kind;

    public DispatchRunnable(SnapshotPublisher owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        SnapshotPublisher owner = this.owner;
        switch (kind) {
            case 0: {
                SnapshotSource source = owner.source;
                // The snapshot pairs the freshly read value with the owner's tag and options.
                Snapshot snapshot = new Snapshot(source.read(), owner.tag, owner.options);
                owner.latest.set(snapshot);
                return;
            }
            default: {
                // publishes a fresh snapshot on the owner's executor
                DispatchRunnable dispatch = new DispatchRunnable(owner, 0);
                owner.executor.execute(dispatch);
                return;
            }
        }
    }
}
