// Stand-in for kotlinx.coroutines channel internals (BufferedChannel, ChannelSegment, BufferedChannel constants, CancellableContinuationImpl): only the members the merged code calls; plain bodies.

@file:Suppress("UNUSED_PARAMETER")

package unnamed

import java.util.concurrent.atomic.AtomicLongFieldUpdater
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/** BufferedChannel: the receive side as the inlined receive() uses it. */
class BufferedChannelCore {
    @Volatile @JvmField var receivers: Long = 0L
    @Volatile @JvmField var receiveSegment: Any? = null

    /**
     * Never true here; a real channel reports closed once it is closed and drained.
     */
    fun isClosedForReceive(): Boolean = false

    fun findSegmentReceive(id: Long, start: ChannelSegment): ChannelSegment? = null

    fun updateCellReceive(segment: ChannelSegment, index: Int, counter: Long, waiter: Any?): Any? = null

    fun sendersCounter(): Long = 0L

    /**
     * Always UnsupportedOperationException here; the real channel gives its close cause, or
     * ClosedReceiveChannelException.
     */
    fun receiveException(): Throwable = UnsupportedOperationException()

    companion object {
        @JvmField val RECEIVERS: AtomicLongFieldUpdater<BufferedChannelCore> =
            AtomicLongFieldUpdater.newUpdater(BufferedChannelCore::class.java, "receivers")

        @JvmField val RECEIVE_SEGMENT: AtomicReferenceFieldUpdater<BufferedChannelCore, Any> =
            AtomicReferenceFieldUpdater.newUpdater(BufferedChannelCore::class.java, Any::class.java, "receiveSegment")
    }
}

class ChannelSegment(@JvmField val id: Long) {
    fun cleanPrev() {}
}

object ChannelConstants {
    const val SEGMENT_SIZE: Int = 32
    @JvmField val SUSPEND: Any = Any()
    @JvmField val FAILED: Any = Any()
    @JvmField val SUSPEND_NO_WAITER: Any = Any()
}

/** A reusable cancellable continuation over an intercepted continuation; getOrCreate makes one. */
class CancellableContinuations(@JvmField val delegate: Continuation<Any?>) : Continuation<Any?> {
    override val context: CoroutineContext get() = delegate.context

    override fun resumeWith(result: Result<Any?>) = delegate.resumeWith(result)

    fun resume(value: Any?, onCancellation: ((Throwable) -> Unit)?) = resumeWith(Result.success(value))

    fun invokeOnCancellation(segment: ChannelSegment, index: Int) {}

    fun releaseClaimedReusableContinuation() {}

    fun getResult(): Any? = null

    companion object {
        @JvmStatic fun getOrCreate(continuation: Continuation<Any?>): CancellableContinuations =
            CancellableContinuations(continuation)
    }
}
