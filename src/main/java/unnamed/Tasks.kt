/*
 * Gives Java callers plain classes and static helpers over kotlinx.coroutines and a few Kotlin
 * standard library calls. TaskContext wraps a CoroutineContext and rewraps any element it looks up
 * as a TaskJob, TaskDispatcher or ContextElement, chosen by runtime type. TaskScope turns a
 * TaskContext into a CoroutineScope, and TaskLauncher.launch starts a coroutine in a given scope.
 * Suspending helpers such as CompletableTask.awaitCompletion take the caller's continuation
 * explicitly through bridge.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

// Java-facing names for coroutine contexts, jobs, dispatchers, scopes and launch.

/** A coroutine context. */
open class TaskContext(@JvmField val context: CoroutineContext) {
    /**
     * The key is first mapped by contextKey, so TaskJobKey finds the Job and DispatcherKey the
     * ContinuationInterceptor; when no element has that key, the result is null.
     */
    fun get(key: Any): ContextElement? = context[contextKey(key)]?.let { ContextElement.of(it) }

    /**
     * Uses CoroutineContext's plus, so an element in other replaces one with the same key in this
     * context.
     */
    fun plus(other: TaskContext): TaskContext = TaskContext(context + other.context)

    /**
     * Equality and hashCode follow the wrapped context, so two wrappers of equal contexts compare
     * equal.
     */
    override fun equals(other: Any?) = other is TaskContext && other.context == context

    override fun hashCode() = context.hashCode()

    /**
     * Any other key must already be a CoroutineContext.Key, or the cast throws ClassCastException.
     */
    private fun contextKey(key: Any): CoroutineContext.Key<*> = when (key) {
        is TaskJobKey -> Job
        is DispatcherKey -> ContinuationInterceptor
        else -> key as CoroutineContext.Key<*>
    }
}

open class ContextElement(@JvmField val element: CoroutineContext.Element) : TaskContext(element) {
    companion object {
        /**
         * Job is checked before CoroutineDispatcher, and a plain ContextElement is made only when
         * neither type matches.
         */
        fun of(element: CoroutineContext.Element): ContextElement = when (element) {
            is Job -> TaskJob(element)
            is CoroutineDispatcher -> TaskDispatcher(element)
            else -> ContextElement(element)
        }
    }
}

class TaskJob(@JvmField val job: Job) : ContextElement(job) {
    fun cancel(cause: java.util.concurrent.CancellationException?) = job.cancel(cause)
}

object TaskJobs {
    /**
     * Job() creates a new active job with no parent.
     */
    @JvmStatic fun newJob(): TaskJob = TaskJob(Job())
}

open class TaskDispatcher(@JvmField val dispatcher: CoroutineDispatcher) : ContextElement(dispatcher)

class DefaultTaskDispatcher : TaskDispatcher(Dispatchers.Default)

object TaskDispatchers {
    @JvmField val DEFAULT = DefaultTaskDispatcher()
}

/**
 * Unlike TaskDispatchers.DEFAULT, this one runs its work on Dispatchers.IO.
 */
object SharedTaskDispatcher : TaskDispatcher(Dispatchers.IO)

object EmptyTaskContext : TaskContext(EmptyCoroutineContext)

object TaskJobKey

object DispatcherKey

object TaskContexts {
    @JvmStatic fun plus(job: TaskJob, dispatcher: TaskContext): TaskContext = job.plus(dispatcher)

    /**
     * The result is original plus appended, so elements of appended win on any key both contexts
     * share.
     */
    @JvmStatic fun newContext(original: TaskContext, appended: TaskContext, isNewCoroutine: Boolean): TaskContext =
        original.plus(appended)
}

/** A coroutine scope over a context. */
open class TaskScope(private val taskContext: TaskContext) : CoroutineScope {
    /**
     * Every coroutine launched in this scope inherits this context, including any Job in it, which
     * becomes that coroutine's parent.
     */
    override val coroutineContext: CoroutineContext get() = taskContext.context

    fun getContext(): TaskContext = taskContext
}

/**
 * Worked masks for launch: mask 3 uses EmptyCoroutineContext and CoroutineStart.DEFAULT, so
 * context and start may be null; with mask 0 both are used, and a null one makes !! throw
 * NullPointerException.
 */
