package unnamed

import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

// Sends each collected value together with its flow index to the channel, then yields.
class lm(
    @JvmField val q: ci,
    @JvmField val r: Int
) : m60 {
    override fun j(value: Any?, continuation: wp): Any? {
        val frame: km
        // A continuation that is already this frame with the top bit set is a resume: the bit is
        // cleared and the frame reused.
        if (continuation is km && (continuation.v and Int.MIN_VALUE) != 0) {
            frame = continuation
            frame.v -= Int.MIN_VALUE
        } else {
            frame = km(this, continuation)
        }
        val result: Any? = frame.t
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        when (frame.v) {
            0 -> {
                ResultUtils.throwOnFailure(result)
                val indexed = IndexedValue(r, value)
                frame.v = 1
                val sent = q.b(frame, indexed)
                if (sent == suspended) return suspended
            }
            1 -> ResultUtils.throwOnFailure(result)
            2 -> { ResultUtils.throwOnFailure(result); return unit }
            else -> { Failures.illegalState("call to 'resume' before 'invoke' with coroutine"); return null }
        }
        // Yield: re-dispatch the continuation so other coroutines get a chance to run
        frame.v = 2
        val context = frame.r
        qu.h(context)
        val intercepted = tm.q(frame)
        val dispatched: ez? = if (intercepted is ez) intercepted else null
        // Without a dispatched continuation no yield happens and execution goes on directly.
        val yielded: Any = if (dispatched == null) {
            unit
        } else {
            val dispatcher = dispatched.t
            // Both branches set unit as the result and mode 1 before dispatcher.F; only the
            // context differs, with ku1 added in the second.
            if (fx1.m(dispatcher, context)) {
                dispatched.v = unit; dispatched.s = 1; dispatcher.F(context, dispatched)
            } else {
                val yieldContext = context.p(ku1(ku1.r))
                dispatched.v = unit; dispatched.s = 1; dispatcher.F(yieldContext, dispatched)
            }
            suspended
        }
        if (yielded == suspended) return suspended
        return unit
    }
}
