/*
 * Wraps each value a flow emits with this collector's index, sends it through the channel, then
 * yields before emit finishes. emitCps is a hand-written state machine kept in an
 * IndexedSendFrame: label 0 sends, label 1 resumes after a suspended send, label 2 resumes after
 * the yield.
 */
@file:OptIn(InternalCoroutinesApi::class)

package unnamed

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.ensureActive
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

// Sends each collected value together with its flow index to the channel, then yields.
class IndexedSendCollector(
    @JvmField val channel: MessageSender,
    @JvmField val index: Int
) : CpsFlowCollector {
    override fun emitCps(value: Any?, continuation: Continuation<Any?>): Any? {
        val frame: IndexedSendFrame
        // A set sign bit means this call resumes its own frame, so the frame is reused with the
        // bit cleared; otherwise a new frame wraps the caller's continuation.
        if (continuation is IndexedSendFrame && (continuation.label and Int.MIN_VALUE) != 0) {
            frame = continuation
            frame.label -= Int.MIN_VALUE
        } else {
            frame = IndexedSendFrame(this, continuation)
        }
        val result: Any? = frame.result
        when (frame.label) {
            0 -> {
                ResultUtils.throwOnFailure(result)
                val indexed = IndexedValue(index, value)
                // The label moves to 1 before sending, so a send that suspends resumes at the
                // yield and does not send again.
                frame.label = 1
                val sent = channel.send(frame, indexed)
                if (sent == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            }
            1 -> ResultUtils.throwOnFailure(result)
            2 -> { ResultUtils.throwOnFailure(result); return Unit }
            else -> { Failures.illegalState(RESUME_BEFORE_INVOKE); return null }
        }
        // Yield: re-dispatch the continuation so other coroutines get a chance to run
        frame.label = 2
        val context = frame.context
        // A cancelled job throws here, before any yield is dispatched.
        context.ensureActive()
        val intercepted = frame.intercepted()
        val dispatched: DispatchedContinuation? = if (intercepted is DispatchedContinuation) intercepted else null
        // Without a DispatchedContinuation there is no dispatcher to yield to, so emit returns
        // Unit at once.
        val yielded: Any = if (dispatched == null) {
            Unit
        } else {
            val dispatcher = dispatched.dispatcher
            // Both branches set Unit as the result and mode 1 before dispatchYield; only the
            // context differs, with YieldContext added in the second.
            if (dispatcher.isDispatchNeeded(context)) {
                dispatched.state = Unit; dispatched.resumeMode = 1; dispatcher.dispatchYield(context, dispatched)
            } else {
                val yieldContext = context + YieldContext()
                dispatched.state = Unit; dispatched.resumeMode = 1; dispatcher.dispatchYield(yieldContext, dispatched)
            }
            COROUTINE_SUSPENDED
        }
        if (yielded == COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
        return Unit
    }
}