object TaskLauncher {
    /** launch; mask bit 0 leaves the context empty, bit 1 the start mode default. */
    @JvmStatic fun launch(scope: CoroutineScope, context: TaskContext?, start: CoroutineStart?, block: Function2<*, *, *>, mask: Int): Job =
        scope.launch(
            if (mask and 1 != 0) EmptyCoroutineContext else context!!.context,
            if (mask and 2 != 0) CoroutineStart.DEFAULT else start!!,
            block as suspend CoroutineScope.() -> Unit
        )
}

object StartMode {
    @JvmField val UNDISPATCHED = CoroutineStart.UNDISPATCHED
}

/** A deferred value that can be completed, awaited with an explicit continuation. */
class CompletableTask(@JvmField val deferred: CompletableDeferred<Any?> = CompletableDeferred()) {
    fun isCompleted(): Boolean = deferred.isCompleted
    /**
     * getCompleted throws IllegalStateException while the deferred is still active and rethrows
     * the failure if it completed exceptionally, so check isCompleted first.
     */
    fun getCompletedValue(): Any? = deferred.getCompleted()
    fun awaitCompletion(continuation: Continuation<Any?>): Any? = bridge(continuation) { deferred.await() }
}

object CompletableTasks {
    @JvmStatic fun create() = CompletableTask()
}

object CommonUtils {
    /**
     * runBlocking blocks the calling thread until block finishes on the dispatcher, then returns
     * block's result or throws its exception.
     */
    @JvmStatic fun awaitOn(dispatcher: TaskDispatcher, block: Function2<*, *, *>): Any? =
        runBlocking(dispatcher.dispatcher, block as suspend CoroutineScope.() -> Any?)

    /**
     * require throws IllegalArgumentException when expression is false.
     */
    @JvmStatic fun checkArgument(expression: Boolean) = require(expression)
}

object LifecycleUtils {
    /**
     * The scope is the owner's lifecycleScope, which is cancelled when that lifecycle is
     * destroyed.
     */
    @JvmStatic fun scopeOf(owner: ViewOwner): CoroutineScope = owner.owner.lifecycleScope

    /** Hilt's fragment getContext() fix stays enabled. */
    @JvmStatic fun isContextFixDisabled(context: android.content.Context?): Boolean = false
}

object ResultUtils {
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
    @JvmStatic fun throwOnFailure(result: Any?) {
        // A success value, or any object that is not a Result.Failure, passes through without
        // effect.
        if (result is Result.Failure) throw result.exception
    }
}

object StreamUtils {
    /**
     * Copies until the input ends and returns the number of bytes copied; neither stream is closed
     * here.
     */
    @JvmStatic fun copy(input: java.io.InputStream, output: java.io.OutputStream): Long = input.copyTo(output)
}

object CloseableUtils {
    @JvmStatic fun closeFinally(closeable: java.io.Closeable?, cause: Throwable?) {
        if (closeable == null) return
        // When a cause is already set, an error from close is added to it as suppressed, so the
        // original cause is the one that propagates; with no cause, a close error is thrown.
        if (cause == null) closeable.close() else try { closeable.close() } catch (e: Throwable) { cause.addSuppressed(e) }
    }
}

object IterableOps {
    /**
     * Only a Collection knows its size up front: a list of 3 gives 3, while a non-collection
     * Iterable with default 10 gives 10.
     */
    @JvmStatic fun collectionSizeOrDefault(iterable: Iterable<*>, default: Int): Int =
        if (iterable is Collection<*>) iterable.size else default
}

object ListOps {
    /**
     * Returns a new list with element at the end; the given collection is not changed.
     */
    @JvmStatic fun plus(collection: Collection<*>, element: Any?): List<Any?> = collection + element
}

object BranchErrors {
    @JvmStatic fun noMatch(): Nothing = throw NoWhenBranchMatchedException()
}

/** Reported when a suspend body is resumed in a state it never set. */
const val RESUME_BEFORE_INVOKE = "call to 'resume' before 'invoke' with coroutine"

object Failures {
    @JvmStatic fun illegalState(message: String): Nothing = throw IllegalStateException(message)
}
