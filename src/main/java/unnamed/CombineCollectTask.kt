/*
 * Runs as a coroutine body that collects flows[index] into channel through an IndexedSendCollector
 * and then counts down the shared remaining counter, whether the collection finished or threw.
 * invoke builds a fresh copy through create and starts it at label 0. collectCps receives this as
 * its continuation, so a suspended collection later resumes invokeSuspend at label 1. Every copy
 * that shares remaining and channel takes part in one countdown.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "CANNOT_OVERRIDE_INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package unnamed

import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

// Collects one of the combined flows into the shared channel; the last one to finish closes the channel.
class CombineCollectTask(
    @JvmField val flows: Array<CpsFlow>,
    @JvmField val index: Int,
    @JvmField val remaining: AtomicInteger,
    @JvmField val channel: MessageSender,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion), (Any?, Any?) -> Any? {
    @JvmField
    var label = 0

    override fun invoke(scope: Any?, completion: Any?): Any? =
        (create(scope, completion as Continuation<*>) as CombineCollectTask).invokeSuspend(Result.success(Unit))

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        CombineCollectTask(flows, index, remaining, channel, completion as Continuation<Any?>)

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The counter holds the flows still collecting; only the call that brings it to 0 runs
        // channel.close(null), so that happens once.
        fun finalize() {
            if (remaining.decrementAndGet() == 0) {
                channel.close(null)
            }
        }

        when (label) {
            0 -> {
                result.getOrThrow()
                val collected = try {
                    val flow = flows[index]
                    val collector = IndexedSendCollector(channel, index)
                    // Set before collectCps so that a resume lands in branch 1 instead of starting
                    // a second collection.
                    label = 1
                    flow.collectCps(collector, this)
                } catch (e: Throwable) {
                    // A failing collection still counts down, so the other flows can still close
                    // the channel, and the error is then rethrown.
                    finalize()
                    throw e
                }
                if (collected == COROUTINE_SUSPENDED) return collected
            }
            1 -> {
                try {
                    result.getOrThrow()
                } catch (e: Throwable) {
                    finalize()
                    throw e
                }
            }
            else -> {
                Failures.illegalState(RESUME_BEFORE_INVOKE)
                return null
            }
        }
        // Reached after a collection that completed without suspending, and after a resume that
        // carried no error.
        finalize()
        return Unit
    }
}
