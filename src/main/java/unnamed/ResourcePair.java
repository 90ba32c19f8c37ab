/*
 * Immutable pairing of a resource buffer with a resource barrier.
 */
package unnamed;

public final class ResourcePair {
    public final ResourceBuffer first;
    public final ResourceBarrier second;

    public ResourcePair(ResourceBuffer buffer, ResourceBarrier barrier) {
        this.first = buffer;
        this.second = barrier;
    }
}
