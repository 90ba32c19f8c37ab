@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Collects one of the combined flows into the shared channel; the last one to finish closes the channel.
class mm(
    @JvmField val v: Array<l60>,
    @JvmField val w: Int,
    @JvmField val x: AtomicInteger,
    @JvmField val y: ci,
    completion: wp?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var u = 0

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope, completion as Continuation<*>) as mm).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        mm(v, w, x, y, completion as wp)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        val remaining = x
        val channel = y

        // The counter holds the flows still collecting; only the call that brings it to 0 runs
        // channel.h(null), so that happens once.
        fun finalize() {
            if (remaining.decrementAndGet() == 0) {
                channel.h(null)
            }
        }

        when (u) {
            0 -> {
                result.getOrThrow()
                val collected = try {
                    val flow = v[w]
                    val collector = lm(channel, w)
                    // The label is set before collecting, so a resume goes to the label 1 branch.
                    u = 1
                    flow.b(collector, this)
                } catch (e: Throwable) {
                    // A failure still counts this flow down before rethrowing, so the last flow
                    // can still reach zero.
                    finalize()
                    throw e
                }
                if (collected == COROUTINE_SUSPENDED) return collected
            }
            1 -> {
                try {
                    result.getOrThrow()
                } catch (e: Throwable) {
                    // A failure delivered on resume is handled the same way.
                    finalize()
                    throw e
                }
            }
            else -> {
                Failures.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        finalize()
        return Unit
    }
}
